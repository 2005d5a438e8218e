package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 底部滚轮选择面板：标题、"完成"按钮和一个滚轮。布局中默认隐藏，show()显示；
 * 滚动停下时回调OnItemSelectListener，点"完成"隐藏面板并回调OnCompleteClickedListener。
 */
public class WheelSelectView extends LinearLayout {

    public interface OnCompleteClickedListener {
        void onCompleteClicked(int position, String content);
    }

    public interface OnItemSelectListener {
        void onItemSelected(int position, String item);
    }

    private final TextView titleView;
    private final WheelView wheelView;
    private OnCompleteClickedListener onCompleteClickedListener;
    private OnItemSelectListener onItemSelectListener;

    public WheelSelectView(Context context) {
        this(context, null);
    }

    public WheelSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setClickable(true);

        RelativeLayout header = new RelativeLayout(context);
        int padding = dp(12);
        header.setPadding(padding, padding, padding, padding);
        titleView = new TextView(context);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        header.addView(titleView, titleParams);
        TextView completeView = new TextView(context);
        completeView.setText("完成");
        RelativeLayout.LayoutParams completeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        completeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        header.addView(completeView, completeParams);
        completeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                complete();
            }
        });
        addView(header, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelView = new WheelView(context);
        wheelView.setOnWheelStopListener(new WheelView.OnWheelStopListener() {
            @Override
            public void onWheelStopped(int position, String item) {
                if (onItemSelectListener != null) {
                    onItemSelectListener.onItemSelected(position, item);
                }
            }
        });
        addView(wheelView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wheelView.getItemHeight() * WheelView.VISIBLE_ITEMS));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setData(String title, String[] items) {
        titleView.setText(title);
        wheelView.setItems(items);
    }

    public void setItems(String title, String[] items) {
        setData(title, items);
    }

    public void setTitleAndItems(String title, String[] items) {
        setData(title, items);
    }

    public void clearItems() {
        wheelView.setItems(new String[0]);
    }

    public void setCurrentItem(int position) {
        wheelView.setCurrent(position);
    }

    public int getCurrentItem() {
        return wheelView.getCurrent();
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void setOnCompleteClickedListener(OnCompleteClickedListener listener) {
        this.onCompleteClickedListener = listener;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.onItemSelectListener = listener;
    }

    /**
     * 点"完成"：隐藏面板，有条目时回调当前条目。
     */
    public void complete() {
        setVisibility(GONE);
        if (onCompleteClickedListener != null && wheelView.getItemCount() > 0) {
            onCompleteClickedListener.onCompleteClicked(wheelView.getCurrent(), wheelView.getItem(wheelView.getCurrent()));
        }
    }

}
