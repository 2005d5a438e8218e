package com.melvaren.app.ui;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.melvaren.app.base.BaseActivity;

/**
 * 网页页面(服务窗口, 外卖绑定, 收款开通, 专业版购买等).
 * extra.url 网址, extra.title 标题(空时用网页标题), extra.hasMenu 显示刷新菜单,
 * extra.clearCache 打开前清除缓存, extra.theme 主题.
 * 网页通过 window.MMRApp.purchaseFinished() 通知购买完成.
 */
public class WebViewActivity extends BaseActivity {

    private static final int MENU_REFRESH = 1;

    protected WebView webView;
    private ProgressBar progressBar;
    private boolean hasMenu;
    private String title;

    public static void start(Context context, String url, String title, boolean hasMenu) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra.url", url);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.hasMenu", hasMenu);
        context.startActivity(intent);
    }

    public static void start(Context context, int theme, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("extra.url", url);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.theme", theme);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra("extra.theme", 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        findWidget();
        initWidget();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        webView = (WebView) findViewById(R.id.web_view);
        progressBar = (ProgressBar) findViewById(R.id.web_progress_pb);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        Intent intent = getIntent();
        title = intent.getStringExtra("extra.title");
        hasMenu = intent.getBooleanExtra("extra.hasMenu", false);
        setTitle(TextUtils.isEmpty(title) ? "" : title);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (intent.getBooleanExtra("extra.clearCache", false)) {
            webView.clearCache(true);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        webView.addJavascriptInterface(new PageBridge(), "MMRApp");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (TextUtils.isEmpty(title)) {
                    setTitle(pageTitle);
                }
            }
        });
        String url = intent.getStringExtra("extra.url");
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * 网页通知购买完成, 子类处理
     */
    public void onPurchaseFinished() {
    }

    @Override
    protected String getPageId() {
        return "网页";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasMenu) {
            menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, "刷新");
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_REFRESH) {
            webView.reload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    private class PageBridge {
        @JavascriptInterface
        public void purchaseFinished() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onPurchaseFinished();
                }
            });
        }
    }
}
