/*
 * Shows the phone number passed in through start, asks UserService to send a reset-password SMS
 * code as soon as the screen is set up, and lets the user type the code and submit it for
 * checking. Results come back as local broadcasts handled in onLocalReceive: a sent code enables
 * the next button, and a passed check with a token opens ResetPasswordActivity. An AuthCodeTimer
 * tied to the get-code view is replaced on every request and cancelled on destroy. The text
 * watcher keeps phoneNum and authCode in step with the views and enables the next button only when
 * both are non-empty.
 */
package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.AuthCodeTimer;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.UserService;

import java.util.Set;

/**
 * Description:输入短信验证码界面
 */
public class AuthCodeActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneTv;
    private EditText authCodeEt;
    private TextView getAuthCodeTv;
    private Button nextBtn;

    /**
     * Set from the "phoneNum" extra in initWidget, then re-read from phoneTv by the text watcher
     * on every edit of the code field.
     */
    private String phoneNum;
    /**
     * Written only by the text watcher, so it stays null until the code field is first edited, and
     * the next-button check treats that as empty.
     */
    private String authCode;
    /**
     * At most one countdown runs at a time, because requestAuthCode cancels the previous timer
     * before creating a new one.
     */
    private AuthCodeTimer timer;

    public static void start(Context context, String phoneNum) {
        Intent intent = new Intent();
        intent.setClass(context,AuthCodeActivity.class);
        intent.putExtra("phoneNum", phoneNum);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        phoneTv = (TextView) findViewById(R.id.activity_auth_code_phone_tv);
        authCodeEt = (EditText) findViewById(R.id.activity_auth_code_auth_code_et);
        getAuthCodeTv = (TextView) findViewById(R.id.activity_auth_code_get_auth_code_tv);
        nextBtn = (Button) findViewById(R.id.activity_auth_code_next_btn);
    }

    @Override
    protected String getPageId() {
        return AuthCodeActivity.class.getSimpleName();
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText(getString(R.string.get_auth_code));
        phoneNum = getIntent().getStringExtra("phoneNum");

        if (!TextUtils.isEmpty(phoneNum)) {
            phoneTv.setText(phoneNum);
        }

        // A code is requested on entry without waiting for a click; the get-code view can request
        // another one later.
        requestAuthCode();
    }

    @Override
    public void onClick(View v) {

        final int id = v.getId();

        if (id == R.id.activity_auth_code_get_auth_code_tv) {

            if (TextUtils.isEmpty(phoneNum)) {
                ToastUtils.show(mContext,"请先输入你的手机号码");
            } else {
                requestAuthCode();
            }
        } else if (id == R.id.activity_auth_code_next_btn) {

            if (TextUtils.isEmpty(phoneNum)) {
                ToastUtils.show(mContext, "请先输入你的手机号码");
            } else if (TextUtils.isEmpty(authCode)) {
                ToastUtils.show(mContext, "请先输入你的手机验证码");
            } else {
                UserService.startCheckResetPwdCode(mContext, phoneNum, authCode);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_auth_code);

        // findWidget must run before initWidget and setListener, since both use the views it looks
        // up.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so it does not outlive the activity.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        String action = intent.getAction();

        if ("action.requestResetPwdCode".equals(action)) {

            // A missing extra counts as failure, because the default value is false.
            boolean getSuccess = intent.getBooleanExtra("extra.result", false);

            if (getSuccess) {
                nextBtn.setText("下一步");
                nextBtn.setEnabled(true);
            } else {
                ToastUtils.show(mContext, "短信验证码获取失败,请重新获取");
            }
        } else if ("action.checkResetPwdCode".equals(action)) {

            boolean checkPass = intent.getBooleanExtra("extra.result", false);
            String token = intent.getStringExtra("extra.checkCode");

            // Both a passing result and a non-empty token are required, since the token is handed
            // on to ResetPasswordActivity; finish then removes this screen from the back stack.
            if (checkPass && !TextUtils.isEmpty(token)) {

                ResetPasswordActivity.start(this, phoneNum, token);

                finish();
            } else {
                Log.d("AuthCodeActivity", "验证码验证失败:" + token);
                // On a failed check a fresh code is requested at once, which also restarts the
                // countdown and disables the next button again.
                ToastUtils.show(mContext, "验证码输入错误,新的验证码已经发送到你的手机,请重新输入");
                requestAuthCode();
            }
        }
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        // Adds to the superclass's set so that its actions stay registered alongside these two.
        Set<String> actions = super.registerLocalReceivers();
        actions.add("action.requestResetPwdCode");
        actions.add("action.checkResetPwdCode");
        return actions;
    }

    @Override
    protected void setListener() {
        super.setListener();

        authCodeEt.addTextChangedListener(textWatcher);
        getAuthCodeTv.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
    }

    //电话和验证码输入框输入监听器
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Reading phoneNum from phoneTv here means it follows the displayed number, not only
            // the start extra.
            phoneNum = phoneTv.getText().toString().trim();
            authCode = authCodeEt.getText().toString().trim();

            // Example: a shown number and a code of two spaces trim to a non-empty phone and an
            // empty code, so the button is disabled.
            if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(authCode)) {
                nextBtn.setEnabled(false);
            } else {
                nextBtn.setEnabled(true);
            }
        }
    };

    private void requestAuthCode() {

        // Without a network nothing is sent, and any existing timer keeps running.
        boolean hasNetwork = NetworkUtils.isNetworkAvailable(mContext);

        if (hasNetwork) {
            if (timer != null) {
                timer.cancel();
            }
            // The countdown runs for 60000 ms in 1000 ms steps and is bound to getAuthCodeTv.
            timer = new AuthCodeTimer(60000L, 1000L, getAuthCodeTv);
            timer.start();

            UserService.startResetPwdCode(mContext, phoneNum);

            // The button stays disabled until onLocalReceive gets a successful
            // "action.requestResetPwdCode" result, or until the text watcher sees both fields
            // filled.
            nextBtn.setText("正在获取验证码..");
            nextBtn.setEnabled(false);
        } else {
            ToastUtils.show(mContext, "您还没有连接网络");
        }
    }
}
