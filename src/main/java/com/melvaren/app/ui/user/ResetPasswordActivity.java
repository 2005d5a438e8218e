/*
 * Lets a user choose a new password after phone verification. start packs the phone number and
 * verification code into the intent, and initWidget reads them back. The two password fields share
 * one watcher, which keeps the complete button enabled only while both trimmed entries are
 * non-empty. Clicking complete compares the entries, checks the network, shows a loading dialog
 * and hands the reset to UserService. The outcome comes back as the local broadcast
 * "action.resetPwd", which closes the dialog and, on success, returns to the login splash screen.
 */
package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Dialog;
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
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modservice.service.UserService;

import java.util.Set;

/**
 * <p>重置密码的界面</p>
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {

    /** 密码内容显示提示 */
    private TextView contentTv;
    /** 输入密码编辑框 */
    private EditText passwordEt = null;
    /**
     * Trimmed text of the first field, refreshed by textWatcher after each edit in either field;
     * it stays null until the first edit.
     */
    private String password = null;
    /** 再次输入密码的编辑框 */
    private EditText passwordAgainEt = null;
    /**
     * Trimmed text of the confirmation field, compared with password when complete is clicked.
     */
    private String passwordAgain = null;
    /** 完成按钮 */
    private Button completeBtn = null;
    /** 加载Dialog */
    private Dialog loadingDialog = null;

    /**
     * Phone number from the launching intent; it is shown in the prompt and sent with the reset
     * request.
     */
    private String phoneNum = null;
    /**
     * Verification code from the launching intent, passed unchanged to the reset request.
     */
    private String checkCode = null;

    /**
     * 开始重置密码的界面
     *
     * @param context  to start this Activity.
     * @param phoneNum 手机号码
     * @param checkCode 验证码
     */
    public static void start(Context context, String phoneNum, String checkCode) {
        Intent intent = new Intent();
        intent.setClass(context, ResetPasswordActivity.class);
        // The extra keys "phoneNum" and "checkCode" must match the ones initWidget reads back.
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("checkCode", checkCode);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        contentTv = (TextView) findViewById(R.id.activity_reset_password_content_tv);
        passwordEt = (EditText) findViewById(R.id.activity_reset_password_et);
        passwordAgainEt = (EditText) findViewById(R.id.activity_reset_password_again_et);
        completeBtn = (Button) findViewById(R.id.activity_reset_password_complete_btn);
    }

    @Override
    protected String getPageId() {
        return "ResetPasswordActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText(getString(R.string.reset_password));

        Intent intent = getIntent();
        phoneNum = intent.getStringExtra("phoneNum");
        // When no phone number was passed, the prompt keeps the text from the layout.
        if (!TextUtils.isEmpty(phoneNum)) {
            contentTv.setText("请设置密码,之后您可以用手机号" + phoneNum + "和新密码登录示例应用.");
        }

        checkCode = intent.getStringExtra("checkCode");
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.activity_reset_password_complete_btn) {
            // The comparison uses trimmed values, so entries that differ only by leading or
            // trailing spaces count as equal.
            if (!password.equals(passwordAgain)) {
                ToastUtils.showToast(ResetPasswordActivity.this, "两次输入的密码不一致");
            } else {
                // Without a network only a toast appears, and no dialog is created.
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    // This dialog is dismissed in onLocalReceive when the result arrives.
                    loadingDialog = LoadingDialogs.createDialog(this);
                    UserService.startResetPwd(mContext, phoneNum, password, checkCode);
                } else {
                    ToastUtils.showToast(mContext, "您还没有连接网络");
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        String action = intent.getAction();
        // Broadcasts without an action are ignored before the string compare.
        if (TextUtils.isEmpty(action)) return;
        if (action.equals("action.resetPwd")) {
            String description;
            // A missing result extra counts as a failure.
            boolean result = intent.getBooleanExtra("extra.result", false);
            description = intent.getStringExtra("extra.resultDescription");
            if (result) {
                Log.d("ResetPasswordActivity", "密码重置成功");
                ToastUtils.showToast(mContext, "密码重置成功");
                // The null check covers a result broadcast that arrives when no request was
                // started from this screen.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                // On success the flow goes to the login splash, and this screen finishes so Back
                // does not return to it.
                LoginSplashActivity.start(mContext);
                finish();
            } else {
                Log.d("ResetPasswordActivity", "密码重置失败" + description);
                ToastUtils.showToast(mContext, "密码重置失败,错误描述:" + description);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        }
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        Set<String> set = super.registerLocalReceivers();
        // Adds the reset result action to the set returned by the base class; it is the only
        // action onLocalReceive handles here.
        set.add("action.resetPwd");
        return set;
    }

    @Override
    protected void setListener() {
        super.setListener();
        // One watcher serves both fields because it reads both fields itself rather than the
        // edited text it is given.
        passwordEt.addTextChangedListener(textWatcher);
        passwordAgainEt.addTextChangedListener(textWatcher);
        completeBtn.setOnClickListener(this);
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            passwordAgain = passwordAgainEt.getText().toString().trim();

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Both fields are re-read on every change, so editing either one updates both cached
            // values and the button state. For example, "abc" and " " give passwordAgain "" after
            // trimming, and the button is disabled.
            password = passwordEt.getText().toString().trim();
            passwordAgain = passwordAgainEt.getText().toString().trim();

            if (TextUtils.isEmpty(password) || TextUtils.isEmpty(passwordAgain)) {
                completeBtn.setEnabled(false);
            } else {
                completeBtn.setEnabled(true);
            }
        }
    };

}
