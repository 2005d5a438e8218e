/*
 * Shows one type of order list in a pull-to-refresh RecyclerView, asks the order presenter for
 * orders and draws the result that comes back through showOrders. PresenterBinder.createPresenters
 * runs in onAttach, and addPresenter keeps the IOrderPresenter it is given, before
 * onActivityCreated reads the type argument and sends the first query. Type 4 loads pages of 10 as
 * the list scrolls and appends each page to loadedOrders, while other types replace the whole list
 * on every result. Row actions from the adapter either call the presenter at once behind a loading
 * dialog, or open a cancel or reject screen whose answer returns in onActivityResult under request
 * code 0 or 1.
 */
package com.melvaren.app.ui.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.takeout.OrderListView;
import com.melvaren.app.common.res.R;
import com.melvaren.app.listener.EndlessScrollListener;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.IOrderPresenter;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.ui.order.adapter.OrderAdapter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.IntentUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.takeout.OrderManifest;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：订单列表的Fragment。</p>
 */
public class OrderListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OrderListView, OrderAdapter.OrderActionListener {

    /**
     * Kept from onAttach and used as the context for the adapter, dialogs and toasts.
     */
    private Activity hostActivity;
    /**
     * Holds only the most recent loading dialog, because each action replaces it; showOrders and
     * showOrderMessage dismiss whatever it holds.
     */
    private Dialog loadingDialog;
    /**
     * Read from the "order_type" argument in onActivityCreated; showOrders drops results whose
     * type differs from it.
     */
    private int orderType;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView refundTextView;
    private TextView emptyTextView;
    private OrderAdapter adapter;
    /**
     * May be null; when set, it receives the new list size after each successful load.
     */
    private OnCountChangedListener listener;

    private IOrderPresenter presenter;
    /**
     * Kept by onRejectRefund because the reject screen is started without the order, and read back
     * when request code 1 returns.
     */
    private OrderManifest selectedManifest;
    /**
     * Orders shown so far. For type 4, later pages are added to the earlier ones.
     */
    private final List<OrderManifest> loadedOrders = new ArrayList<>();
    /**
     * Page of the last type 4 query. Page 0 starts the list again.
     */
    private int requestedPage;

    /**
     * fragment实例化方法
     *
     * @param type 订单类型
     */
    public static OrderListFragment newInstance(int type) {
        // The type is stored under "order_type", the same key onActivityCreated reads.
        Bundle bundle = new Bundle();
        OrderListFragment fragment = new OrderListFragment();
        bundle.putInt("order_type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 设置订单数量变化的监听器
     *
     * @param listener 订单数量变化的监听器
     */
    public void setOnCountChangedListener(OnCountChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public String getPageId() {
        return "订单";
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout params are not resolved against a
        // container.
        View rootView = inflater.inflate(R.layout.fragment_order_item, null);

        refreshLayout = rootView.findViewById(R.id.order_refresh_srl);
        emptyTextView = rootView.findViewById(R.id.order_empty_tv);
        recyclerView = rootView.findViewById(R.id.order_rv);
        refundTextView = rootView.findViewById(R.id.has_refund_tv);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs before super.onAttach, so the presenter field is expected to be filled before
        // onActivityCreated sends its first query.
        PresenterBinder.createPresenters(this, IOrderPresenter.class);

        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on the arguments set by newInstance; a fragment built another way would have none
        // here.
        orderType = getArguments().getInt("order_type");

        refreshLayout.setColorSchemeResources(R.color.primary);
        refreshLayout.setOnRefreshListener(this);

        // 类型3的列表显示已退款入口
        if (3 == orderType) {
            refundTextView.setVisibility(View.VISIBLE);
            refundTextView.setOnClickListener(this);
        } else {
            refundTextView.setVisibility(View.GONE);
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(hostActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The adapter starts with no orders, and showOrders fills it after the first query
        // returns.
        adapter = new OrderAdapter(hostActivity, null, orderType);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        // 类型4的列表分页加载，每页10条
        if (orderType == 4) {
            recyclerView.addOnScrollListener(new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int currentPage) {
                    if (adapter != null) {
                        adapter.setShowLoadMore(true);
                        adapter.notifyItemChanged(adapter.getItemCount());
                    }

                    loadingDialog = LoadingDialogs.createDialog(getActivity(), "正在加载");
                    // Recording the page before the query lets showOrders append the result
                    // instead of clearing the list.
                    requestedPage = currentPage;
                    presenter.query(orderType, 10, currentPage);
                }
            });

            loadingDialog = LoadingDialogs.createDialog(getActivity(), "正在加载");
            requestedPage = 0;
            // Page 0 sets requestedPage to 0, so its result replaces anything already in
            // loadedOrders.
            presenter.query(orderType, 10, 0);
        } else {
            presenter.query(orderType);
        }
    }


    @Override
    public void onRefresh() {
        // A refresh goes back to page 0, so for type 4 the result clears the earlier pages instead
        // of adding to them.
        if (orderType == 4) {
            requestedPage = 0;
            presenter.query(orderType, 10, 0);
        } else {
            presenter.query(orderType);
        }
        presenter.insertManifest();
        presenter.backManifest();
    }

    @Override
    public void showOrders(boolean isOK, List<OrderManifest> orders, int type) {
        // The spinner and the dialog are cleared before the type check, so even a dropped or
        // failed result stops them.
        refreshLayout.setRefreshing(false);
        DialogUtils.dismissDialog(loadingDialog);

        if (orderType != type) return;

        // On failure loadedOrders and the adapter keep their previous contents.
        if (!isOK) {
            ToastUtils.show(hostActivity, "数据查询失败");
            return;
        }

        // The list is cleared except for type 4 pages past the first. For example, with 20 orders
        // loaded, a type 4 result for page 2 holding 10 orders gives 30, while a result for page
        // 0, or any result for another type, starts again from empty.
        if (!(orderType == 4 && requestedPage > 0)) {
            loadedOrders.clear();
        }
        loadedOrders.addAll(orders);

        if (listener != null) {
            // The listener receives the size of the whole list. With paging, that includes all
            // pages loaded so far.
            listener.onCountChanged(type, loadedOrders.size());
        }

        // The empty text is shown exactly when no orders are loaded after this result.
        if (loadedOrders.size() > 0) {
            emptyTextView.setVisibility(View.GONE);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
        }

        // The adapter's orders are replaced by the list loaded so far, and the load-more footer is
        // hidden again.
        adapter.setOrders(new ArrayList<>(loadedOrders));
        adapter.setShowLoadMore(false);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showOrderMessage(boolean isOK, String message) {
        // A failure shows the presenter's message and a success shows a fixed text; the list is
        // not queried again here.
        DialogUtils.dismissDialog(loadingDialog);
        if (!isOK) {
            ToastUtils.show(hostActivity, message);
            return;
        }
        ToastUtils.show(hostActivity, "操作成功");
    }

    @Override
    public void onAccept(OrderManifest orderManifest) {
        loadingDialog = LoadingDialogs.createDialog(hostActivity);
        presenter.receiverOrder(orderManifest);
    }

    @Override
    public void onCancel(OrderManifest orderManifest) {
        // Request code 0 matches the branch in onActivityResult that reads the reason and the
        // order from the returned intent.
        OrderCancelActivity.startForResult(this, orderManifest, 0);
    }

    @Override
    public void onCancelDelivery(OrderManifest orderManifest) {
        loadingDialog = LoadingDialogs.createDialog(hostActivity);
        presenter.deliveringCancel(orderManifest);
    }

    @Override
    public void onAgreeRefund(OrderManifest orderManifest) {
        loadingDialog = LoadingDialogs.createDialog(hostActivity, "同意退款中...");
        // Only the order id and its resource are passed, not the whole manifest.
        presenter.agreeOrder(orderManifest.orderId, orderManifest.resource);
    }

    @Override
    public void onRejectRefund(OrderManifest orderManifest) {
        this.selectedManifest = orderManifest;
        // Request code 1 matches the branch in onActivityResult that pairs the returned reason
        // with selectedManifest.
        OrderRejectActivity.startForResult(this, 1);
    }

    @Override
    public void onDeliver(OrderManifest orderManifest) {
        loadingDialog = LoadingDialogs.createDialog(hostActivity);
        presenter.deliveringOrder(orderManifest);
    }

    @Override
    public void onComplete(OrderManifest orderManifest) {
        loadingDialog = LoadingDialogs.createDialog(hostActivity);
        presenter.deliveringFinish(orderManifest);
    }

    @Override
    public void onPrint(OrderManifest orderManifest) {
        String takeoutTime = null;
        // A delivery time of 0 leaves takeoutTime null, so the ticket is printed without a
        // formatted time.
        if (orderManifest.deliveryTime != 0) {
            takeoutTime = DateUtils.formatTimestamp((int) orderManifest.deliveryTime, "yyyy-MM-dd HH:mm");
        }
        PrintManager.getInstance().printTicket(getContext(), 2, null, orderManifest.manifest, takeoutTime, null);
    }

    @Override
    public void onCallPhone(String phoneNumber) {
        // Any exception thrown while starting the dial intent, such as a device with no dialer,
        // ends in the toast instead of a crash.
        try {
            startActivity(IntentUtils.getDialIntent(phoneNumber));
        } catch (Exception e) {
            ToastUtils.show(hostActivity, "您的Android设备不支持拨打电话的功能");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the refund text view is given this listener, and only for type 3 lists.
        if (view.getId() == R.id.has_refund_tv) {
            OrderHasRefundActivity.start(hostActivity);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Every presenter goes to the base class, but only an IOrderPresenter is kept for the
        // order calls.
        if (presenter instanceof IOrderPresenter) {
            this.presenter = (IOrderPresenter) presenter;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Expects a non-null intent on RESULT_OK, holding the reason under "refundReason" and the
        // order under "key.manifest".
        if (requestCode == 0) {
            if (Activity.RESULT_OK == resultCode) {
                String reason = data.getStringExtra("refundReason");
                OrderManifest orderManifest = data.getParcelableExtra("key.manifest");
                loadingDialog = LoadingDialogs.createDialog(hostActivity);
                presenter.cancel(orderManifest, reason);
            }
        } else if (requestCode == 1) {
            if (Activity.RESULT_OK == resultCode) {
                String reason = data.getStringExtra("reason");
                loadingDialog = LoadingDialogs.createDialog(hostActivity, "拒绝退款中...");
                // Uses the order remembered by onRejectRefund, since the result intent carries
                // only the reason.
                presenter.rejectOrder(selectedManifest, reason);
            }
        } else {
            // Other request codes go to the base class untouched.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 订单数量变化的监听器。
     */
    public interface OnCountChangedListener {

        /**
         * 订单数量变化时被调用。
         *
         * @param orderType 订单种类
         * @param count     列表数量
         */
        void onCountChanged(int orderType, int count);
    }
}
