/*
 * Shows a merchant's online settlement channels: a fixed list of WeChat, Alipay and UnionPay rows,
 * or a create-merchant prompt when the merchant does not exist yet. onCreate builds the presenter,
 * then wires views, data and listeners in that order. Each onResume asks the presenter for
 * merchant bind info. showBindInfo, the view callback implemented here, stores that info, switches
 * between list and prompt, copies the two channel statuses into the rows and refreshes the menu.
 * Each row's status code picks its button's label and colour in PayWayAdapter, and taps open
 * either a presenter-built bind URL in WebViewActivity or a contact dialog.
 */
package com.melvaren.app.ui.applypayway;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.IntRange;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.pay.OnlinePayWayView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IOnlinePayWayPresenter;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.MMRPayBindInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * description：在线支付列表界面
 */

public class OnlinePayWayListActivity extends BaseActivity implements View.OnClickListener, OnlinePayWayView {

    /**
     * Only assigned in addPresenter, and only when the incoming presenter is an
     * IOnlinePayWayPresenter; onResume and the click handlers call it directly, so it must be set
     * before onResume runs.
     */
    private IOnlinePayWayPresenter presenter;

    private ListView listView;
    private LinearLayout createMerchantLayout;
    private TextView createMerchantTv;

    /**
     * Null until the first successful showBindInfo; the create-merchant click checks for null, and
     * onPrepareOptionsMenu keeps the edit item hidden while it is null.
     */
    private MMRPayBindInfo bindInfo;
    /**
     * Fixed order set in initWidget: index 0 WeChat, 1 Alipay, 2 UnionPay; showBindInfo writes
     * statuses by these indexes.
     */
    private List<PayWayItem> payWays;
    private PayWayAdapter adapter;

    /**
     * Match keys for the row click handler, compared against PayWayItem.name, which initWidget
     * fills from these same fields.
     */
    private final String wechatName = "微信";
    private final String alipayName = "支付宝";
    private final String unionpayName = "银联";

    /**
     * Starts the screen with a plain Intent and no extras; all data is requested from the
     * presenter on resume.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, OnlinePayWayListActivity.class));
    }

    @Override
    public void showBindInfo(boolean success, String msg, MMRPayBindInfo info) {
        if (success) {
            bindInfo = info;
            // Any merchantStatus other than 0 shows the create-merchant prompt and leaves the row
            // statuses as they were.
            if (bindInfo.merchantStatus == 0) { //商户已存在，显示支付通道
                createMerchantLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);

                // Makes the framework run onPrepareOptionsMenu again, so the edit item can appear
                // now.
                supportInvalidateOptionsMenu(); //更新菜单

                // Only the first two rows get server statuses; the UnionPay row keeps the 3 set in
                // initWidget. For example, a weChatPayStatus of 2 renders that row's button as
                // 审核中.
                payWays.get(0).status = bindInfo.weChatPayStatus;
                payWays.get(1).status = bindInfo.aliPayStatus;
                adapter.notifyDataSetChanged();
            } else {
                createMerchantLayout.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
        } else {
            // On failure bindInfo keeps its previous value, so whatever list or prompt was shown
            // stays on screen.
            if (!TextUtils.isEmpty(msg)) {
                ToastUtils.showToast(this, msg);
            } else {
                ToastUtils.showToast(this, "商户信息获取失败");
            }
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Every presenter is still passed to super; only the pay-way presenter is kept here for
        // typed calls.
        if (presenter instanceof IOnlinePayWayPresenter) {
            this.presenter = (IOnlinePayWayPresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (ListView) findViewById(R.id.content_lv);
        createMerchantLayout = (LinearLayout) findViewById(R.id.create_merchant_ll);
        createMerchantTv = (TextView) findViewById(R.id.create_merchant_tv);
    }

    @Override
    protected String getPageId() {
        return "在线支付列表";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("结算");

        //添加数据
        payWays = new ArrayList<>();

        PayWayItem wepay = new PayWayItem();
        wepay.iconRes = R.drawable.icon_online_pay_way_wepay;
        wepay.title = "微信支付通道";
        wepay.subtitle = "由微信提供结算服务";
        wepay.name = wechatName;
        // Status -2 falls into getView's last branch, so the button shows a disabled 查询中 until
        // showBindInfo supplies a real status.
        wepay.status = -2;
        payWays.add(wepay);

        PayWayItem alipay = new PayWayItem();
        alipay.iconRes = R.drawable.icon_online_pay_way_alipay;
        alipay.title = "支付宝支付通道";
        alipay.subtitle = "由支付宝提供结算服务";
        alipay.name = alipayName;
        alipay.status = -2;
        payWays.add(alipay);

        // This row never receives a server status; a tap on it always ends in the not-supported
        // toast.
        PayWayItem bankCard = new PayWayItem();
        bankCard.iconRes = R.drawable.icon_online_pay_way_unionpay;
        bankCard.title = "银联支付通道";
        bankCard.subtitle = "由银联提供结算服务";
        bankCard.name = unionpayName;
        bankCard.status = 3; //默认显示开通
        payWays.add(bankCard);

        // The adapter holds the same payWays list, so later status changes in place only need
        // notifyDataSetChanged.
        adapter = new PayWayAdapter(mContext, payWays);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (R.id.create_merchant_tv == viewId) { //创建商户

            // A tap before the first successful bind-info callback only shows a toast.
            if (bindInfo == null) {
                ToastUtils.showToast(this, "未获取到商户注册信息");
                return;
            }

            // Creation passes type 1 with a status of 0; the channel rows pass 2 for WeChat and 3
            // for Alipay together with their own status.
            String url = presenter.getBindUrl(1, bindInfo.bindId, 0);
            WebViewActivity.start(this, url, "", true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and so before any of the widget setup below.
        PresenterBinder.createPresenters(this, IOnlinePayWayPresenter.class);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_pay_way);

        // The order matters: initWidget needs listView from findWidget, and setListener needs the
        // adapter and createMerchantTv created by the two earlier steps.
        findWidget();

        initWidget();

        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_change_merchant, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The edit item is only visible once the merchant exists.
        if (item.getItemId() == R.id.menu_item_edit) {
            //显示联系客服dialog
            showContactDialog();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Hidden while bindInfo is null or merchantStatus is anything but 0.
        menu.findItem(R.id.menu_item_edit).setVisible(bindInfo != null && bindInfo.merchantStatus == 0);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the bind info is requested again each time the screen comes
        // back, such as after WebViewActivity closes.
        presenter.getMsBindInfo();
    }

    @Override
    protected void setListener() {
        super.setListener();

        createMerchantTv.setOnClickListener(this);

        adapter.setItemClickListener(new PayWayAdapter.ItemClickListener() {
            @Override
            public void onClick(PayWayItem item, View view) {
                String url;
                // A status of 0, shown as 变更, opens the contact dialog instead of a URL; any other
                // status goes to getBindUrl with type 2 for WeChat or 3 for Alipay.
                if (wechatName.equals(item.name)) { //微信支付通道
                    // These buttons stay disabled while the row status is the -2 from initWidget,
                    // and showBindInfo sets bindInfo before it changes that status.
                    if (bindInfo.weChatPayStatus == 0) {
                        showContactDialog();
                        return;
                    }

                    url = presenter.getBindUrl(2, bindInfo.bindId, bindInfo.weChatPayStatus);
                } else if (alipayName.equals(item.name)) { //支付宝支付通道
                    if (bindInfo.aliPayStatus == 0) {
                        showContactDialog();
                        return;
                    }

                    url = presenter.getBindUrl(3, bindInfo.bindId, bindInfo.aliPayStatus);
                } else {
                    // Reached by the UnionPay row, whose name matches neither key.
                    ToastUtils.showToast(mContext, "尚未支持,敬请期待");
                    return;
                }

                // An empty URL from the presenter is ignored with no feedback.
                if (!TextUtils.isEmpty(url)) {
                    WebViewActivity.start(OnlinePayWayListActivity.this, url, "", true);
                }

            }
        });
    }

    /**
     * Shared by the menu edit item and by taps on rows with status 0; the dialog has a single 确定
     * button with a null listener.
     */
    private void showContactDialog() {
        DialogUtils.showMessageWithButtonAndListener(mContext, "", "如需变更信息，请联系微信客服“example_service”。",
                "确定", null).show();
    }

    /**
     * Mutable row holder; showBindInfo changes status in place and getView reads it on the next
     * redraw.
     */
    private static class PayWayItem {
        @DrawableRes
        int iconRes;
        String title;
        String subtitle;
        String name;
        @IntRange(from = -2, to = 3)
        int status; //通道状态，决定按钮的显示
    }

    /**
     * Renders the rows and forwards button clicks to the listener set by setItemClickListener. Clicks are
     * dropped while no listener is set.
     */
    private static class PayWayAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<PayWayItem> items;
        private int blueColor, orangeColor, grayColor;

        /**
         * One shared instance set on every row button; getView removes it again in the disabled
         * state.
         */
        private ButtonTouchListener touchListener;

        private ItemClickListener listener;

        public void setItemClickListener(ItemClickListener listener) {
            this.listener = listener;
        }

        private static class ViewHolder {
            ImageView icon;
            TextView title;
            TextView subtitle;
            Button button;
        }

        public PayWayAdapter(Context context, List<PayWayItem> items) {
            this.inflater = LayoutInflater.from(context);
            this.items = items;

            touchListener = new ButtonTouchListener();
            // Colours are resolved once here instead of on each getView call.
            blueColor = context.getResources().getColor(R.color.font_blue);
            orangeColor = context.getResources().getColor(R.color.font_orange);
            grayColor = context.getResources().getColor(R.color.font_gray);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as IDs because the list keeps a fixed order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a ViewHolder tag
            // only when convertView is null.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_online_pay_way, parent, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.item_online_pay_way_icon_iv);
                holder.title = (TextView) convertView.findViewById(R.id.item_online_pay_way_title_tv);
                holder.subtitle = (TextView) convertView.findViewById(R.id.item_online_pay_way_sub_title_tv);
                holder.button = (Button) convertView.findViewById(R.id.item_online_pay_way_right_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Re-attached on every bind because a recycled button may have had it removed in the
            // 查询中 branch below.
            holder.button.setOnTouchListener(touchListener);

            final PayWayItem item = (PayWayItem) getItem(position);
            holder.icon.setImageResource(item.iconRes);
            holder.title.setText(item.title);
            holder.subtitle.setText(item.subtitle);

            // Statuses 1 and 3 render identically as an orange 开通; the last branch catches -2 and
            // any other unlisted value.
            if (item.status == 1) { //开通
                holder.button.setText("开通");
                holder.button.setTextColor(orangeColor);
                holder.button.setBackgroundResource(R.drawable.btn_online_pay_way_orange);
                holder.button.setEnabled(true);
            } else if (item.status == 2) { //审核中
                holder.button.setText("审核中");
                holder.button.setTextColor(orangeColor);
                holder.button.setBackgroundResource(R.drawable.btn_online_pay_way_orange);
                holder.button.setEnabled(true);
            } else if (item.status == -1) { //已拒绝
                holder.button.setText("已拒绝");
                holder.button.setTextColor(grayColor);
                holder.button.setBackgroundResource(R.drawable.btn_online_pay_way_gray);
                holder.button.setEnabled(true);
            } else if (item.status == 3) { //开通
                holder.button.setText("开通");
                holder.button.setTextColor(orangeColor);
                holder.button.setBackgroundResource(R.drawable.btn_online_pay_way_orange);
                holder.button.setEnabled(true);
            } else if (item.status == 0) { //变更
                holder.button.setText("变更");
                holder.button.setTextColor(blueColor);
                holder.button.setBackgroundResource(R.drawable.btn_online_pay_way_blue);
                holder.button.setEnabled(true);
            } else { //查询中，不可点击
                holder.button.setText("查询中");
                holder.button.setTextColor(grayColor);
                holder.button.setBackgroundResource(R.drawable.btn_online_pay_way_gray);
                holder.button.setOnTouchListener(null);
                holder.button.setEnabled(false);
            }

            // A new listener per bind captures this position's item, so a recycled button never
            // reports the row it showed before.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(item, v);
                    }
                }
            });
            return convertView;
        }

        /**
         * Implemented by the activity in setListener; receives the tapped row's item and its
         * button.
         */
        public interface ItemClickListener {
            void onClick(PayWayItem item, View v);
        }
    }
}
