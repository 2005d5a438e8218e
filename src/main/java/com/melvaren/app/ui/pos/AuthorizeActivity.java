package com.melvaren.app.ui.pos;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookMemberEditView;
import com.melvaren.app.presenter.IAuthorizePresenter;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.util.BarcodeEncoder;
import com.melvaren.lib.modcore.model.BookMember;

/**
 * 收银机启动页: 显示授权二维码等店主扫码授权, 授权后显示店员登录二维码, 也可用账号密码登录. 登录后进入主页.
 */
public class AuthorizeActivity extends BaseActivity implements BookMemberEditView, View.OnClickListener {

    protected IAuthorizePresenter authorizePresenter;

    private ImageView qrCodeIv;
    private TextView tipTv;
    private View accountLayout;
    private EditText accountEt;
    private EditText passwordEt;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AuthorizeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorize);
        findWidget();
        initWidget();
        findViewById(R.id.authorize_refresh_tv).setOnClickListener(this);
        findViewById(R.id.authorize_login_btn).setOnClickListener(this);
        authorizePresenter.initAuthorize();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        qrCodeIv = (ImageView) findViewById(R.id.qr_code_iv);
        tipTv = (TextView) findViewById(R.id.authorize_tip_tv);
        accountLayout = findViewById(R.id.authorize_account_ly);
        accountEt = (EditText) findViewById(R.id.authorize_account_et);
        passwordEt = (EditText) findViewById(R.id.authorize_password_et);
    }

    @Override
    protected String getPageId() {
        return "收银机授权";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.authorize_refresh_tv) {
            authorizePresenter.refreshQrCode();
        } else if (v.getId() == R.id.authorize_login_btn) {
            authorizePresenter.loginByAccount(accountEt.getText().toString().trim(), passwordEt.getText().toString());
        }
    }

    private void showQrCode(String qrCodeText, String tip) {
        int size = getResources().getDisplayMetrics().widthPixels / 2;
        try {
            Bitmap bitmap = BarcodeEncoder.encodeBitmap(qrCodeText, size, size);
            qrCodeIv.setImageBitmap(bitmap);
            qrCodeIv.setVisibility(View.VISIBLE);
            tipTv.setText(tip);
        } catch (WriterException e) {
            tipTv.setText("二维码生成失败");
        }
    }

    @Override
    public void showAuthQrCode(String qrCodeText) {
        showQrCode(qrCodeText, "请用店主手机扫码授权本机");
    }

    @Override
    public void showMemberLoginQrCode(String qrCodeText) {
        showQrCode(qrCodeText, "请店员扫码登录");
    }

    @Override
    public void showTimeCheckFailed() {
        qrCodeIv.setVisibility(View.GONE);
        tipTv.setText("服务器时间校验失败, 无法生成授权二维码");
    }

    @Override
    public void showAccountLogin() {
        qrCodeIv.setVisibility(View.GONE);
        accountLayout.setVisibility(View.VISIBLE);
        tipTv.setText("请先用账号登录");
    }

    @Override
    public void showLoginResult(@Nullable BookMember bookMember, String errorMessage) {
        if (bookMember != null) {
            MainActivity.start(mContext);
            finish();
        } else {
            tipTv.setText(errorMessage);
        }
    }

    @Override
    public void showProgress(String message) {
        tipTv.setText(message);
    }

    @Override
    public void showTokenInvalid() {
        tipTv.setText("登录已失效");
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void showMemberChange(@Nullable BookMember bookMember, String errorMessage) {
        tipTv.setText(errorMessage);
    }

    @Override
    public void showError(String name) {
        tipTv.setText(name);
    }

    @Override
    public void showSuccess(String name) {
        tipTv.setText(name);
    }

    @Override
    public void showEmpty() {
    }

    @Override
    public void showWarning(String tips) {
        tipTv.setText(tips);
    }
}
