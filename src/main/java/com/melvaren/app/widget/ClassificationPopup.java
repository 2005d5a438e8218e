/*
 * Shows a full-screen popup with one tappable text chip per string in a FlowLayout, keeping the
 * chosen chip highlighted. The constructor inflates the layout, then builds the PopupWindow, then
 * wires the empty-area tap to dismiss, in that order because each step uses views from the one
 * before. setItems rebuilds every chip and resets the highlight to the first one, and both refresh
 * and clearSelection go through it. A chip tap moves the highlight, reports the position and text
 * to the listener, then dismisses.
 */
package com.melvaren.app.widget;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.util.DensityUtils;

import java.util.List;

/**
 * 一级类型筛选菜单。
 */
public class ClassificationPopup {

    /**
     * 回调接口。
     */
    public interface OnClassificationSelectedListener {
        void onClassificationSelected(int position, String classification);
    }

    /**
     * 根控件。
     */
    private View contentView;

    /**
     * 类型集合容器。
     */
    private FlowLayout flowLayout;

    /**
     * 空白区域，点击关闭窗体。
     */
    private View emptyView;

    /**
     * 分类筛选菜单。
     */
    private PopupWindow popupWindow;

    /**
     * 选项回调。
     */
    private OnClassificationSelectedListener listener;

    private Context context;

    /**
     * 条目集合。
     */
    private List<String> items;

    /**
     * 选择索引。
     */
    private int selectedIndex = 0;

    public ClassificationPopup(Context context) {
        this.context = context;

        this.initViews();
        this.initPopup();
        this.initListeners();
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        this.contentView = View.inflate(this.context, R.layout.common_sort_classification_pop_view, null);
        this.flowLayout = (FlowLayout) this.contentView.findViewById(R.id.common_sort_type_classification_fl);
        this.emptyView = this.contentView.findViewById(R.id.common_sort_type_classification_empty_view);
    }

    /**
     * 设置popupWindow，需要在childView之后。
     */
    private void initPopup() {
        // The window is full-screen in both dimensions, so the empty area around the chips can
        // catch the dismissing tap.
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        ColorDrawable rgb = new ColorDrawable(0x60000000);
        popupWindow.setBackgroundDrawable(rgb);

        // 使用FlowLayout，需要设置间距，即纵横的单位长度。
        flowLayout.setSpacing(DensityUtils.dp2px(this.context, 8), DensityUtils.dp2px(this.context, 8));
    }

    /**
     * 初始化监听器。
     */
    private void initListeners() {
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 清除选项。
     */
    public void clearSelection() {
        // Skips the rebuild when the first item is already selected, because setItems would only
        // reset the index to 0 again.
        if (selectedIndex != 0) {
            selectedIndex = 0;

            this.refresh();
        }
    }

    /**
     * 显示菜单。
     */
    public void show(View view) {
        popupWindow.showAsDropDown(view);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 设置关闭监听器。
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * 设置选择过滤监听器。
     */
    public void setListener(OnClassificationSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置过滤项。
     *
     * @param items 过滤条目值
     */
    public void setItems(List<String> items) {
        // items must be non-null, since a null list fails at size() below. The list is kept so
        // refresh can rebuild from it later.
        this.items = items;

        // 删除所有子view
        flowLayout.removeAllViews();
        // Every rebuild starts with the first item highlighted, so a tapped selection is lost. For
        // example, after index 3 is selected, a refresh shows index 0 highlighted again.
        selectedIndex = 0;

        for (int i = 0; i < this.items.size(); i++) {
            final String text = this.items.get(i);

            TextView classificationTv = new TextView(this.context);
            classificationTv.setText(this.items.get(i));
            classificationTv.setGravity(Gravity.CENTER);

            // Unselected chips get the white background and grey text, and the selected one gets
            // the select background and white text, matching the styling in the click handler.
            if (i != selectedIndex) {
                classificationTv.setBackgroundResource(R.drawable.inventory_white);
                classificationTv.setTextColor(Color.rgb(0x80, 0x80, 0x80));
            } else {
                classificationTv.setBackgroundResource(R.drawable.inventory_button_select);
                classificationTv.setTextColor(Color.WHITE);
            }

            classificationTv.setPadding(DensityUtils.dp2px(this.context, 15), 0, DensityUtils.dp2px(this.context, 15), 0);
            classificationTv.setTextSize(14);

            // Copied into a final local so each click handler keeps its own position.
            final int index = i;
            classificationTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 取消上一个
                    TextView previousTv = (TextView) flowLayout.getChildAt(selectedIndex);
                    previousTv.setBackgroundResource(R.drawable.inventory_white);
                    previousTv.setTextColor(Color.rgb(0x80, 0x80, 0x80));

                    // 选择新的
                    TextView currentTv = (TextView) flowLayout.getChildAt(index);
                    currentTv.setBackgroundResource(R.drawable.inventory_button_select);
                    currentTv.setTextColor(Color.WHITE);

                    selectedIndex = index;

                    // 回调
                    if (listener != null) {
                        listener.onClassificationSelected(index, text);
                    }

                    // The popup is dismissed after the callback, and also when no listener is set.
                    popupWindow.dismiss();
                }
            });

            flowLayout.addView(classificationTv);
        }
    }

    /**
     * 刷新条目
     */
    public void refresh() {
        // Rebuilds from the stored list, which also resets the highlight to the first item. It
        // needs setItems to have run with a non-null list first.
        this.setItems(this.items);
    }
}
