/*
 * Registers a user from a phone number, a verification code and a password, with the code
 * delivered in text or voice mode. Text watchers and the agreement checkbox call
 * updateSubmitState, so the submit button is enabled only when every input is filled and the
 * agreement is accepted. A code request goes through the register presenter. showMessageState then
 * starts a 60-step countdown driven by MessageHandler, which feeds each message back into
 * handleCountdown. The registration result arrives in showMessage. When the role-choice flag is
 * off, the user gets a notice whose only button calls logoutPresenter, and setSyncEnabled handles
 * the logout outcome.
 */
package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.SyncSettingView;
import com.melvaren.app.callback.member.MessageView;
import com.melvaren.app.presenter.ILogoutPresenter;
import com.melvaren.app.presenter.register.IRegisterPresenter;
import com.melvaren.app.res.generated.R;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

import java.lang.ref.WeakReference;

/**
 * 注册页
 *
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SyncSettingView, MessageView {

    private EditText phoneEt;
    private View messageLayout;

    private View talkLayout;
    private TextView messageTv;
    private TextView talkTv;

    private EditText checkCodeEt;
    private TextView getCheckCodeTv;

    private EditText passwordEt;
    private CheckBox agreementCb;
    private TextView privacyTv;
    private Button commitButton;

    /**
     * Colors for the active and inactive mode tabs, read from resources in initWidget.
     */
    private int enabledColor;
    private int normalColor;

    /**
     * Created in initWidget. resetCountdown and handleCountdown both use it, so neither may run
     * before initWidget.
     */
    private MessageHandler handler;

    private Dialog progressDialog;

    protected IRegisterPresenter registerPresenter;
    protected ILogoutPresenter logoutPresenter;

    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RegisterActivity.class);
        context.startActivity(intent);
    }

    /**
     * Only afterTextChanged does anything: every edit in the phone, code or password field
     * rechecks the submit button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSubmitState();
        }
    };

    private void resetCountdown() {
        // Dropping pending what=0 messages stops a running countdown. The label then returns to
        // the text for whichever mode layout is visible.
        handler.removeMessages(0);
        getCheckCodeTv.setClickable(true);
        if (messageLayout.getVisibility() == View.VISIBLE) {
            getCheckCodeTv.setText("获取验证码");
        } else {
            getCheckCodeTv.setText("收听验证码");
        }
    }

    /**
     * 验证码模式切换
     *
     * @param isMessageMode {@code true} -- 短信验证, {@code false} -- 语音验证
     */
    private void switchVerifyMode(boolean isMessageMode) {
        // Text mode shows messageLayout and highlights messageTv, and voice mode does the reverse.
        // In both cases resetCountdown cancels a countdown started in the other mode and makes the
        // code button clickable again.
        if (isMessageMode) {
            messageLayout.setVisibility(View.VISIBLE);
            talkLayout.setVisibility(View.INVISIBLE);
            messageTv.setTextColor(enabledColor);
            talkTv.setTextColor(normalColor);
            getCheckCodeTv.setText("获取验证码");
        } else {
            talkLayout.setVisibility(View.VISIBLE);
            messageLayout.setVisibility(View.INVISIBLE);
            talkTv.setTextColor(enabledColor);
            messageTv.setTextColor(normalColor);
            getCheckCodeTv.setText("收听验证码");
        }
        resetCountdown();
    }

    /**
     * Shows its own toast when the phone field is empty, before returning true.
     */
    private boolean isPhoneEmpty() {
        String phone = phoneEt.getText().toString();
        boolean isEmpty = TextUtils.isEmpty(phone);
        if (isEmpty) {
            ToastUtils.showToast(mContext, "电话号码为空");
        }
        return isEmpty;
    }

    private void updateSubmitState() {
        String phone = phoneEt.getText().toString();
        String checkCode = checkCodeEt.getText().toString();
        String password = passwordEt.getText().toString();
        boolean checked = agreementCb.isChecked();

        // Example: with phone and password filled but the code empty, or with the agreement
        // unchecked, the button stays disabled. Only three non-empty fields plus a checked box
        // enable it.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(checkCode) || TextUtils.isEmpty(password) || !checked) {
            commitButton.setEnabled(false);
        } else {
            commitButton.setEnabled(true);
        }
    }

    public void dismissProgress() {
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * 处理倒计时, 主线程调用.
     *
     * @param msg 消息
     */
    public void handleCountdown(Message msg) {
        // Removing pending messages first keeps a single countdown chain, even if a new start
        // overlaps a running one.
        handler.removeMessages(0);

        int countdown = msg.arg1;
        // Each step shows the remaining seconds and posts countdown-1 one second later. Example:
        // 60 shows "60", then 59 appears after 1000 ms, and so on. The message carrying 0 ends in
        // resetCountdown, so the button is blocked for about 60 seconds.
        if (countdown > 0) {

            getCheckCodeTv.setClickable(false);
            getCheckCodeTv.setText(String.valueOf(countdown));

            Message message = Message.obtain(handler, 0);
            message.arg1 = countdown - 1;
            handler.sendMessageDelayed(message, 1000);

        } else {
            resetCountdown();
        }
    }

    @Override
    public void showMessage(final String message) {
        dismissProgress();
        // An empty or null message means success. If the need_choose_role_type resource is true,
        // the user goes on to choose a role and this page closes. Otherwise a notice appears whose
        // only button logs out.
        if (TextUtils.isEmpty(message)) {
            if (getResources().getBoolean(R.bool.need_choose_role_type)) {
                ToastUtils.showToast(mContext, "注册成功");

                ChooseRoleActivity.start(mContext);
                finish();
            } else {
                DialogUtils.showMessageWithButtonAndListener(this, "温馨提示", "您暂无行业版使用权限，请登录示例公司官网www.shop.example进行购买", "退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        logoutPresenter.logout();
                    }
                });
            }
        } else {
            // Failure re-enables the submit button that onClick disabled before calling register,
            // so the user can retry.
            commitButton.setEnabled(true);
            ToastUtils.showToast(mContext, "注册失败:" + message);
        }
    }

    @Override
    public void showMessageState(String tel, boolean isSend) {
        dismissProgress();
        if (isSend) {
            ToastUtils.showToast(mContext, "验证码已发送至" + tel);

            // The first countdown message carries 60 and is sent at once, so the label switches to
            // "60" straight away.
            Message message = Message.obtain(handler, 0);
            message.arg1 = 60;
            handler.sendMessage(message);
        } else {
            ToastUtils.showToast(mContext, "验证码发送失败, 请稍候重试");
        }
    }

    @Override
    public void setSyncEnabled(boolean isClosed) {
        // True means logout succeeded: the login splash opens and this page closes.
        if (isClosed) {
            LoginSplashActivity.start(mContext);
            finish();

        } else {
            ToastUtils.showToast(mContext, "退出登录失败");
            // Shows the notice again so the exit button can be tapped once more.
            showMessage(null);
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        phoneEt = (EditText) findViewById(R.id.activity_regist_phone_et);

        messageLayout = findViewById(R.id.line_message_view);
        talkLayout = findViewById(R.id.line_talk_view);

        checkCodeEt = (EditText) findViewById(R.id.check_code_et);

        passwordEt = (EditText) findViewById(R.id.login_password_et);

        agreementCb = (CheckBox) findViewById(R.id.activity_register_agreement_cb);
        privacyTv = (TextView) findViewById(R.id.activity_register_privacy_tv);

        commitButton = (Button) findViewById(R.id.regist_commit_bt);

        messageTv = (TextView) findViewById(R.id.message_tv);
        talkTv = (TextView) findViewById(R.id.talk_tv);

        getCheckCodeTv = (TextView) findViewById(R.id.get_checkcode_tv);
    }

    @Override
    protected String getPageId() {
        return "用户注册";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText(getString(R.string.register));
        // The privacy link text is wrapped in an underline tag so it renders underlined.
        privacyTv.setText(Html.fromHtml("<u>" + getString(R.string.register_user_privacy) + "</u>"));
        enabledColor = getResources().getColor(R.color.btn_red_enable);
        normalColor = getResources().getColor(R.color.font_main);

        // A Handler built with no arguments binds to the looper of the calling thread. initWidget
        // runs from onCreate, so countdown steps run on the main thread.
        handler = new MessageHandler(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEt.getText().toString();
        String checkCode = checkCodeEt.getText().toString();
        String password = passwordEt.getText().toString();

        int id = v.getId();
        if (id == R.id.activity_register_privacy_tv) {
            RegisterPrivacyActivity.start(mContext);
        } else if (id == R.id.message_tv) {
            switchVerifyMode(true);
        } else if (id == R.id.talk_tv) {
            switchVerifyMode(false);
        } else if (id == R.id.regist_commit_bt) {
            // Submitting stops any countdown. The button then stays disabled until showMessage
            // reports a failure. If no presenter is bound, nothing else happens.
            resetCountdown();
            if (registerPresenter != null) {
                commitButton.setEnabled(false);
                progressDialog = LoadingDialogs.createDialog(mContext, "正在注册");
                registerPresenter.register(phone, password, checkCode);
            }
        } else if (id == R.id.get_checkcode_tv) {
            if (!isPhoneEmpty()) {
                // True when the voice layout is showing, which tells the presenter that voice mode
                // is active.
                boolean flag = talkLayout.getVisibility() == View.VISIBLE;
                progressDialog = LoadingDialogs.createDialog(mContext, "正在获取验证码");
                registerPresenter.requestRegistCode(phone, flag);
            } else {
                ToastUtils.showToast(mContext, "请输入手机号");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog and removing pending countdown messages stops handler steps from
        // touching views after the page is gone.
        dismissProgress();
        resetCountdown();
        super.onDestroy();
    }

    @Override
    protected void setListener() {
        super.setListener();

        messageTv.setOnClickListener(this);
        talkTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        getCheckCodeTv.setOnClickListener(this);

        phoneEt.addTextChangedListener(textWatcher);
        checkCodeEt.addTextChangedListener(textWatcher);
        passwordEt.addTextChangedListener(textWatcher);

        agreementCb.setOnCheckedChangeListener(this);
    }

    static class MessageHandler extends Handler {

        /**
         * A weak reference lets the activity be collected while delayed messages are still queued.
         * Messages that arrive after that are dropped.
         */
        private WeakReference<RegisterActivity> activityRef;

        public MessageHandler(RegisterActivity activity) {
            super();
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            RegisterActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleCountdown(msg);
            }
        }
    }

}
