package com.melvaren.app.ui.safecenter;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.UpdateResultView;
import com.melvaren.app.presenter.ICheckUserPasswordPresenter;

/**
 * 验证登录密码: 输入的密码与当前用户的手机号一起交服务器验证.
 */
public class CheckUserPasswordActivity extends BaseActivity implements UpdateResultView, View.OnClickListener {

    protected ICheckUserPasswordPresenter checkUserPasswordPresenter;

    private EditText passwordEt;
    private TextView resultTv;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CheckUserPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_user_password);
        findWidget();
        initWidget();
        findViewById(R.id.check_password_btn).setOnClickListener(this);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        passwordEt = (EditText) findViewById(R.id.check_password_et);
        resultTv = (TextView) findViewById(R.id.check_password_result_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("验证登录密码");
    }

    @Override
    protected String getPageId() {
        return "验证登录密码";
    }

    @Override
    public void onClick(View v) {
        resultTv.setText("");
        checkUserPasswordPresenter.checkUserPassword(passwordEt.getText().toString());
    }

    @Override
    public void showUpdateResult(boolean isSuccess, String message) {
        resultTv.setText(isSuccess ? "密码正确" : "密码错误");
    }
}
