/*
 * Filter panel with date and time ranges, an amount range, payment methods and credit states,
 * shown as a popup that slides down under an anchor. The date and time texts are not edited here:
 * taps on them go to OnScreenChooseListener, and the caller writes the results back through
 * setDateRange and setTimeRange. Every click goes through onClick, which hides the keyboard and
 * keeps the "all" checkboxes in step with their groups. On confirm it slices the range texts back
 * into strings, turns the checkboxes into bit flags and passes everything to
 * OnScreenConfirmListener before dismissing. The constructor runs initViews, initPopup and
 * bindListeners in that order because each step uses views or the window that the one before
 * created.
 */
package com.melvaren.app.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.ui.res.R;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.common.strings.KeyboardUtils;

import java.util.Date;

/**
 * 单据筛选窗体。
 *
 */
public class ManifestScreenPopup implements View.OnClickListener {


    private Context context;
    private PopupWindow popupWindow;
    private final View contentView;

    private OnScreenChooseListener listener;
    private OnScreenConfirmListener confirmListener;

    private TextView dateView;
    private TextView timeView;

    private TextView amountTitleView;
    private LinearLayout amountLayout;
    private EditText amountBeginEdit;
    private EditText amountEndEdit;

    private TextView payWayTitleView;
    private FlowLayout payWayLayout;

    private CheckBox allPayWayBox;
    private CheckBox cashPayWayBox;
    private CheckBox creditPayWayBox;
    private CheckBox weixinPayWayBox;
    private CheckBox aliPayWayBox;

    private TextView creditTitleView;
    private FlowLayout creditStateLayout;

    private CheckBox allCreditStateBox;
    private CheckBox notReceiveCreditBox;
    private CheckBox hasReceiveCreditBox;
    private CheckBox notPayCreditBox;
    private CheckBox hasPayCreditBox;

    private TextView resetView;
    private TextView confirmView;


    /**
     * Height of the laid-out content, recorded once by the global layout listener; stays 0 until
     * the first layout, which is what animateIn checks.
     */
    private int contentHeight;


    /**
     * 构造单据筛选窗体。
     *
     * @param context         上下文。
     * @param listener        日期时间选择回调接口。
     * @param confirmListener 确定按钮点击回调接口。
     */
    public ManifestScreenPopup(Context context,
                               @NonNull OnScreenChooseListener listener, @NonNull OnScreenConfirmListener confirmListener) {
        // Both listeners are called with no null checks in onClick, so the @NonNull contract must
        // hold.
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(this.context);
        contentView = inflater.inflate(R.layout.widget_manifest_screen, null);
        this.listener = listener;
        this.confirmListener = confirmListener;

        initViews();
        initPopup();
        bindListeners();
    }

    /**
     * 获取选中的支付方式的数字标记。
     * 显性标记：
     * 2 表示现金
     * 4 表示赊账
     * 8 表示微信支付
     * 16 表示支付宝支付
     * <p>
     * 隐性标记：
     * 1
     *
     * @return 选中的支付方式的数字标记。
     */
    private int getPayWayFlags() {
        // Example: cash and weixin checked gives 2 | 8 = 10; all four single boxes without "all"
        // gives 30, while "all" checked returns 31, which also sets bit 1.
        int flags = 0;
        if (allPayWayBox.isChecked()) {
            flags = 31;
        } else {
            if (cashPayWayBox.isChecked()) {
                flags = flags | 2;
            }

            if (creditPayWayBox.isChecked()) {
                flags = flags | 4;
            }

            if (weixinPayWayBox.isChecked()) {
                flags = flags | 8;
            }

            if (aliPayWayBox.isChecked()) {
                flags = flags | 16;
            }
        }

        // Nothing checked means no filter: all five boxes are checked again on screen and 1 is
        // returned instead of 0, so this getter changes the UI.
        if (flags == 0) {
            allPayWayBox.setChecked(true);
            cashPayWayBox.setChecked(true);
            creditPayWayBox.setChecked(true);
            weixinPayWayBox.setChecked(true);
            aliPayWayBox.setChecked(true);

            flags = 1;
        }
        return flags;
    }

    /**
     * 获取选中的赊账状态的数字标记。
     * 显性标记：
     * 2 表示未收款
     * 8 表示未付款
     * <p>
     * 隐性标记：
     * 1
     *
     * @return 选中的赊账状态的数字标记。
     */
    private int getCreditStateFlags() {
        // Only notReceive (2) and notPay (8) add bits; the hasReceive and hasPay boxes are not
        // read here. Both checked gives 10, and "all" gives 31.
        int flag = 0;

        if (allCreditStateBox.isChecked()) {
            flag = 31;
        } else {
            if (notReceiveCreditBox.isChecked()) {
                flag = flag | 2;
            }

            if (notPayCreditBox.isChecked()) {
                flag = flag | 8;
            }
        }

        // Same empty-selection rule as for pay ways: the three boxes read here are checked again
        // and 1 is returned.
        if (flag == 0) {
            allCreditStateBox.setChecked(true);
            notReceiveCreditBox.setChecked(true);
            notPayCreditBox.setChecked(true);

            flag = 1;
        }
        return flag;
    }

    /**
     * 清空金额输入框。
     */
    private void clearAmountInputs() {
        amountBeginEdit.setText("");
        amountEndEdit.setText("");
    }

    /**
     * 选中所有赊账状态。
     */
    private void selectAllCreditStates() {
        // Checks all five credit boxes, including the two that getCreditStateFlags does not read.
        allCreditStateBox.setChecked(true);
        notReceiveCreditBox.setChecked(true);
        hasReceiveCreditBox.setChecked(true);
        notPayCreditBox.setChecked(true);
        hasPayCreditBox.setChecked(true);
    }

    /**
     * 选中所有支付方式。
     */
    private void selectAllPayWays() {
        allPayWayBox.setChecked(true);
        cashPayWayBox.setChecked(true);
        creditPayWayBox.setChecked(true);
        weixinPayWayBox.setChecked(true);
        aliPayWayBox.setChecked(true);
    }

    private void bindListeners() {
        dateView.setOnClickListener(this);
        timeView.setOnClickListener(this);
        resetView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        allPayWayBox.setOnClickListener(this);
        cashPayWayBox.setOnClickListener(this);
        creditPayWayBox.setOnClickListener(this);
        weixinPayWayBox.setOnClickListener(this);
        aliPayWayBox.setOnClickListener(this);

        allCreditStateBox.setOnClickListener(this);
        notReceiveCreditBox.setOnClickListener(this);
        hasReceiveCreditBox.setOnClickListener(this);
        notPayCreditBox.setOnClickListener(this);
        hasPayCreditBox.setOnClickListener(this);

        // Fires on the first layout after the popup is shown, reads the real height, removes
        // itself so it runs only once, and starts the slide-in that show could not run while the
        // height was still 0.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //当布局的状态或控件的可见性发生改变回调的接口
                contentHeight = contentView.getHeight();  //获取当前根布局的高度

                ViewTreeObserver observer = contentView.getViewTreeObserver();
                observer.removeGlobalOnLayoutListener(this);

                animateIn();
            }
        });
    }

    private void initPopup() {
        // Full width and content height; outside-touchable and focusable, with a background
        // drawable set, which PopupWindow uses to close on outside touches and the back key.
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        ColorDrawable colorDrawable = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(colorDrawable);
    }

    private void initViews() {
        dateView = (TextView) contentView.findViewById(R.id.date_choose_tv);
        timeView = (TextView) contentView.findViewById(R.id.time_choose_tv);

        amountTitleView = (TextView) contentView.findViewById(R.id.amount_title_tv);
        amountLayout = (LinearLayout) contentView.findViewById(R.id.amount_ll);
        amountBeginEdit = (EditText) contentView.findViewById(R.id.amount_begin_et);
        amountEndEdit = (EditText) contentView.findViewById(R.id.amount_end_et);

        payWayTitleView = (TextView) contentView.findViewById(R.id.pay_way_title_tv);
        payWayLayout = (FlowLayout) contentView.findViewById(R.id.pay_way_fl);

        allPayWayBox = (CheckBox) contentView.findViewById(R.id.all_pay_way_cb);
        cashPayWayBox = (CheckBox) contentView.findViewById(R.id.cash_pay_way_cb);
        creditPayWayBox = (CheckBox) contentView.findViewById(R.id.credit_pay_way_cb);
        weixinPayWayBox = (CheckBox) contentView.findViewById(R.id.wei_xin_pay_way_cb);
        aliPayWayBox = (CheckBox) contentView.findViewById(R.id.ali_pay_way_cb);


        creditTitleView = (TextView) contentView.findViewById(R.id.credit_title_tv);
        creditStateLayout = (FlowLayout) contentView.findViewById(R.id.credit_state_fl);

        allCreditStateBox = (CheckBox) contentView.findViewById(R.id.all_credit_state_cb);
        notReceiveCreditBox = (CheckBox) contentView.findViewById(R.id.not_receive_credit_state_cb);
        hasReceiveCreditBox = (CheckBox) contentView.findViewById(R.id.has_receive_credit_state_cb);
        notPayCreditBox = (CheckBox) contentView.findViewById(R.id.not_pay_credit_state_cb);
        hasPayCreditBox = (CheckBox) contentView.findViewById(R.id.has_pay_credit_state_cb);

        resetView = (TextView) contentView.findViewById(R.id.reset_tv);
        confirmView = (TextView) contentView.findViewById(R.id.confirm_tv);
    }

    /**
     * Animates the content's y from -contentHeight to 0 over 150 ms, so the panel starts one full
     * height above its final place; skipped while the height is still unknown.
     */
    private void animateIn() {
        if (contentHeight != 0) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(contentView, "y", -contentHeight, 0);
            objectAnimator.setDuration(150);
            objectAnimator.start();
        }
    }

    /**
     * 设置时间范围。
     *
     * @param beginTime 开始时间。
     * @param endTime   结束时间。
     */
    public void setTimeRange(int beginTime, int endTime) {
        // Each argument is divided by 1000 before formatting, e.g. 3600000 becomes 3600; the two
        // results are joined by "至", which getBeginTime and getEndTime later split at fixed
        // offsets.
        String formatBeginTime = DateUtils.formatHourMinute(beginTime / 1000);
        String formatEndTime = DateUtils.formatHourMinute(endTime / 1000);
        timeView.setText(formatBeginTime.concat("至").concat(formatEndTime));
    }

    /**
     * 设置日期范围。
     *
     * @param beginDate 开始日期。
     * @param endDate   结束日期。
     */
    public void setDateRange(long beginDate, long endDate) {
        // Zero or negative values are replaced by the current time, so an unset end shows today.
        if (beginDate <= 0) {
            beginDate = System.currentTimeMillis();
        }

        if (endDate <= 0) {
            endDate = System.currentTimeMillis();
        }

        String formatBeginDate = DateUtils.formatDate(new Date(beginDate));
        String formatEndDate = DateUtils.formatDate(new Date(endDate));
        // getBeginDate and getEndDate read this text back by position, so the format made here and
        // the substring offsets there must stay in step.
        dateView.setText(formatBeginDate.concat("至").concat(formatEndDate));
    }

    public void show(View view) {
        // On the first show contentHeight is still 0 and this does nothing; the layout listener
        // starts the animation instead, and later shows use the stored height.
        animateIn();
        popupWindow.showAsDropDown(view);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
        popupWindow.setOnDismissListener(onDismissListener);
    }

    /**
     * 设置金额是否可见
     *
     * @param visible 是否可见
     */
    public void setAmountVisible(boolean visible) {
        if (visible) {
            amountTitleView.setVisibility(View.VISIBLE);
            amountLayout.setVisibility(View.VISIBLE);
        } else {
            amountTitleView.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        }
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * 设置支付方式是否可见
     *
     * @param visible 是否可见
     */
    public void setPayWayVisible(boolean visible) {
        if (visible) {
            payWayTitleView.setVisibility(View.VISIBLE);
            payWayLayout.setVisibility(View.VISIBLE);
        } else {
            payWayTitleView.setVisibility(View.GONE);
            payWayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 重置所有选项。
     */
    public void reset() {
        // Empty range texts make the four range getters return empty strings on confirm.
        dateView.setText("");
        timeView.setText("");

        clearAmountInputs();
        selectAllPayWays();
        selectAllCreditStates();
    }

    /**
     * 设置应收应付是否可见
     *
     * @param visible 是否可见
     */
    public void setCreditStateVisible(boolean visible) {
        if (visible) {
            creditTitleView.setVisibility(View.VISIBLE);
            creditStateLayout.setVisibility(View.VISIBLE);
        } else {
            creditTitleView.setVisibility(View.GONE);
            creditStateLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 获取开始日期。
     */
    private String getBeginDate() {
        // Takes the first ten characters, which assumes a ten-character begin date followed by
        // "至"; text shorter than ten characters throws StringIndexOutOfBoundsException.
        String dateString = dateView.getText().toString().trim();
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        String beginDateString = dateString.substring(0, 10);

        return beginDateString;
    }

    /**
     * 获取结束日期。
     */
    private String getEndDate() {
        String dateString = dateView.getText().toString().trim();
        if (TextUtils.isEmpty(dateString)) {
            return "";
        }
        // Index 10 holds the "至" separator and 11 to 20 the end date, so the text must be at least
        // 21 characters, two ten-character dates around the separator.
        String endDateString = dateString.substring(11, 21);

        return endDateString;
    }

    /**
     * 获取开始时间。
     */
    private String getBeginTime() {
        String timeString = timeView.getText().toString().trim();
        if (TextUtils.isEmpty(timeString)) {
            return "";
        }
        // Takes characters 0 to 4, so the begin time must be five characters long with the
        // separator at index 5.
        String beginTime = timeString.substring(0, 5);

        return beginTime;
    }

    /**
     * 获取结束时间。
     */
    private String getEndTime() {
        String timeString = timeView.getText().toString().trim();
        if (TextUtils.isEmpty(timeString)) {
            return "";
        }
        // Characters 6 to 10 are the end time; text shorter than 11 characters throws
        // StringIndexOutOfBoundsException.
        String beginTime = timeString.substring(6, 11);

        return beginTime;
    }

    @Override
    public void onClick(View view) {
        // 收起键盘
        KeyboardUtils.hideSoftInput(context, contentView);

        // The keyboard is hidden on every click, checkbox taps included, before the view id is
        // matched.
        int id = view.getId();
        if (R.id.date_choose_tv == id) {
            listener.onDateChooseClick();
        } else if (R.id.time_choose_tv == id) {
            listener.onTimeChooseClick();
        } else if (R.id.reset_tv == id) {
            // 重置
            reset();
        } else if (R.id.confirm_tv == id) {

            String beginDate = getBeginDate();
            String endDate = getEndDate();
            String beginTime = getBeginTime();
            String endTime = getEndTime();
            String beginAmount = amountBeginEdit.getText().toString().trim();
            String endAmount = amountEndEdit.getText().toString().trim();

            // Runs after the amount texts are read; these getters may check boxes again on screen
            // just before the popup is dismissed.
            int payWayFlag = getPayWayFlags();
            int creditStateFlag = getCreditStateFlags();

            // Amounts go out as trimmed raw text, possibly empty, without being parsed here.
            confirmListener.onConfirm(beginDate, endDate, beginTime, endTime,
                    beginAmount, endAmount, payWayFlag, creditStateFlag);
            dismiss();
        } else if (R.id.all_pay_way_cb == id) {
            // By the time onClick runs the checkbox has already toggled, so its new state is
            // copied to the four pay-way boxes.
            boolean checked = allPayWayBox.isChecked();
            cashPayWayBox.setChecked(checked);
            creditPayWayBox.setChecked(checked);
            weixinPayWayBox.setChecked(checked);
            aliPayWayBox.setChecked(checked);
        } else if (R.id.cash_pay_way_cb == id
                || R.id.credit_pay_way_cb == id
                || R.id.wei_xin_pay_way_cb == id
                || R.id.ali_pay_way_cb == id) {
            // Any single pay-way click recomputes "all": checked only when all four are checked,
            // so unchecking one clears it.
            boolean checked = cashPayWayBox.isChecked() && creditPayWayBox.isChecked()
                    && weixinPayWayBox.isChecked() && aliPayWayBox.isChecked();
            allPayWayBox.setChecked(checked);

        } else if (R.id.all_credit_state_cb == id) {
            // Spreads only to notReceive and notPay; hasReceive and hasPay keep their state.
            boolean checked = allCreditStateBox.isChecked();
            notReceiveCreditBox.setChecked(checked);
            notPayCreditBox.setChecked(checked);

        } else if (R.id.not_receive_credit_state_cb == id
                || R.id.has_receive_credit_state_cb == id
                || R.id.not_pay_credit_state_cb == id
                || R.id.has_pay_credit_state_cb == id) {
            // "All" follows only notReceive and notPay, so tapping a has-state box re-syncs it
            // from those two without changing it.
            boolean checked = notReceiveCreditBox.isChecked() && notPayCreditBox.isChecked();
            allCreditStateBox.setChecked(checked);
        }
    }

    /**
     * 日期时间选择回调接口。
     */
    public interface OnScreenChooseListener {
        /**
         * Called from onClick when the date or time text is tapped; the popup stays open so the
         * caller can pick values and write them back with setDateRange or setTimeRange.
         */
        void onDateChooseClick();

        void onTimeChooseClick();
    }

    /**
     * 确定按钮点击回调接口。
     */
    public interface OnScreenConfirmListener {
        /**
         * payWayFlag carries the bits from getPayWayFlags and isCreditFlag those from
         * getCreditStateFlags; the date and time strings are empty when their text was never set
         * or was reset.
         */
        void onConfirm(String beginDate, String endDate, String beginTime, String endTime,
                       String beginAmount, String endAmount, int payWayFlag, int isCreditFlag);
    }
}
