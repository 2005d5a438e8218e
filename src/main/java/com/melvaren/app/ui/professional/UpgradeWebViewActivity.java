/*
 * Opens the paid upgrade page in a WebViewActivity and reacts when a purchase finishes.
 * onPurchaseFinished asks the member config presenter to refresh. For a user who is not the owner
 * it also asks the book member presenter to upgrade to boss; otherwise it shows a toast and
 * closes. The upgrade result comes back through setLoading: on success it either opens
 * ActivateBossRoleActivity or, in mode two, broadcasts "action.activateBossRoleFinished" and
 * closes. The page also closes on that broadcast, so it does not stay behind the activation
 * screen.
 */
package com.melvaren.app.ui.professional;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.app.callback.BookMemberListView;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.IBookMemberPresenter;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.bean.MMRMemberConfig;

import java.util.Set;

/**
 * 升级专业版支付的webview
 */
public class UpgradeWebViewActivity extends WebViewActivity implements BookMemberListView, MemberConfigView {
    /**
     * Each use below checks these presenters for null first.
     */
    protected IBookMemberPresenter bookMemberPresenter;
    protected IMemberConfigPresenter memberConfigPresenter;

    /***
     * launcher
     *
     * @param context context
     */
    public static void launch(Context context) {
        // The base address depends on ServerConfig.isTestServer, and the version code is appended
        // as the value of the type query parameter.
        String url = (ServerConfig.isTestServer() ? "http://192.168.1.9:8088/paycenter/home/serving/professional/selection?type="
                : "https://store.example/home/serving/professional/selection?type=") + ServerConfig.getVersionCode();

        Intent intent = new Intent(context, UpgradeWebViewActivity.class);
        intent.putExtra("extra.title", "");
        intent.putExtra("extra.url", url);
        intent.putExtra("extra.hasMenu", true);
        intent.putExtra("extra.clearCache", true);
        context.startActivity(intent);
    }

    /**
     * Left empty, so member data sent by the presenter is not shown on this page.
     */
    @Override
    public void showMember(BookMember member) {
    }

    @Override
    public void showMembers(BookMember[] members) {
    }

    @Override
    public void setLoading(Boolean isLoading) {
        // Here true is treated as success of the upgrade and false as failure.
        if (isLoading) {
            if (!BuildFlavorConfig.isModeTwo()) {
                // In this branch the page stays open until ActivateBossRoleActivity sends its
                // broadcast, which onLocalReceive turns into finish.
                ActivateBossRoleActivity.launch(mContext);
            } else {
                // 发送广播
                Intent intent = new Intent("action.activateBossRoleFinished");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                finish();
            }
        } else {
            ToastUtils.showToast(this, "升级老板身份失败");
        }
    }

    @Override
    public void onPurchaseFinished() {
        // Member config is refreshed whichever upgrade branch follows.
        if (memberConfigPresenter != null) {
            memberConfigPresenter.startGetMemberConfig(true);
        }

        // When the presenter is null or the user is already the owner, no upgrade is requested and
        // the page closes right after the toast.
        if (bookMemberPresenter != null && !PermissionManager.isOwner()) {
            bookMemberPresenter.upgradeToBoss();
        } else {
            ToastUtils.showToast(mContext, "");
            finish();
        }
    }

    @Override
    public void showMemberConfig(boolean isOwnerExist, MMRMemberConfig memberConfig) {
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        // Closes once activation ends, whether this page or ActivateBossRoleActivity sent the
        // broadcast.
        if ("action.activateBossRoleFinished".equals(intent.getAction())) {
            finish();
        }
    }

    @Override
    public Set<String> registerLocalReceivers() {
        // The parent's set is extended, so the parent's own actions stay registered.
        Set<String> actionSet = super.registerLocalReceivers();
        actionSet.add("action.activateBossRoleFinished");

        return actionSet;
    }
}
