/*
 * Builds a full-screen popup that lists each sku type with its values as toggleable chips, and
 * collects the toggled values in one SkuBean. populateSkuList is the single rebuild path: it
 * records the sku, clears the views and the selection, then adds one row for each type that has
 * values. Chip taps add or remove a (type uuid, value) pair in selectedValues. The OK button hands
 * that object to the listener and dismisses. The clear button and refresh rebuild from the
 * recorded sku, which drops every selection. A one-time layout listener caps the scroll area at a
 * third of the screen height.
 */
package com.melvaren.app.widget;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.util.ScreenUtils;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.List;

/**
 * sku筛选条件选择菜单。
 */
public class SkuSortPopup implements View.OnClickListener {

    /**
     * sku筛选回调接口。
     */
    public interface OnSkuConfirmListener {
        void onSkuConfirmed(SkuBean sku);
    }

    /**
     * 用于加载布局。
     */
    private Context context;
    private LayoutInflater inflater;

    /**
     * 根控件。
     */
    private View contentView;
    private ScrollView scrollView;
    private ViewGroup container;
    private View clearButton;
    private View okButton;

    /**
     * 空白区域，点击关闭窗体。
     */
    private View emptyView;

    /**
     * 筛选规格菜单。
     */
    private PopupWindow popupWindow;

    /**
     * 确认回调。
     */
    private OnSkuConfirmListener listener;
    /**
     * The last sku passed to populateSkuList, kept so clear and refresh can rebuild from it. It
     * may be null.
     */
    private SkuBean currentSku;

    /**
     * 被选择的sku项集合。
     */
    private SkuBean selectedValues;

    /**
     * Padding unit for the value chips, read from a dimension resource in initPopup.
     */
    private int spacing = 0;
    /**
     * Lets the height cap run only on the first global layout, since the listener stays
     * registered.
     */
    private boolean firstLayout = true;

    public SkuSortPopup(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.initViews();
        this.initPopup();
        this.initListeners();
    }

    /**
     * 初始化控件。
     */
    private void initViews() {
        this.contentView = this.inflater.inflate(R.layout.common_sort_sku_pop_view, null);

        this.scrollView = (ScrollView) this.contentView.findViewById(R.id.sort_sku_sv);
        this.container = (ViewGroup) this.contentView.findViewById(R.id.sort_sku_container);
        this.clearButton = this.contentView.findViewById(R.id.sort_sku_clear_condition_btn);
        this.okButton = this.contentView.findViewById(R.id.sort_sku_ok_btn);

        this.emptyView = this.contentView.findViewById(R.id.sort_sku_empty_view);
    }

    /**
     * 设置popupWindow，需要在childView之后。
     */
    private void initPopup() {
        this.popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);

        ColorDrawable rgb = new ColorDrawable(0x60000000);
        popupWindow.setBackgroundDrawable(rgb);

        spacing = context.getResources().getDimensionPixelSize(R.dimen.padding_x_x_small);

        selectedValues = new SkuBean();

        // The listener needs scrollView, so initViews must run before initPopup.
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!firstLayout) {
                    return;
                }
                firstLayout = false;
                SkuSortPopup.this.adjustScrollHeight();
            }
        });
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

        okButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    /**
     * scroll区域高度最多为屏幕高度的三分之一。
     */
    private void adjustScrollHeight() {
        // Example: on an 1800px screen the cap is 600. A scroll view measured at 900px is set to
        // 600, and one measured at 400px keeps 400.
        int maxHeight = ScreenUtils.getScreenHeight(context) / 3;
        ViewGroup.LayoutParams lp = scrollView.getLayoutParams();

        container.getMeasuredHeight();
        container.getHeight();
        scrollView.getHeight();

        lp.height = Math.min(scrollView.getMeasuredHeight(), maxHeight);
        scrollView.setLayoutParams(lp);
    }

    /**
     * 清除选择项。
     */
    public void clearSelection() {
        // Skips the rebuild when nothing is selected.
        if (!SkuBean.isEmpty(selectedValues)) {
            selectedValues.clear();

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
     * 生成筛选项列表(sku 类型列表、sku 类型值列表)。
     *
     * @param sku sku
     */
    public void populateSkuList(SkuBean sku) {
        this.currentSku = sku;

        container.removeAllViews();
        // The selection is cleared before the null check, so a null sku still empties both the
        // list and the chosen values.
        selectedValues.clear();

        if (sku == null) {
            return;
        }

        int skuSize = sku.getSkuTypeUUIDList().size();
        for (int i = 0; i < skuSize; i++) {
            final String typeUuid = sku.getSkuTypeUUIDList().get(i);
            List<SKUValue> valueList = sku.getSkuValueList(typeUuid);
            // Types without values get no row at all.
            if (valueList == null || valueList.size() <= 0) {
                continue;
            }
            View item;
            // The row layout is picked by loop index: the last type uses the plain layout, and
            // earlier types use the variant with a dash.
            if (i == skuSize - 1) {
                item = inflater.inflate(R.layout.item_sku_type_and_value_list, container, false);
            } else {
                item = inflater.inflate(R.layout.item_sku_type_and_value_list_with_dash, container, false);
            }
            TextView typeTV = (TextView) item.findViewById(R.id.sku_type_tv);
            // The type title is read from the first value, which the size check above guarantees
            // exists.
            typeTV.setText(valueList.get(0).getSkuType());

            TypeViewGroup typeVG = (TypeViewGroup) item.findViewById(R.id.sku_value_vg);

            container.addView(item);

            for (final SKUValue value : valueList) {

                TextView valueTV = (TextView) inflater.inflate(R.layout.item_product_sku_tv_gray_and_blue, typeVG, false);
                // Chips get twice the spacing on the left and right and one spacing on the top and
                // bottom.
                valueTV.setPadding(spacing * 2, spacing, spacing * 2, spacing);
                valueTV.setText(value.getSkuValue());
                typeVG.addView(valueTV);

                valueTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The view's selected state is flipped first and then decides whether the
                        // pair is added or removed, so a second tap undoes the first.
                        v.setSelected(!v.isSelected());
                        if (v.isSelected()) {
                            selectedValues.add(typeUuid, value);
                        } else {
                            selectedValues.remove(typeUuid, value);
                        }
                    }
                });
            }
        }
    }

    /**
     * 设置确认回调。
     */
    public void setListener(OnSkuConfirmListener listener) {
        this.listener = listener;
    }

    /**
     * 更新筛选列表。
     */
    public void refresh() {
        this.populateSkuList(this.currentSku);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.sort_sku_empty_view) {
            popupWindow.dismiss();
        }
        // 清除筛选项
        else if (id == R.id.sort_sku_clear_condition_btn) {
            // Rebuilding clears selectedValues and recreates every chip unselected.
            this.populateSkuList(this.currentSku);
        }
        // 确定
        else if (id == R.id.sort_sku_ok_btn) {

            if (listener != null) {
                // Passes the popup's own selectedValues instance, which the next populateSkuList
                // call clears.
                listener.onSkuConfirmed(this.selectedValues);
            }

            popupWindow.dismiss();
        }
    }
}
