/*
 * Runs the launch screen: it sets up the NIM chat UI kit, handles a launch that came from a chat
 * notification, then asks splashPresenter to auto-register and reacts to the view callbacks it
 * implements. Those callbacks route onward. showStart goes to authorization or login, and showStop
 * opens the protect-password check, whose result decides between pulling the account book list and
 * closing. Loaded account books go to guidePresenter.enterStore, and the role, store and main
 * callbacks open the matching pages.
 */
package com.melvaren.app.ui.splash;

import com.melvaren.app.R;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.accountbook.AccountBookView;
import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.callback.guide.AccountBookLoader;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.ISplashPresenter;
import com.melvaren.app.presenter.accountbook.IAccountBookPresenter;
import com.melvaren.app.presenter.guidepage.IGuidePresenter;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.pos.AuthorizeActivity;
import com.melvaren.app.ui.safecenter.ProtectPasswordActivity;
import com.melvaren.app.ui.user.ChooseStoreActivity;
import com.melvaren.app.ui.chat.session.ChatSessionSetup;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：启动页面
 */
public class SplashActivity extends BaseActivity implements AccountBookView, ProgressView, AccountBookLoader {

    protected ISplashPresenter splashPresenter;
    protected IAccountBookPresenter accountBookPresenter;
    protected IGuidePresenter guidePresenter;
    private Handler handler;

    private TextView syncingTv;

    /**
     * Initialises the NIM UI kit with this activity, turns its notifications on and registers the
     * app's chat session setup; onCreate calls it before the notification intent is read.
     */
    private void initNim() {
        NimUIKit.init(this);
        NIMClient.toggleNotification(true);
        ChatSessionSetup.init();
    }

    private void handleNotifyIntent() {
        Intent intent = getIntent();
        // The notification extra holds a serialized list of IMMessage, and only the last message
        // in the list decides the route.
        if (intent != null && intent.hasExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT")) {
            @SuppressWarnings("unchecked")
            ArrayList<IMMessage> messages = (ArrayList<IMMessage>) getIntent().getSerializableExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT");
            if (messages != null && messages.size() > 0) {
                IMMessage message = messages.get(messages.size() - 1);
                // A peer-to-peer message opens that chat before the splash closes, while team and
                // any other session types just close the splash. finish() does not end onCreate,
                // so autoRegister below still runs.
                switch (message.getSessionType()) {
                    case P2P:
                        NimUIKit.startP2PSession(this, message.getSessionId());
                        finish();
                        break;
                    case Team:
                        finish();
                        break;
                    default:
                        finish();
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        findWidget();
        initWidget();
        initNim();
        handleNotifyIntent();

        handler = new Handler();
        splashPresenter.autoRegister();
    }

    @Override
    protected String getPageId() {
        return "SplashActivity";
    }

    /**
     * 校验通过后拉取账本列表
     */
    @Override
    public void showResume() {
        accountBookPresenter.pullAccountBookList();
    }

    /**
     * 显示同步中提示
     */
    @Override
    public void showPause() {
        syncingTv.setVisibility(View.VISIBLE);
    }

    /**
     * 打开保护密码校验页面
     */
    @Override
    public void showStop() {
        // Request code 1 ties this launch to the branch in onActivityResult.
        ProtectPasswordActivity.startForResult(this, 1, 0);
    }

    @Override
    public void onRoleRequired() {
        ChooseRoleActivity.start(mContext);
    }

    @Override
    public void onStoreRequired() {
        ChooseStoreActivity.start(mContext);
    }

    @Override
    public void onAccountBooksLoaded(String userId, List<AccountBooksInfo> infoArray) {
        guidePresenter.enterStore(infoArray);
    }

    @Override
    public void onMainRequired() {
        MainActivity.start(mContext);
        finish();
    }

    @Override
    public void showStart() {
        // 收银机启动时等待店主授权和店员登录
        if (BuildFlavorConfig.isCashRegisterFlavor()) {
            AuthorizeActivity.start(mContext);
        } else {
            LoginSplashActivity.start(mContext);
        }
        // Both branches end the splash, so pressing back from the next page does not return here.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK from the protect-password page continues the way a passed check does, by
        // pulling the account book list. Any other result, including backing out, closes the
        // splash.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                showResume();
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Clears anything still queued on handler, so no pending work runs after the activity
            // is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        syncingTv = (TextView) findViewById(R.id.splash_syncing_tv);
    }
}
