/*
 * Shows the about screen: onCreate inflates the layout, then runs findWidget, initWidget and
 * setListener in that order, since each later step uses the views bound earlier. initWidget fills
 * the version line and, from build flavor flags, shows or hides the server switch row and the info
 * block. Four rows share one onClick, which opens the website text in a browser, starts an email
 * chooser, flips the server setting, or, when a presenter reports debug mode, pings the user
 * service on a background task and toasts the code.
 */
package com.melvaren.app.ui;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.IAppPresenter;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.common.strings.PackageUtils;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.UserManager;

public class AboutActivity extends BaseActivity implements View.OnClickListener, BaseView {

    private RelativeLayout infoLayout;
    private LinearLayout webLayout;
    private LinearLayout wechatLayout;
    private LinearLayout joinLayout;
    private TextView websiteTv;
    private TextView versionTv;
    private TextView serverTv;

    /**
     * Only read in onClick; while it is null, tapping the ping row does nothing.
     */
    protected IAppPresenter appPresenter;

    private LinearLayout changeServerLayout;

    /**
     * Launches the screen with a plain intent carrying no extras; nothing is returned to the
     * caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        infoLayout = (RelativeLayout) findViewById(R.id.activity_about_info_rl);
        webLayout = (LinearLayout) findViewById(R.id.activity_about_web_ll);
        wechatLayout = (LinearLayout) findViewById(R.id.activity_about_wechat_ll);
        joinLayout = (LinearLayout) findViewById(R.id.activity_about_join_ly);
        versionTv = (TextView) findViewById(R.id.activity_about_version_tv);
        websiteTv = (TextView) findViewById(R.id.activity_about_wesite_tv);

        changeServerLayout = (LinearLayout) findViewById(R.id.activity_about_change_server_ly);
        serverTv = (TextView) findViewById(R.id.activity_about_server_tv);

    }

    @Override
    protected String getPageId() {
        return "关于";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("关于我们");
        // The version line is set only when a name comes back; otherwise the layout's own text
        // stays. For example, a name of 1.2.0 gives the app name, a space, 1.2.0 and the suffix 版.
        String versionName = PackageUtils.getVersionName(mContext);
        if (versionName != null) {
            String appName = getString(R.string.melvaren_app_name);
            versionTv.setText(appName + " " + versionName + " 版");
        }

        // The switch row is shown only for flavors that allow switching, and its label reflects
        // the current ServerConfig flag, private cloud or public cloud.
        if (BuildFlavorConfig.isServerSwitchable()) {
            changeServerLayout.setVisibility(View.VISIBLE);
            String current;
            if (ServerConfig.isPrivateCloud()) {
                current = "私有云";
            } else {
                current = "公有云";
            }

            serverTv.setText("当前: " + current);
        } else {
            changeServerLayout.setVisibility(View.GONE);
        }

        // GONE removes the info block from the layout, so it takes no space, unlike INVISIBLE.
        if (BuildFlavorConfig.isAboutInfoHidden()) {

            infoLayout.setVisibility(View.GONE);

        } else {
            infoLayout.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_about_web_ll) {
            openUrl("http://" + websiteTv.getText().toString());

        } else if (id == R.id.activity_about_wechat_ll) {
            // The ping runs only when a presenter is set and it reports debug mode.
            if (appPresenter != null && appPresenter.isDebug()) {
                new PingTask(this).execute();
            }

            // 邮件分享
        } else if (id == R.id.activity_about_join_ly) {

            sendEmail();

        } else if (id == R.id.activity_about_change_server_ly) {
            // The flag is toggled and then read back, rather than reusing the negated local, so
            // the label shows what ServerConfig holds after the set.
            boolean isPrivateCloud = ServerConfig.isPrivateCloud();
            ServerConfig.setPrivateCloud(!isPrivateCloud);

            String current;
            if (ServerConfig.isPrivateCloud()) {
                current = "私有云";
            } else {
                current = "公有云";
            }

            serverTv.setText("当前: " + current);

        }
    }

    private void sendEmail() {
        String mailAddr = getString(R.string.settings_email);
        Uri uri = Uri.parse("mailto:" + mailAddr);
        String[] email = {""};
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra(Intent.EXTRA_CC, email); // 抄送人
        intent.putExtra(Intent.EXTRA_SUBJECT, "这是邮件的主题部分"); // 主题
        intent.putExtra(Intent.EXTRA_TEXT, "这是邮件的正文部分"); // 正文
        // Wrapping the intent in a chooser makes the user pick a mail app each time instead of
        // using a remembered default.
        startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findWidget must follow setContentView, and initWidget and setListener must follow
        // findWidget, because they use the fields it binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        findWidget();
        initWidget();
        setListener();
    }

    // 打开浏览器根据地址链接
    private void openUrl(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // ACTION_VIEW hands the URI to whichever app handles it, normally a browser for an http
        // address.
        startActivity(intent);
    }

    @Override
    protected void setListener() {
        super.setListener();
        webLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        joinLayout.setOnClickListener(this);
        // Only these four rows reach onClick; the info block and the text views get no listener.
        changeServerLayout.setOnClickListener(this);
    }

    /**
     * Non-static inner task: doInBackground calls the current user's ping off the main thread, and
     * onPostExecute shows the result back on the main thread.
     */
    private class PingTask extends AsyncTask<Void, Void, Integer> {

        private Context context;

        public PingTask(Context context) {
            this.context = context;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            // Expects a current user to exist; the integer code is passed unchanged to
            // onPostExecute.
            return UserManager.getInstance(context).getCurrentUser().getUserService().ping();

        }

        @Override
        protected void onPostExecute(Integer result) {
            showResult(result);
        }

        protected void showResult(Integer result) {
            // Code 0 means success; any other value is shown with its number, so 3 gives fail code
            // = 3.
            if (result.equals(0)) {
                ToastUtils.showMessage(context, "success");
            } else {
                ToastUtils.showMessage(context, "fail code = " + result);
            }
        }

    }
}
