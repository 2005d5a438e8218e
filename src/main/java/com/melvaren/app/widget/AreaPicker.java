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
 * 省市区选择：底部弹出三列滚轮。选了省（市）后通过监听请求下一级，数据回来后用showAddresses填入；
 * 点"完成"回调选中的省、市、区。
 */
public class AreaPicker {

    public interface OnAreaSelectListener {
        /**
         * 请求下一级地区：2000 市，3000 区，id 为上一级的id。
         */
        void requestAreaInfo(int requestType, String id);

        void onAreaSelected(AddressBean province, AddressBean city, AddressBean district);
    }

    private final PopupWindow popupWindow;
    private final WheelView[] wheels = new WheelView[3];
    private final List<List<AddressBean>> levels = new ArrayList<>();
    private OnAreaSelectListener listener;

    public AreaPicker(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView completeView = new TextView(context);
        completeView.setText("完成");
        completeView.setGravity(Gravity.RIGHT);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        completeView.setPadding(padding, padding, padding, padding);
        layout.addView(completeView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout columns = new LinearLayout(context);
        for (int i = 0; i < wheels.length; i++) {
            final int level = i;
            levels.add(new ArrayList<AddressBean>());
            wheels[i] = new WheelView(context);
            wheels[i].setOnWheelStopListener(new WheelView.OnWheelStopListener() {
                @Override
                public void onWheelStopped(int position, String item) {
                    // Province and city changes ask for the next level.
                    if (level < 2 && listener != null) {
                        listener.requestAreaInfo((level + 2) * 1000, levels.get(level).get(position).id);
                    }
                }
            });
            columns.addView(wheels[i], new LinearLayout.LayoutParams(0, wheels[i].getItemHeight() * WheelView.VISIBLE_ITEMS, 1));
        }
        layout.addView(columns);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                AddressBean[] chosen = new AddressBean[3];
                for (int i = 0; i < 3; i++) {
                    if (levels.get(i).isEmpty()) {
                        return;
                    }
                    chosen[i] = levels.get(i).get(wheels[i].getCurrent());
                }
                if (listener != null) {
                    listener.onAreaSelected(chosen[0], chosen[1], chosen[2]);
                }
            }
        });
        popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnAreaSelectListener(OnAreaSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 填入一级地区：1000 省，2000 市，3000 区。
     */
    public void showAddresses(int requestType, List<AddressBean> addresses) {
        int level = requestType / 1000 - 1;
        if (level < 0 || level > 2) {
            return;
        }
        levels.set(level, new ArrayList<>(addresses));
        String[] names = new String[addresses.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = addresses.get(i).name;
        }
        wheels[level].setItems(names);
        // Lower levels belong to the previous selection until new data arrives.
        for (int j = level + 1; j < wheels.length; j++) {
            levels.set(j, new ArrayList<AddressBean>());
            wheels[j].setItems(new String[0]);
        }
    }

    public void show(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
