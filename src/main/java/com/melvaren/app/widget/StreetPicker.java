package com.melvaren.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.useragent.bean.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 街道选择：底部弹出一列滚轮，点"完成"回调选中的街道。
 */
public class StreetPicker {

    public interface OnStreetSelectListener {
        void onStreetSelected(AddressBean address);
    }

    private final PopupWindow popupWindow;
    private final WheelView wheel;
    private List<AddressBean> streets = new ArrayList<>();
    private OnStreetSelectListener listener;

    public StreetPicker(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView completeView = new TextView(context);
        completeView.setText("完成");
        completeView.setGravity(Gravity.RIGHT);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        completeView.setPadding(padding, padding, padding, padding);
        layout.addView(completeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        wheel = new WheelView(context);
        layout.addView(wheel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, wheel.getItemHeight() * WheelView.VISIBLE_ITEMS));
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (listener != null && !streets.isEmpty()) {
                    listener.onStreetSelected(streets.get(wheel.getCurrent()));
                }
            }
        });
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnStreetSelectListener(OnStreetSelectListener listener) {
        this.listener = listener;
    }

    public void showStreets(List<AddressBean> addresses) {
        streets = new ArrayList<>(addresses);
        String[] names = new String[streets.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = streets.get(i).name;
        }
        wheel.setItems(names);
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
