/*
 * Shows the privacy terms page. findWidget sets the title and loads a bundled HTML asset into a
 * WebView with JavaScript enabled. initWidget adds nothing beyond the base setup, and no listeners
 * are set.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.res.generated.R;

/**
 * 隐私条款页
 *
 */
public class RegisterPrivacyActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterPrivacyActivity.class));
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        mTitleTv.setText("隐私条款");

        WebView webView = (WebView) findViewById(R.id.activity_register_privacy_wv);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl("file:///android_asset/privacy_agreement.html");
    }

    @Override
    protected String getPageId() {
        return "RegisterPrivacyActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_privacy_view);

        findWidget();
        initWidget();
    }
}
