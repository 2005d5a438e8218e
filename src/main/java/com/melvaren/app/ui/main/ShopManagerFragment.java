/*
 * Drives the shop manager's home page. It shows today's counts, a dashboard amount with its date,
 * and a badge of pending takeout orders. Its buttons open the order list or start a new shipment.
 * Presenters are requested in onAttach and come back through addPresenter, which stores each one
 * by interface. Views are looked up in onCreateView, and onActivityCreated wires the buttons and
 * asks for the manifest service, whose bindService callback initialises the manifest presenter.
 * onLazyLoad starts the data requests, whose results arrive through the view callbacks such as
 * showAmount, showStatus, showHint and setDetailStatus.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.FormFieldView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.PlaceholderView;
import com.melvaren.app.callback.takeout.OrderDetailView;
import com.melvaren.app.presenter.IMainInfoPresenter;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.ITakeoutOverviewPresenter;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.ui.order.OrderListActivity;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.DashBoardView;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.permission.MMRTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import java.util.Date;

public class ShopManagerFragment extends BaseFragment implements View.OnClickListener, FormFieldView, PlaceholderView,
        ManifestServiceView, OrderDetailView, DashBoardView.Callback {

    /**
     * Each presenter field is set only in addPresenter, so it stays null until the binder hands
     * that presenter back.
     */
    private IMainInfoPresenter mainInfoPresenter;//主页信息presenter
    private IServicePresenter servicePresenter;//服务presenter
    private IManifestOpPresenter manifestOpPresenter;//订单presenter
    private ITakeoutOverviewPresenter takeoutOverviewPresenter;//外卖presenter

    private TextView purchaseAmountTv;//今日进货笔数tv
    private MMRTextView monthProfitTv;//月毛利tv
    private TextView shipmentAmountTv;//今日出货笔数tv
    private DashBoardView dashBoard;//仪表盘
    private TextView updateTimeTv;//更新时间
    private Button purchaseBtn;//进货btn
    private Button saleBtn;//出货btn
    private TextView pendingTv;//未处理订单数

    private Dialog syncDialog;//同步外卖平台订单dialog

    /**
     * Every call here goes to a presenter stored by addPresenter; the zero passed to loadMainInfo
     * matches the default case that showAmount handles when its date is 0.
     */
    @Override
    protected void onLazyLoad() {

        //此处触发加载
        mainInfoPresenter.loadMainInfo(0);//加载主页信息
        mainInfoPresenter.loadManagerInfo();//加载店长信息

        takeoutOverviewPresenter.checkTakeoutBindInfo();//检测外卖帐号绑定情况
        takeoutOverviewPresenter.dealFinishedOrder();//处理已完成的外卖订单
        takeoutOverviewPresenter.getNotDealOrderCount();//获得未处理的外卖订单数
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups below fill the fields that onActivityCreated and the presenter
        // callbacks later write to.
        View view = inflater.inflate(R.layout.fragment_shop_manager, container, false);

        purchaseAmountTv = (TextView) view.findViewById(R.id.main_today_purchase_amount_tv);
        monthProfitTv = (MMRTextView) view.findViewById(R.id.main_this_month_profit_tv);
        shipmentAmountTv = (TextView) view.findViewById(R.id.main_today_shipment_amount_tv);
        dashBoard = (DashBoardView) view.findViewById(R.id.dashBoardView);
        updateTimeTv = (TextView) view.findViewById(R.id.fragment_main_manage_update_time_tv);
        purchaseBtn = (Button) view.findViewById(R.id.main_purchase_btn);
        saleBtn = (Button) view.findViewById(R.id.main_sale_btn);
        pendingTv = (TextView) view.findViewById(R.id.main_pending_tv);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // These run after onCreateView in the fragment lifecycle, so the buttons and the badge
        // they touch already exist.
        setButtonLabels();
        setClickListeners();
        // The bound service comes back in bindService, and the sale button's startNewShipment
        // relies on the presenter that bindService initialises.
        servicePresenter.bindManifestOpService();
    }

    @Override
    public void onAttach(Context context) {
        //创建Presenters
        PresenterBinder.createPresenters(this, IMainInfoPresenter.class,
                IServicePresenter.class, IManifestOpPresenter.class,
                ITakeoutOverviewPresenter.class);

        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // The load state is reset before the base class detaches, so the main info loader is
        // destroyed while the presenter field is still usable.
        resetLoadState();
        super.onDetach();
    }

    @Override
    public String getPageId() {
        return "店长首页";
    }

    @Override
    public String getPageSuffix() {
        return "店长首页";
    }

    @Override
    public void showMessage(String message) {
        // Messages from the presenters are shown in the monthly profit view.
        monthProfitTv.setText(message);
    }

    @Override
    public void showTitle(String title) {

    }

    @Override
    public void showSubtitle(String subtitle) {

    }

    @Override
    public void showHint(String hint) {
        // Hints from the presenters are shown in the shipment count view.
        shipmentAmountTv.setText(hint);
    }

    //外卖订单
    @Override
    public void setDetailStatus(int count) {
        //未处理的数量
        if (count > 9) {
            pendingTv.setText("9+");
        } else {
            pendingTv.setText(String.valueOf(count));
        }

        if (count > 0) {
            pendingTv.setVisibility(View.VISIBLE);
        } else {
            pendingTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDetailLoading(boolean loading) {
        //外卖平台数据同步结束
        DialogUtils.dismissDialog(syncDialog);

        if (loading) {
            ToastUtils.showToast(getActivity(), "外卖平台数据同步成功");
        } else {
            ToastUtils.showToast(getActivity(), "外卖平台数据同步失败");
        }
    }

    /**
     * 添加presenter
     *
     * @param presenter presenter
     */
    @Override
    public void addPresenter(IPresenter presenter) {
        // The chain is an else-if, so a presenter that implements several of these interfaces
        // fills only the first matching field, in the order tested.
        super.addPresenter(presenter);
        if (presenter instanceof IMainInfoPresenter) {
            this.mainInfoPresenter = (IMainInfoPresenter) presenter;
        } else if (presenter instanceof IServicePresenter) {
            this.servicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IManifestOpPresenter) {
            this.manifestOpPresenter = (IManifestOpPresenter) presenter;
        } else if (presenter instanceof ITakeoutOverviewPresenter) {
            this.takeoutOverviewPresenter = (ITakeoutOverviewPresenter) presenter;
        }
    }

    public void refreshView() {

    }

    @Override
    public void showAmount(int date, float money) {//金额

        // The date is seconds since the epoch and is widened with 1000L, because an int product
        // would overflow for any value above 2,147,483. A date of 0 discards the formatted value
        // and shows the week's start date instead.
        dashBoard.setTargetValue(money);

        String chooseTime = DateUtils.formatDate(new Date(date * 1000L));

        if (date == 0) {//默认
            chooseTime = DateUtils.getWeekStartDate();
        }

        updateTimeTv.setText(chooseTime);
    }

    @Override
    public void showStatus(int count) {//数量
        purchaseAmountTv.setText(String.valueOf(count));
    }

    @Override
    public void onDateChooseClick() {

        //显示外卖平台数据同步中的loading
        syncDialog = LoadingDialogs.createDialog(getActivity(), "正在同步平台数据");
    }

    private void setButtonLabels() {//设置按钮文字
        purchaseBtn.setText("接单");
        saleBtn.setText("开单");
    }

    @Override
    public void resetLoadState() {
        // The loader is destroyed only if loading has already happened, and the base class then
        // clears its state.
        if (isLoaded()) {
            mainInfoPresenter.destroyLoader();
        }
        super.resetLoadState();
    }

    private void setClickListeners() {
        purchaseBtn.setOnClickListener(this);
        saleBtn.setOnClickListener(this);
        pendingTv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The purchase button and the pending badge both open the order list. The sale button
        // opens product selection only when the presenter reports that the shipment started, and
        // shows a retry toast otherwise.
        int id = v.getId();

        if (id == R.id.main_purchase_btn || id == R.id.main_pending_tv) {
            OrderListActivity.start(activity);
        } else if (id == R.id.main_sale_btn) {
            if (manifestOpPresenter.startNewShipment()) {
                ChooseProductActivity.start(activity);
            } else {
                ToastUtils.showToast(activity, "开单失败，请重试");
            }
        }
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        manifestOpPresenter.init(service);
    }

    @Override
    public void showOrderDetail(OrderManifest orderManifest) {

        // A null manifest is ignored; otherwise the order's manifest is sent to the shared print
        // manager for printing.
        if (orderManifest != null) {
            PrintManager.getInstance().printTicket(getContext(),
                    2,
                    null,
                    orderManifest.manifest, null, null);
        }
    }

    /**
     * Extends the dashboard callback with a request to show the analysis tab.
     */
    public interface DashBoardCallback extends DashBoardView.Callback {
        void showAnalysisTab();

    }
}
