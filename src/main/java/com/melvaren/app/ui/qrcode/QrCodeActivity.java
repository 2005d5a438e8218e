/*
 * Shows a QR code built from the current user's book share data, with a countdown to expiry.
 * onCreate raises the brightness to full, then finds the views. It reads the store name and
 * entrance type from the intent, sets which views are visible for that type, and draws the first
 * code. On the first call, refreshQrCode creates the fragment and the countdown. Later calls make
 * the fragment redraw and restart the countdown only if the redraw succeeds. CountdownHandler
 * keeps the remaining seconds and ticks once per second until the code expires. Subclasses react
 * to the invite and scan buttons by overriding the empty hook methods.
 */
package com.melvaren.app.ui.qrcode;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.qrcode.QrCodeFragment;
import com.melvaren.app.resource.qrcode.R;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.helper.QrCodeHelper;

import java.lang.ref.WeakReference;

/**
 * 二维码界面
 */

public class QrCodeActivity extends BaseActivity implements View.OnClickListener {
    private QrCodeFragment qrCodeFragment;

    /**
     * Lifetime of one code in seconds. It is shown as the starting timer text and passed to every
     * countdown start.
     */
    protected int expireSeconds = 120;
    private String storeName = null;
    /**
     * Type 1 shows the member-finding layout, type 2 the store code, and any other value the
     * payment layout.
     */
    private int entranceType;

    protected TextView storeNameTv;
    protected TextView descriptionTv;
    protected TextView payTitleTv;
    protected MoneyTextView payTv;
    protected TextView timerTv;
    private TextView inviteTitleTv;
    private Button inviteBtn;
    private View refreshView;
    private ImageView tipsIv;
    private Button scanBtn;

    protected Dialog loadingDialog;

    private CountdownHandler countdownHandler;

    /**
     * 设置屏幕亮度
     *
     * @param screenBrightness 屏幕亮度值,负值表示使用系统默认亮度
     */
    private void setScreenBrightness(float screenBrightness) {
        // A value of 1.0f forces full brightness while the code is on screen. A negative value
        // hands control back to the system setting.
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        window.setAttributes(layoutParams);
    }

    private void setupViews() {
        if (entranceType == 1) {
            mTitleTv.setText(R.string.find_member);
            payTv.setVisibility(View.GONE);
            scanBtn.setVisibility(View.GONE);
            tipsIv.setVisibility(View.VISIBLE);
            payTitleTv.setVisibility(View.GONE);
            descriptionTv.setText(R.string.show_qr_code_to_member);
        } else if (entranceType == 2) {
            mTitleTv.setText(R.string.store_qr_code);
            payTv.setVisibility(View.GONE);
            scanBtn.setVisibility(View.GONE);
            tipsIv.setVisibility(View.VISIBLE);
            payTitleTv.setVisibility(View.GONE);
        } else {
            payTv.setVisibility(View.VISIBLE);
            scanBtn.setVisibility(View.VISIBLE);
            tipsIv.setVisibility(View.GONE);
            payTitleTv.setVisibility(View.VISIBLE);
        }
        // The invite title and button appear only for type 1.
        updateInviteVisibility();

        mToolbar.setBackgroundResource(R.color.join_store_bg);
    }

    /**
     * 更新是否显示邀请
     */
    private void updateInviteVisibility() {

        if (entranceType == 1) {
            inviteTitleTv.setVisibility(View.VISIBLE);
            inviteBtn.setVisibility(View.VISIBLE);
        } else {
            inviteTitleTv.setVisibility(View.GONE);
            inviteBtn.setVisibility(View.GONE);
        }
    }

    private void initContent() {
        storeNameTv.setText(storeName);
        // Initial label. The countdown's first tick writes the same value again.
        timerTv.setText(expireSeconds + "s");
        refreshView.setOnClickListener(this);
        refreshView.setOnTouchListener(new ButtonTouchListener());
    }


    @Override
    protected void findWidget() {
        super.findWidget();

        storeNameTv = (TextView) findViewById(R.id.activity_qr_code_store_name_tv);
        descriptionTv = (TextView) findViewById(R.id.activity_qr_code_description_tv);
        payTitleTv = (TextView) findViewById(R.id.activity_qr_code_pay_title_tv);
        payTv = (MoneyTextView) findViewById(R.id.activity_qr_code_pay_tv);
        refreshView = findViewById(R.id.activity_qr_code_refresh);
        timerTv = (TextView) findViewById(R.id.activity_qr_code_timer);

        inviteTitleTv = (TextView) findViewById(R.id.title_qr_code_invite_tv);
        inviteBtn = (Button) findViewById(R.id.function_invite_btn);

        tipsIv = (ImageView) findViewById(R.id.tips_iv);
        scanBtn = (Button) findViewById(R.id.function_scan_btn);

    }

    @Override
    protected String getPageId() {
        return "二维码";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        Intent intent = getIntent();
        storeName = intent.getStringExtra("key_value_store_name");
        // A missing extra defaults to 1, so the activity falls back to the member-finding layout.
        entranceType = intent.getIntExtra("key_value_entrance_type", 1);

        // refreshQrCode must run after the views are found, because the countdown it starts writes
        // into timerTv.
        setupViews();
        initContent();
        refreshQrCode();
    }

    /**
     * 获取二维码内容
     */
    private String getQrContent() {
        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
        // If the current user is not a SyncUserAgent, an empty string is passed on to the fragment
        // unchanged.
        String qrString = "";
        if (agent instanceof SyncUserAgent) {
            SyncUserAgent syncAgent = (SyncUserAgent) agent;
            qrString = QrCodeHelper.buildBookShareUrl(syncAgent.getServiceManager(), syncAgent.getUserInfo(),
                    syncAgent.getCurrentBookId());
        }
        return qrString;
    }

    protected void refreshQrCode() {
        String qrCodeUrl = getQrContent();
        showQrCode(qrCodeUrl);
    }

    protected void replaceFragment(Fragment fragment, int layoutId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        transaction.replace(layoutId, fragment);
        transaction.commit();
    }

    protected void showQrCode(String url) {
        // A null fragment marks the first call. countdownHandler is created only in this branch,
        // and the else branch relies on it already existing.
        if (qrCodeFragment == null) {
            qrCodeFragment = QrCodeFragment.newInstance(url);
            replaceFragment(qrCodeFragment, R.id.encode_fragment);

            countdownHandler = new CountdownHandler(timerTv);
            countdownHandler.startCountdown(expireSeconds);
        } else {
            // The timer restarts only when the fragment reports a successful redraw. After a
            // failed refresh, the old countdown keeps running.
            boolean success = qrCodeFragment.showQrCode(url);
            if (success) {
                // 刷新计时器
                countdownHandler.startCountdown(expireSeconds);
            } else {
                ToastUtils.show(mContext, "二维码刷新失败");
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_qr_code_refresh) {
            refreshQrCode();
        } else if (id == R.id.function_invite_btn) {
            onInviteClicked();
        } else if (id == R.id.function_scan_btn) {
            onScanClicked();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr_code);
        setScreenBrightness(1.0f);
        // findWidget must come before initWidget and setListener, because both of those use the
        // views it assigns.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Restores the system brightness that onCreate overrode.
        setScreenBrightness(-1.0f);
    }

    protected void onInviteClicked() {
        // do nothing
    }

    protected void onScanClicked() {
        // do nothing
    }

    @Override
    protected void setListener() {
        super.setListener();
        // refreshView gets its listener in initContent, so only these two buttons are wired here.
        inviteBtn.setOnClickListener(this);
        scanBtn.setOnClickListener(this);
    }

    /**
     * 计时的Handler
     */
    static class CountdownHandler extends Handler {

        /**
         * A weak reference, so queued messages do not keep the TextView alive after the screen is
         * gone.
         */
        WeakReference<TextView> viewRef;

        int remainingSeconds = 0;

        public CountdownHandler(TextView tv) {
            viewRef = new WeakReference<>(tv);
        }

        public void startCountdown(int totalSeconds) {
            // Pending ticks are cancelled first. Otherwise a restart would leave two tick chains
            // running, and the count would drop twice per second.
            removeMessages(0);

            remainingSeconds = totalSeconds;
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            TextView tv = viewRef.get();
            if (tv != null) {
                // Trace for a start of 120: the label shows "120s", then counts down once a second
                // to "0s". The count then becomes -1, so the next tick shows the expired text and
                // schedules nothing more.
                if (remainingSeconds >= 0) {
                    tv.setText(remainingSeconds + "s");
                } else {
                    tv.setText(R.string.qr_code_is_invalid);
                }
                if (remainingSeconds >= 0) {
                    remainingSeconds--;
                    sendEmptyMessageDelayed(0, 1000);
                }

            } else {
                // Once the TextView has been collected, any queued tick is dropped and the
                // countdown stops.
                removeMessages(0);
            }
        }
    }
}
