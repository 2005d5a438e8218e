package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.UserManager;

/**
 * 找回密码: 输入手机号后进入验证码页面
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEt;

    /**
     * @param fillCurrentPhone 填入当前登录用户的手机号(修改密码)
     */
    public static void start(Context context, boolean fillCurrentPhone) {
        Intent intent = new Intent(context, FindPasswordActivity.class);
        intent.putExtra("extra.fillCurrentPhone", fillCurrentPhone);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        phoneEt = (EditText) findViewById(R.id.find_password_phone_et);
        findViewById(R.id.find_password_next_btn).setOnClickListener(this);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("找回密码");
        if (getIntent().getBooleanExtra("extra.fillCurrentPhone", false)) {
            UserInfo userInfo = UserManager.getInstance(getApplicationContext()).getCurrentUserInfo();
            if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhone())) {
                phoneEt.setText(userInfo.getPhone());
            }
        }
    }

    @Override
    public void onClick(View v) {
        String phone = phoneEt.getText().toString().trim();
        if (phone.length() != 11 || !TextUtils.isDigitsOnly(phone)) {
            ToastUtils.show(mContext, "请输入正确的手机号码");
            return;
        }
        AuthCodeActivity.start(mContext, phone);
        finish();
    }

    @Override
    protected String getPageId() {
        return "找回密码";
    }
}
