/*
 * Builds a settings screen on BaseSettingFragment: a grid of fixed menu entries, each opening its
 * own screen, plus tip, QR-code and settings hooks from the base class. The grid view is created
 * in createContentView, filled in initViews and wired in setClickListeners. A lazy load shows a
 * loading state and asks presenters to refresh store info, location, background image and
 * operating state. The operating-state answer comes back through showOrderResult.
 */
package com.melvaren.app.ui.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melvaren.app.library.res.R;
import com.melvaren.app.presenter.takeout.IShopOperatePresenter;
import com.melvaren.app.ui.MenuItemAdapter;
import com.melvaren.app.ui.applypayway.OnlinePayWayListActivity;
import com.melvaren.app.ui.binding.BindingListActivity;
import com.melvaren.app.ui.book.BookOperateActivity;
import com.melvaren.app.ui.contacts.ContactsListActivity;
import com.melvaren.app.ui.devices.PrinterManagerActivity;
import com.melvaren.app.ui.printer.PrintTypeListActivity;
import com.melvaren.app.ui.shelve.DishesListActivity;
import com.melvaren.app.ui.shop.SmallShopQrActivity;
import com.melvaren.app.ui.sku.SkuTypeListActivity;
import com.melvaren.app.ui.storedcard.StoredCardDiscountActivity;
import com.melvaren.app.ui.type.CategoryListActivity;
import com.melvaren.app.ui.unit.UnitListActivity;
import com.melvaren.app.ui.user.TakeoutBookSettingActivity;
import com.melvaren.app.callback.takeout.OrderStateView;
import com.melvaren.app.widget.LineGridView;

import java.util.Arrays;

public class TakeoutSettingFragment extends BaseSettingFragment implements AdapterView.OnItemClickListener, OrderStateView {

    /**
     * Must be bound by createContentView before initViews or setClickListeners touch it.
     */
    private LineGridView settingGrid;

    // 选项
    private static final MenuItemAdapter.MenuItem2[] MENU_ITEMS = {
            new MenuItemAdapter.MenuItem2("菜品", R.drawable.mystore_icon_dish, 26),
            new MenuItemAdapter.MenuItem2("类型", R.drawable.mystore_icon_category, 25),
            new MenuItemAdapter.MenuItem2("单位", R.drawable.mystore_icon_unit, 27),
            new MenuItemAdapter.MenuItem2("规格", R.drawable.mystore_icon_sku, 29),
            new MenuItemAdapter.MenuItem2("结算", R.drawable.mystore_icon_checkout, 19),
            new MenuItemAdapter.MenuItem2("通讯录", R.drawable.mystore_icon_maillist, 22),
            new MenuItemAdapter.MenuItem2("储值卡", R.drawable.icon_storedvaluecard, 31),
            new MenuItemAdapter.MenuItem2("打印机", R.drawable.mystore_icon_printer, 28),
            new MenuItemAdapter.MenuItem2("打印", R.drawable.mystore_icon_printer, 28),
            new MenuItemAdapter.MenuItem2("外卖绑定", R.drawable.mystore_icon_takeout, 0),
    };

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_takeout_setting, container, false);
        settingGrid = (LineGridView) view.findViewById(R.id.fragment_setting_gv);

        return view;
    }

    @Override
    protected void onTipClick(View v) {
        BookOperateActivity.start(activity);
    }

    /**
     * Only a successful result updates the tip text; a failure leaves the tip as it was.
     */
    @Override
    public void showOrderResult(boolean success, boolean enabled, String msg) {
        if (success) {
            setTipContent(null, "" + msg, enabled ? "" : "");
        }
    }

    @Override
    public void setOrderState(boolean enabled) {

    }

    /**
     * onLazyLoad calls this presenter directly, so it must be assigned before the first lazy load.
     */
    protected IShopOperatePresenter presenter;



    /**
     * The loading indicator is shown before super.onLazyLoad, then four refresh requests go out in
     * turn.
     */
    @Override
    protected void onLazyLoad() {
        showLoading();
        super.onLazyLoad();

        // 初始化
        bookInfoPresenter.loadBookInfo(); // 刷新店铺信息
        locationPresenter.requestLocation(0); // 刷新经纬度
        storeBgPresenter.queryStoreBg(); // 查询背景图片

        presenter.queryOperateState(); // 查询外卖信息
    }

    /**
     * Loader 104 is destroyed only after a load has happened, before the base state is reset.
     */
    @Override
    public void resetLoadState() {
        if (isLoaded()) {
            getLoaderManager().destroyLoader(104);
        }

        super.resetLoadState();
    }

    @Override
    public String getPageId() {
        return "";
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The tip starts hidden; showOrderResult fills in its content later.
        setTipVisible(false);
        MenuItemAdapter adapter = new MenuItemAdapter(getContext());
        // Arrays.asList gives a fixed-size list backed by the static array, so the adapter shares
        // the same item objects.
        adapter.setItems(Arrays.asList(MENU_ITEMS));
        settingGrid.setAdapter(adapter);
    }

    @Override
    protected void setClickListeners() {
        super.setClickListeners();
        settingGrid.setOnItemClickListener(this);
    }

    @Override
    protected void onQrCodeClick() {
        SmallShopQrActivity.launch(activity);
    }

    @Override
    protected void onSettingClick() {
        TakeoutBookSettingActivity.start(activity);
    }

    /**
     * Resetting before super.onDetach destroys the loader while the fragment is still attached.
     */
    @Override
    public void onDetach() {
        resetLoadState();
        super.onDetach();
    }

    /**
     * Dispatches on the item's name, so each case label must match a MENU_ITEMS name exactly;
     * unmatched names fall to default and do nothing. 打印机 and 打印 share an icon and the value 28
     * but open different screens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MenuItemAdapter.MenuItem2 menuItem2 = (MenuItemAdapter.MenuItem2) settingGrid.getItemAtPosition(position);
        switch (menuItem2.name) {
            case "菜品":
                DishesListActivity.start(activity);
                break;
            case "类型":
                CategoryListActivity.start(activity);
                break;
            case "单位":
                UnitListActivity.launch(activity);
                break;
            case "规格":
                SkuTypeListActivity.start(activity);
                break;
            case "结算":
                OnlinePayWayListActivity.launch(activity);
                break;
            case "通讯录":
                ContactsListActivity.start(activity);
                break;
            case "储值卡":
                StoredCardDiscountActivity.start(activity);
                break;
            case "打印机":
                PrinterManagerActivity.start(getContext());
                break;
            case "打印":
                PrintTypeListActivity.start(activity);
                break;
            case "外卖绑定":
                BindingListActivity.start(activity);
                break;
            default:
                break;
        }
    }

}
