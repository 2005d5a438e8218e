package com.melvaren.app.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

/**
 * 标题栏下拉菜单：一列条目（可带左侧图标），点条目回调位置和文字，回调返回true时关闭菜单。
 */
public class ListPopupMenu {

    public interface OnMenuItemClickListener {
        /**
         * @return true 关闭菜单
         */
        boolean onClick(int position, String title);
    }

    public interface OnMenuClickListener extends OnMenuItemClickListener {
    }

    public interface OnItemClickListener extends OnMenuItemClickListener {
    }

    public interface OnMenuDismissListener {
        void onMenuDismiss();
    }

    private final Context context;
    private final LinearLayout contentView;
    private final PopupWindow popupWindow;
    private OnMenuItemClickListener itemClickListener;
    private OnMenuDismissListener dismissListener;

    /**
     * @param icons   条目图标，与texts按位置对应，可为null
     * @param texts   条目文字
     * @param animate 显示、关闭时是否使用动画
     */
    public ListPopupMenu(Context context, List<Drawable> icons, List<String> texts, boolean animate) {
        this.context = context;
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setBackgroundColor(Color.WHITE);
        int padding = dp(12);
        for (int i = 0; i < texts.size(); i++) {
            final int position = i;
            final String text = texts.get(i);
            TextView item = new TextView(context);
            item.setText(text);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(padding, padding, padding * 2, padding);
            if (icons != null && i < icons.size() && icons.get(i) != null) {
                item.setCompoundDrawablesWithIntrinsicBounds(icons.get(i), null, null, null);
                item.setCompoundDrawablePadding(padding);
            }
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener == null || itemClickListener.onClick(position, text)) {
                        dismiss();
                    }
                }
            });
            contentView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(animate ? android.R.style.Animation_Dialog : 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onMenuDismiss();
                }
            }
        });
    }

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnMenuClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setItemClickListener(OnMenuItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnMenuDismissListener(OnMenuDismissListener listener) {
        this.dismissListener = listener;
    }

    public void setBackgroundResource(int resId) {
        contentView.setBackgroundResource(resId);
    }

    /**
     * 菜单内容的宽度（px），用于计算显示位置。
     */
    public int getPopupWidth() {
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        return contentView.getMeasuredWidth();
    }

    public int getWidth() {
        return getPopupWidth();
    }

    public int getContentWidth() {
        return getPopupWidth();
    }

    public int getMenuWidth() {
        return getPopupWidth();
    }

    /**
     * 显示在anchor下方，横向偏移offsetX。
     */
    public void show(View anchor, int offsetX, int offsetY) {
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    public void showAsDropDown(View anchor, int offsetX, int offsetY) {
        popupWindow.showAsDropDown(anchor, offsetX, offsetY);
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
