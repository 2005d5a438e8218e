/*
 * Uses a set of checkboxes as a single-choice filter, with each box tied to one int type value, in
 * a popup dropped under an anchor view with a slide-down animation. Every box's click goes to
 * onClick, which unchecks all boxes, re-checks the tapped one, maps its view id to a type value,
 * reports that value with the box text and dismisses. selectedType is the shared state: show and
 * resetSelection redraw the boxes from it through uncheckAll and checkType. The id-to-value pairs
 * in onClick and the value-to-box pairs in checkType must therefore stay in step. setExtraVisible
 * shows or hides a fixed group of views without touching the selection.
 */
package com.melvaren.app.widget;

import com.melvaren.app.R;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;


/**
 * 流水类型筛选。
 */
public class ManifestTypePopup implements View.OnClickListener {

    /**
     * 回调接口
     */
    public interface OnTypeSelectedListener {

        void onTypeSelected(int type, String typeStr);
    }

    /**
     * 根布局。
     */
    private final View contentView;

    /**
     * 类型选择回调接口。
     */
    private OnTypeSelectedListener listener;
    /**
     * 筛选类型pw。
     */
    private PopupWindow popupWindow;

    /**
     * 当前选择的类型。
     */
    private int selectedType;

    /**
     * 流水类型复选框。
     */
    private CheckBox purchaseAll;
    private CheckBox purchaseReturn;

    private CheckBox shipmentAll;
    private CheckBox shipmentReturn;

    private CheckBox countCb;
    private CheckBox migrateCb;
    private CheckBox purchaseShipmentAll;

    private CheckBox assemblingCb;
    private CheckBox dismountingCb;
    private CheckBox manufacturingCb;
    private CheckBox warehouseAll;
    private CheckBox smallShopAll;

    private TextView warehouseTitle;

    /**
     * 根布局高度，用于菜单弹出动画。
     */
    private int contentHeight;

    public ManifestTypePopup(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        contentView = inflater.inflate(R.layout.widget_manifest_type_pw, null);
        this.findViews();
        createPopup();
        bindListeners();
    }

    /**
     * 根据类型值选中对应的复选框。
     */
    private void checkType(int type) {
        // Value 1 checks purchaseShipmentAll. Any value not listed here leaves every box
        // unchecked, since callers uncheck all boxes first.
        if (1 == type) {
            purchaseShipmentAll.setChecked(true);
        } else if (2 == type) {
            purchaseAll.setChecked(true);
        } else if (4 == type) {
            shipmentAll.setChecked(true);
        } else if (8 == type) {
            purchaseReturn.setChecked(true);
        } else if (16 == type) {
            shipmentReturn.setChecked(true);
        } else if (64 == type) {
            countCb.setChecked(true);
        } else if (128 == type) {
            migrateCb.setChecked(true);
        } else if (1024 == type) {
            assemblingCb.setChecked(true);
        } else if (512 == type) {
            dismountingCb.setChecked(true);

        } else if (32 == type) {
            warehouseAll.setChecked(true);
        } else if (4096 == type) {
            smallShopAll.setChecked(true);
        } else if (256 == type) {
            manufacturingCb.setChecked(true);
        }
    }

    /**
     * 流水类型全部不选中。
     */
    private void uncheckAll() {
        // Clears all twelve boxes. warehouseTitle is a label and is not touched.
        purchaseShipmentAll.setChecked(false);
        purchaseAll.setChecked(false);
        shipmentAll.setChecked(false);
        purchaseReturn.setChecked(false);
        shipmentReturn.setChecked(false);
        warehouseAll.setChecked(false);
        countCb.setChecked(false);
        migrateCb.setChecked(false);
        assemblingCb.setChecked(false);
        dismountingCb.setChecked(false);
        smallShopAll.setChecked(false);
        manufacturingCb.setChecked(false);
    }

    /**
     * 绑定监听器。
     */
    private void bindListeners() {
        // The same twelve boxes are routed to onClick, which casts the clicked view to CheckBox,
        // so only CheckBoxes may be registered here.
        purchaseShipmentAll.setOnClickListener(this);
        purchaseAll.setOnClickListener(this);
        shipmentAll.setOnClickListener(this);
        purchaseReturn.setOnClickListener(this);
        shipmentReturn.setOnClickListener(this);
        warehouseAll.setOnClickListener(this);
        countCb.setOnClickListener(this);
        migrateCb.setOnClickListener(this);
        assemblingCb.setOnClickListener(this);
        dismountingCb.setOnClickListener(this);
        smallShopAll.setOnClickListener(this);
        manufacturingCb.setOnClickListener(this);

        // 弹出动画
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                contentHeight = contentView.getHeight();
                contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                animateContentIn();
            }
        });
    }

    /**
     * 所有流水pw。
     */
    private void createPopup() {
        // Uses the constructor that takes only the two sizes and enables focus separately.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);

        // 要调用setBackgroundDrawable()使得触屏外部消失才会生效。
        ColorDrawable dw = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(dw);
    }

    /**
     * 获取控件。
     */
    private void findViews() {
        purchaseShipmentAll = (CheckBox) contentView.findViewById(R.id.purchase_shipment_all_cb);
        purchaseAll = (CheckBox) contentView.findViewById(R.id.purchase_all_cb);
        shipmentAll = (CheckBox) contentView.findViewById(R.id.shipment_all_cb);
        purchaseReturn = (CheckBox) contentView.findViewById(R.id.purchase_return_cb);
        shipmentReturn = (CheckBox) contentView.findViewById(R.id.shipment_return_cb);
        countCb = (CheckBox) contentView.findViewById(R.id.count_cb);
        warehouseTitle = (TextView) contentView.findViewById(R.id.ware_house_title_tv);
        migrateCb = (CheckBox) contentView.findViewById(R.id.migrate_cb);
        assemblingCb = (CheckBox) contentView.findViewById(R.id.assembling_cb);
        dismountingCb = (CheckBox) contentView.findViewById(R.id.dismounting_cb);
        warehouseAll = (CheckBox) contentView.findViewById(R.id.ware_house_all_cb);
        smallShopAll = (CheckBox) contentView.findViewById(R.id.small_shop_all_cb);
        manufacturingCb = (CheckBox) contentView.findViewById(R.id.manufacturing_cb);
    }

    private void animateContentIn() {
        if (contentHeight != 0) {
            // Moves the view's y from minus its own height to 0 over 150 ms. For example, a 600px
            // content view slides from y -600 down to its resting top.
            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "y", -contentHeight, 0);
            animator.setDuration(150);
            animator.start();
        }
    }

    /**
     * 显示菜单。
     */
    public void show(View view) {
        // Redraws the boxes from selectedType before showing, discarding any check state left from
        // an earlier visit.
        uncheckAll();
        checkType(selectedType);

        // On the first show the height is still 0, so the animation comes from the layout listener
        // instead.
        animateContentIn();
        popupWindow.showAsDropDown(view);
    }

    /**
     * 设置消失回调。
     *
     * @param onDismissListener 消失回调。
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * 设置类型回调。
     */
    public void setListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 显示或隐藏额外的条目。
     *
     * @param visible 是否可见。
     */
    public void setExtraVisible(boolean visible) {
        // Only these nine views change visibility. purchaseShipmentAll, shipmentAll,
        // shipmentReturn and smallShopAll stay visible either way, and selectedType is kept even
        // if its box becomes hidden.
        if (visible) {
            purchaseAll.setVisibility(View.VISIBLE);
            purchaseReturn.setVisibility(View.VISIBLE);
            countCb.setVisibility(View.VISIBLE);
            migrateCb.setVisibility(View.VISIBLE);
            warehouseTitle.setVisibility(View.VISIBLE);
            warehouseAll.setVisibility(View.VISIBLE);
            assemblingCb.setVisibility(View.VISIBLE);
            dismountingCb.setVisibility(View.VISIBLE);
            manufacturingCb.setVisibility(View.VISIBLE);
        } else {
            purchaseAll.setVisibility(View.GONE);
            purchaseReturn.setVisibility(View.GONE);
            warehouseAll.setVisibility(View.GONE);
            countCb.setVisibility(View.GONE);
            migrateCb.setVisibility(View.GONE);
            assemblingCb.setVisibility(View.GONE);
            dismountingCb.setVisibility(View.GONE);
            warehouseTitle.setVisibility(View.GONE);
            manufacturingCb.setVisibility(View.GONE);
        }
    }

    /**
     * 获取菜单是否在展示。
     */
    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 获取当前选择的类型。
     */
    public int getSelectedType() {
        return selectedType;
    }

    /**
     * 重置为默认选择。
     */
    public void resetSelection() {
        // Restores value 1 and its box without notifying the listener.
        uncheckAll();

        selectedType = 1;

        checkType(1);
    }

    @Override
    public void onClick(View v) {
        // 先全部设为不选
        uncheckAll();

        // 再根据所点条目选
        CheckBox cb = (CheckBox) v;
        // A tap on a checked box toggles it off by itself, so the box is checked again explicitly
        // to keep one box ticked.
        cb.setChecked(true);

        // 根据viewId获取type
        int viewId = v.getId();
        // This default is used when no branch matches, which covers purchase_shipment_all_cb.
        selectedType = 1;

        // Example: tapping count_cb gives 64, the listener receives (64, the box text), and then
        // the popup closes.
        if (R.id.purchase_all_cb == viewId) {
            selectedType = 2;
        } else if (R.id.shipment_all_cb == viewId) {
            selectedType = 4;
        } else if (R.id.purchase_return_cb == viewId) {
            selectedType = 8;
        } else if (R.id.shipment_return_cb == viewId) {
            selectedType = 16;
        } else if (R.id.count_cb == viewId) {
            selectedType = 64;
        } else if (R.id.migrate_cb == viewId) {
            selectedType = 128;
        } else if (R.id.assembling_cb == viewId) {
            selectedType = 1024;
        } else if (R.id.dismounting_cb == viewId) {
            selectedType = 512;
        } else if (R.id.ware_house_all_cb == viewId) {
            selectedType = 32;
        } else if (R.id.small_shop_all_cb == viewId) {
            selectedType = 4096;
        } else if (R.id.manufacturing_cb == viewId) {
            selectedType = 256;
        }

        if (listener != null) {
            listener.onTypeSelected(selectedType, cb.getText().toString());
        }

        // Dismisses even when no listener is set.
        dismiss();
    }
}
