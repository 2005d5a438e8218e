/*
 * Shows a panel of payment ways and reports the user's choice to a PayWayListener as an integer
 * code: 100 cash, 200 WeChat, 300 UnionPay card, 400 stored-value card, 500 credit, 600 Alipay.
 * newInstance stores the manifest type and edit flag as arguments, and onActivityCreated reads
 * them, attaches click listeners, then lets setupPayWays disable options based on those two
 * values. WeChat and Alipay clicks are gated by bindInfoLoaded, wxEnabled and aliEnabled;
 * setupPayWays sets these flags directly or starts a presenter query whose answer arrives in
 * showBindInfo. Once the view exists, a host can still toggle options, the description, the shadow
 * and the close and back buttons.
 */
package com.melvaren.app.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.pay.OnlinePayWayView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.pay.IOnlinePayWayPresenter;
import com.melvaren.app.ui.resource.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.MMRPayBindInfo;

/**
 * 选择交易方式页面.
 */
public class ChoosePaymentWayFragment extends BaseFragment implements View.OnClickListener, OnlinePayWayView {

    /** 回调接口 */
    public interface PayWayListener {
        /**
         * 消失时调用
         */
        void onPayWayDismissed ();

        /**
         * 选择了某种支付方式
         * @param payWay 支付方式
         */
        void onPayWaySelected(int payWay);
    }

    /**
     * Delegates with isEditManifest false, so the edit-entry rule in setupPayWays that disables
     * every option but cash does not apply.
     */
    public static ChoosePaymentWayFragment newInstance(int manifestType) {
        return newInstance(manifestType, false);
    }

    /**
     * onActivityCreated reads both values back under these exact keys, so a key renamed here must
     * also be renamed there.
     */
    public static ChoosePaymentWayFragment newInstance(int manifestType, boolean isEditManifest) {
        ChoosePaymentWayFragment fragment = new ChoosePaymentWayFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("extra.manifestType", manifestType);
        arguments.putBoolean("extra.isEditManifest", isEditManifest);
        fragment.setArguments(arguments);
        return fragment;
    }

    /** 返回按钮 */
    private ImageButton backButton;
    /** 现金支付方式布局 */
    private LinearLayout cashLayout;
    /** 微信支付方式布局 */
    private LinearLayout wxLayout;
    /** 微信图标 */
    private ImageView wxIcon;
    /** 银联刷卡布局 */
    private LinearLayout unionpayLayout;
    /** 银联刷卡图标 */
    private ImageView unionpayIcon;
    /** 赊销布局 */
    private LinearLayout creditLayout;
    /** 赊销或赊购图标 */
    private ImageView creditIcon;
    /** 储值卡布局 */
    private LinearLayout storedValueCardLayout;
    /** 储值卡图标 */
    private ImageView storedValueCardIcon;
    /** 支付宝支付布局 */
    private LinearLayout aliLayout;
    /** 支付宝支付图标 */
    private ImageView aliIcon;
    /** 描述文字 */
    private TextView descTv;
    /** 阴影 */
    private View shadowView;
    /** 关闭按钮 */
    private View closeButton;

    /** 赊购、赊销 */
    private TextView creditTitleTv;

    /** 支付方式回调 */
    private PayWayListener payWayListener;
    /** 呼出该界面的类型 */
    private int manifestType = 0;
    /** 是否是编辑单据入口 */
    private boolean isEditManifest;

    /** 支付方式Presenter */
    private IOnlinePayWayPresenter payWayPresenter;
    /** 是否开启了微信支付 */
    private boolean wxEnabled;
    /** 是否开启了支付宝支付 */
    private boolean aliEnabled;
    /** 是否已经查询到开通状态 */
    private boolean bindInfoLoaded;

    /**
     * Presenters are created before super.onAttach; payWayPresenter is set only when addPresenter
     * receives an IOnlinePayWayPresenter, and setupPayWays calls it for the branch that queries
     * bind info.
     */
    @Override
    public void onAttach(Context context) {
        PresenterBinder.createPresenters(this, IOnlinePayWayPresenter.class);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, so the container attaches it. Every widget
        // field is bound here, so setters such as setDescription, setPayWayEnabled and
        // setShadowVisibility need onCreateView to have run first, or they hit null fields.
        View contentView = inflater.inflate(R.layout.activity_choose_payment_way, container, false);
        backButton = (ImageButton) contentView.findViewById(R.id.pay_way_back_btn);
        cashLayout = (LinearLayout) contentView.findViewById(R.id.pay_way_cash_ly);
        wxLayout = (LinearLayout) contentView.findViewById(R.id.pay_way_wx_ly);
        wxIcon = (ImageView) contentView.findViewById(R.id.pay_way_wx_iv);
        unionpayLayout = (LinearLayout) contentView.findViewById(R.id.pay_way_unionpay_ly);
        unionpayIcon = (ImageView) contentView.findViewById(R.id.pay_way_unionpay_iv);
        creditLayout = (LinearLayout) contentView.findViewById(R.id.pay_way_credit_ly);
        creditIcon = (ImageView) contentView.findViewById(R.id.pay_way_credit_iv);
        creditTitleTv = (TextView) contentView.findViewById(R.id.pay_way_credit_title_tv);
        storedValueCardLayout = (LinearLayout) contentView.findViewById(R.id.pay_way_storedvaluecard_ly);
        storedValueCardIcon = (ImageView) contentView.findViewById(R.id.pay_way_storedvaluecard_iv);
        aliLayout = (LinearLayout) contentView.findViewById(R.id.pay_way_ali_ly);
        aliIcon = (ImageView) contentView.findViewById(R.id.pay_way_ali_iv);
        descTv = (TextView) contentView.findViewById(R.id.pay_way_desc_tv);
        shadowView = contentView.findViewById(R.id.pay_way_shadow);
        closeButton = contentView.findViewById(R.id.pay_way_close_btn);
        return contentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Arguments are expected to be non-null, which holds when the fragment was created through
        // newInstance.
        Bundle arguments = getArguments();
        manifestType = arguments.getInt("extra.manifestType");
        isEditManifest = arguments.getBoolean("extra.isEditManifest");

        // The order matters. setClickListeners attaches this listener to the option rows, and
        // setupPayWays then removes it from rows it disables through setPayWayEnabled. Reversing
        // the two calls would make disabled rows clickable again.
        setClickListeners();
        setupPayWays();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();

        // The back button, shadow and close button all just report a dismissal, and the host
        // decides what happens (DebtSettlementActivity hides the panel container).
        if (viewID == R.id.pay_way_back_btn || viewID == R.id.pay_way_shadow || viewID == R.id.pay_way_close_btn) {
            if (payWayListener != null) {
                payWayListener.onPayWayDismissed();
            }
        }

                //支付方式选择
        else if (viewID == R.id.pay_way_cash_ly) {
            // Each selection is forwarded only when a listener is set; with none, the click has no
            // effect.
            if (payWayListener != null) {
                payWayListener.onPayWaySelected(100);
            }
        } else if (viewID == R.id.pay_way_wx_ly) {
            // A WeChat click has three outcomes. If the bind status is not known, because the
            // query is pending or failed, a toast is shown. If it is known and enabled, code 200
            // is reported. Otherwise a dialog tells the user where to open the account, worded for
            // the isCloudPosFlavor build or for other builds.
            if (!bindInfoLoaded) {
                ToastUtils.show(activity, "未查询到微信支付开通状态");
            } else if (wxEnabled) {
                if (payWayListener != null) {
                    payWayListener.onPayWaySelected(200);
                }
            } else if (BuildFlavorConfig.isCloudPosFlavor()) {
                DialogUtils.showMessage(activity, "温馨提示", "你尚未开通微信支付，请通过手机app设置页面->更多->结算入口开通账户");
            } else {
                DialogUtils.showMessage(activity, "温馨提示", "你尚未开通微信支付，请前往设置页面->更多->结算入口开通账户");
            }
        } else if (viewID == R.id.pay_way_unionpay_ly) {
            // UnionPay, credit and stored-value selections are reported without any bind-status
            // check.
            if (payWayListener != null) {
                payWayListener.onPayWaySelected(300);
            }
        }else if (viewID == R.id.pay_way_credit_ly) {
            if (payWayListener != null) {
                payWayListener.onPayWaySelected(500);
            }
        }else if (viewID == R.id.pay_way_storedvaluecard_ly) {
            if (payWayListener != null) {
                payWayListener.onPayWaySelected(400);
            }
        }else if (viewID == R.id.pay_way_ali_ly) {
            // The same three-way gate applies to Alipay, using aliEnabled and reporting code 600.
            if (!bindInfoLoaded) {
                ToastUtils.show(activity, "未查询到支付宝支付开通状态");
            } else if (aliEnabled) {
                if (payWayListener != null) {
                    payWayListener.onPayWaySelected(600);
                }
            } else if (BuildFlavorConfig.isCloudPosFlavor()) {
                DialogUtils.showMessage(activity, "温馨提示", "你尚未开通支付宝支付，请通过手机app设置页面->更多->结算入口开通账户");
            } else {
                DialogUtils.showMessage(activity, "温馨提示", "你尚未开通支付宝支付，请前往设置页面->更多->结算入口开通账户");
            }
        }
    }

    /**
     * 设置支付方式.
     */
    private void setupPayWays() {
        // One touch listener is shared by these six views. The stored-value row, shadow and close
        // button get no touch listener here.
        ButtonTouchListener touchListener = new ButtonTouchListener();
        backButton.setOnTouchListener(touchListener);
        cashLayout.setOnTouchListener(touchListener);
        wxLayout.setOnTouchListener(touchListener);
        aliLayout.setOnTouchListener(touchListener);
        creditLayout.setOnTouchListener(touchListener);
        unionpayLayout.setOnTouchListener(touchListener);

        // Manifest types 0 and 5 title the credit row as a credit purchase, empty the stored-value
        // and UnionPay rows, and disable Alipay, WeChat and the stored-value option. These types
        // make no bind-info query, so the WeChat and Alipay flags stay false.
        if (manifestType == 0 ||
                manifestType == 5) {
            creditTitleTv.setText("赊购");
            // removeAllViews removes the rows' children, including storedValueCardIcon and
            // unionpayIcon. A later setPayWayEnabled for 300 or 400 still changes those detached
            // icons and the row listeners.
            storedValueCardLayout.removeAllViews();
            unionpayLayout.removeAllViews();
            setPayWayEnabled(600, false);
            setPayWayEnabled(200, false);
            setPayWayEnabled(400, false);
        } else if (manifestType != 18) {
            creditTitleTv.setText("赊销");
            if (BuildFlavorConfig.isNewlandFlavor()) {
                setPayWayEnabled(300, true);
                wxEnabled = true;
                aliEnabled = true;
                bindInfoLoaded = true;
            } else {
                wxEnabled = false;
                aliEnabled = false;
                bindInfoLoaded = false;
                payWayPresenter.getMsBindInfo();
            }
        } else {
            // For type 18, cash and UnionPay remain clickable and the back button is hidden.
            setPayWayEnabled(500, false);
            setPayWayEnabled(200, false);
            setPayWayEnabled(600, false);
            setPayWayEnabled(400, false);
            backButton.setVisibility(View.GONE);
        }

        // The edit entry runs after every branch and overrides it, leaving cash as the only
        // clickable option. showBindInfo only changes flags, so an answer that arrives later
        // cannot re-enable these rows.
        if (isEditManifest) {
            setPayWayEnabled(600, false);
            setPayWayEnabled(200, false);
            setPayWayEnabled(300, false);
            setPayWayEnabled(500, false);
            setPayWayEnabled(400, false);
        }
    }

    /**
     * 设置回调接口.
     */
    public void setPayWayListener(PayWayListener payWayListener) {
        // onClick reads this field on each click, so the listener can be set or replaced at any
        // time; while it is null, selections and dismissals have no effect.
        this.payWayListener = payWayListener;
    }

    /**
     * 设置描述.
     */
    public void setDescription(String description) {
        // Requires onCreateView to have run, since descTv is bound there.
        descTv.setText(description);
    }

    @Override
    public void showBindInfo(boolean success, String errMsg, MMRPayBindInfo bindInfo) {
        // On success, a status of 0 counts as opened for each channel. For example,
        // weChatPayStatus 0 with aliPayStatus 1 lets WeChat through and shows the not-opened
        // dialog for Alipay. On failure both channels fall back to the toast, because onClick
        // checks bindInfoLoaded before the channel flags. Icons and listeners are not touched
        // here.
        if (success) {
            wxEnabled = bindInfo.weChatPayStatus == 0;
            aliEnabled = bindInfo.aliPayStatus == 0;
            bindInfoLoaded = true;
        } else {
            bindInfoLoaded = false;
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Keeps a typed reference to the pay-way presenter; other presenters are only passed to
        // super.
        if (presenter instanceof IOnlinePayWayPresenter) {
            payWayPresenter = (IOnlinePayWayPresenter) presenter;
        }
    }

    @Override
    public String getPageId() {
        return "结账-选择支付方式";
    }

    /**
     * 设置阴影显示/隐藏.
     */
    public void setShadowVisibility(int visibility) {
        // Takes a View visibility constant such as View.VISIBLE or View.GONE.
        shadowView.setVisibility(visibility);
    }

    /**
     * 设置支付方式显示，可点击/不可点击
     * @param payWay 支付方式
     * @param enabled true:显示、可点击 false:显示、不可点击
     */
    public void setPayWayEnabled(int payWay, boolean enabled) {
        // Enabling a row attaches a new touch listener, this click listener and the normal icon.
        // Disabling removes both listeners and shows the _disable icon, so the row stays visible
        // but does not respond. Codes without a case, such as cash (100), fall through the switch
        // unchanged, so cash cannot be disabled here.
        ButtonTouchListener touchListener = new ButtonTouchListener();

        switch (payWay) {
            // 赊销
            case 500: {
                if (enabled) {
                    creditLayout.setOnTouchListener(touchListener);
                    creditLayout.setOnClickListener(this);
                    creditIcon.setImageResource(R.mipmap.pay_way_credit);
                } else {
                    creditLayout.setOnTouchListener(null);
                    creditLayout.setOnClickListener(null);
                    creditIcon.setImageResource(R.mipmap.pay_way_credit_disable);
                }
                break;
            }

            // 微信
            case 200: {
                if (enabled) {
                    wxLayout.setOnTouchListener(touchListener);
                    wxLayout.setOnClickListener(this);
                    wxIcon.setImageResource(R.mipmap.pay_way_wx);
                } else {
                    wxLayout.setOnTouchListener(null);
                    wxLayout.setOnClickListener(null);
                    wxIcon.setImageResource(R.mipmap.pay_way_wx_disable);
                }
                break;
            }

            // 银联刷卡
            case 300:{
                if (enabled){
                    unionpayLayout.setOnTouchListener(touchListener);
                    unionpayLayout.setOnClickListener(this);
                    unionpayIcon.setImageResource(R.mipmap.pay_way_unionpay);
                }else {
                    unionpayLayout.setOnTouchListener(null);
                    unionpayLayout.setOnClickListener(null);
                    unionpayIcon.setImageResource(R.mipmap.pay_way_unionpay_disable);
                }
                break;
            }

            // 储值卡
            case 400:{
                if (enabled){
                    storedValueCardLayout.setOnTouchListener(touchListener);
                    storedValueCardLayout.setOnClickListener(this);
                    storedValueCardIcon.setImageResource(R.mipmap.pay_way_storedvaluecard);
                }else {
                    storedValueCardLayout.setOnTouchListener(null);
                    storedValueCardLayout.setOnClickListener(null);
                    storedValueCardIcon.setImageResource(R.mipmap.pay_way_storedvaluecard_disable);
                }
                break;
            }

            // 支付宝
            case 600: {
                if (enabled) {
                    aliLayout.setOnTouchListener(touchListener);
                    aliLayout.setOnClickListener(this);
                    aliIcon.setImageResource(R.mipmap.pay_way_ali);
                } else {
                    aliLayout.setOnTouchListener(null);
                    aliLayout.setOnClickListener(null);
                    aliIcon.setImageResource(R.mipmap.pay_way_ali_disable);
                }
                break;
            }
        }
    }

    /**
     * 禁用微信和支付宝支付.
     */
    public void disableOnlinePayWays() {
        // Because the click listeners are removed, onClick's bind-status checks never run for
        // these two rows, whatever showBindInfo reports.
        setPayWayEnabled(200, false);
        setPayWayEnabled(600, false);
    }

    /**
     * 设置点击监听.
     */
    protected void setClickListeners() {
        // storedValueCardLayout is not wired here, so it responds to clicks only after
        // setPayWayEnabled(400, true).
        backButton.setOnClickListener(this);
        shadowView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        cashLayout.setOnClickListener(this);
        wxLayout.setOnClickListener(this);
        aliLayout.setOnClickListener(this);
        creditLayout.setOnClickListener(this);
        unionpayLayout.setOnClickListener(this);
    }

    /**
     * 设置关闭按钮显示/隐藏.
     */
    public void setCloseVisibility(int visibility) {
        closeButton.setVisibility(visibility);
    }

    /**
     * 设置重选按钮显示/隐藏.
     */
    public void setBackVisibility(int visibility) {
        // Can override the hidden back button that setupPayWays sets for manifest type 18.
        backButton.setVisibility(visibility);
    }
}
