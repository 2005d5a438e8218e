/*
 * Shows the signed-in user's profile, membership state and settings entries. Loader 0 queries the
 * user row from the content provider, and onLoadFinished passes the cursor to onUserLoaded.
 * onUserLoaded parses it into userInfo and either finishes or redraws the user section. initWidget
 * asks the member config presenter for membership data, and showMemberConfig styles the member row
 * and header from it. When the network is up, onCreate also asks UserService for fresh user info.
 * A "action.switchMainPageType" local broadcast closes the page.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.resources.main.R;
import com.melvaren.app.ui.AboutActivity;
import com.melvaren.app.ui.account.TurnOverActivity;
import com.melvaren.app.ui.feedback.FeedbackActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.professional.UpgradeProfessionalActivity;
import com.melvaren.app.ui.safecenter.SafeCenterActivity;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.widget.draggable.HeadRelativeLayout;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.MMRMemberConfig;

import java.util.Set;

public class MeActivity extends BaseActivity
        implements View.OnClickListener ,LoaderManager.LoaderCallbacks, MemberConfigView {

    private ImageView titleBgImageView;
    private ImageView userIconImageView;
    private TextView userDescriptionTextView;
    private RelativeLayout userInfoLayout;
    private RelativeLayout memberLayout;
    private ImageView memberIconImageView;
    private TextView memberTextView;
    private LinearLayout feedbackLayout;
    private LinearLayout aboutLayout;
    private HeadRelativeLayout headLayout;
    private LinearLayout safeCenterLayout;

    /**
     * Null until the loader delivers. refreshUserView hides the user row while it is null.
     */
    private UserInfo userInfo;

    private IMemberConfigPresenter memberConfigPresenter;
    /**
     * 启动
     *
     * @param context context
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, MeActivity.class);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Bound before super.onCreate, because initWidget calls memberConfigPresenter; that field
        // is only assigned in addPresenter.
        PresenterBinder.createPresenters(this, IMemberConfigPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me);

        findWidget();
        initWidget();
        setListener();
        // Loader id 0 must match the case in onCreateLoader and the id destroyed in onDestroy.
        getSupportLoaderManager().initLoader(0, null, this);

        // The user info request is skipped when offline, so the screen then shows only what the
        // provider already holds.
        if (NetworkUtils.isNetworkAvailable(mContext)) {
            UserService.startRequestUserInfo(mContext);
        }
    }

    @Override
    protected void onDestroy() {
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "我";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        userDescriptionTextView = (TextView) findViewById(R.id.me_title_user_description_tv);
        userIconImageView = (ImageView) findViewById(R.id.settings_user_icon_iv);
        userInfoLayout = (RelativeLayout) findViewById(R.id.me_user_info_rl);
        titleBgImageView = (ImageView) findViewById(R.id.activity_me_title_bg);
        memberIconImageView = (ImageView) findViewById(R.id.me_member_icon);
        memberTextView = (TextView) findViewById(R.id.me_member_tv);
        memberLayout = (RelativeLayout) findViewById(R.id.me_member_rl);
        feedbackLayout = (LinearLayout) findViewById(R.id.settings_feedback_ly);
        aboutLayout = (LinearLayout) findViewById(R.id.settings_about_ly);
        safeCenterLayout = (LinearLayout) findViewById(R.id.settings_safe_center_ly);

        headLayout = (HeadRelativeLayout) findViewById(R.id.activity_me_head_rl);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        memberConfigPresenter.startGetMemberConfig();
        refreshUserView();
    }

    @Override
    protected void setListener() {
        feedbackLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        safeCenterLayout.setOnClickListener(this);
        userInfoLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        findViewById(R.id.settings_turn_over_tv).setOnClickListener(this);
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);

        final String action = intent.getAction();
        if ("action.switchMainPageType".equals(action)) {
            finish();
        }
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        // The action is added to the superclass set so that onLocalReceive receives it and closes
        // the page.
        final Set<String> set = super.registerLocalReceivers();
        set.add("action.switchMainPageType");
        return set;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.me_user_info_rl) {
            UserInfoActivity.start(mContext);
        } else if (id == R.id.settings_safe_center_ly) {
            SafeCenterActivity.start(mContext);
        } else if (id == R.id.settings_feedback_ly) {
            FeedbackActivity.start(mContext);
        } else if (id == R.id.settings_about_ly) {
            AboutActivity.start(mContext);
        } else if (id == R.id.settings_turn_over_tv) {
            TurnOverActivity.start(mContext);
        } else if (id == R.id.me_member_rl) {
            // Only a current user of type SyncUserAgent opens the upgrade screen. Any other user
            // gets a toast asking them to sign in.
            if (UserManager.getInstance(mContext).getCurrentUser() instanceof SyncUserAgent) {
                UpgradeProfessionalActivity.launch(mContext);
            } else {
                ToastUtils.showToast(mContext, "请先登录优铺账号");
            }
        }

    }

    /**
     * The header damping and the 185 offset are set on every call. There are three cases: null
     * info hides the row; a missing token or display name hides it, opens LoginSplashActivity and
     * finishes; otherwise the row shows "name  (麦号:id)" and an avatar resource picked from the
     * avatar URL.
     */
    private void refreshUserView() {
        headLayout.setDampingEffect(true);
        headLayout.setHeadOffset(185);
        if (userInfo == null) {
            userInfoLayout.setVisibility(View.GONE);
        } else {

            String uname = userInfo.getDisplayName();
            if (TextUtils.isEmpty(userInfo.getToken()) || TextUtils.isEmpty(uname)) {

                userInfoLayout.setVisibility(View.GONE);
                LoginSplashActivity.start(mContext);
                finish();
            } else {
                userInfoLayout.setVisibility(View.VISIBLE);
                userDescriptionTextView.setText(String.format("%s  (麦号:%s)", uname, userInfo.getUserId()));
                if (!TextUtils.isEmpty(userInfo.getAvatarUrl())) {
                    int resId = ImageUtils.getDrawableResId(mContext, userInfo.getAvatarUrl());
                    userIconImageView.setImageResource(resId);
                }
            }

        }
    }

    public void onUserLoaded(Loader<Cursor> loader, Cursor data) {
        userInfo = CursorParser.getUserInfo(data);
        // An empty token with a non-empty name only finishes. An empty token with an empty name
        // goes to refreshUserView, which opens the login splash before finishing.
        if (TextUtils.isEmpty(userInfo.getToken()) && !TextUtils.isEmpty(userInfo.getDisplayName())) {
            finish();
        } else {
            refreshUserView();
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        onUserLoaded(loader, (Cursor) data);
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only id 0 builds a loader: a CursorLoader on this package's user URI with no projection,
        // selection or sort order. Any other id returns null.
        switch (id) {
            case 0:
                return new CursorLoader(
                        this,
                        ProviderContract.UserUris.getUri(getPackageName()),
                        null,
                        null,
                        null,
                        null
                );
        }
        return null;
    }

    @Override
    public void showMemberConfig(boolean success, MMRMemberConfig memberConfig) {
        Resources resources = getResources();
        // The success flag is not read, only the config. endTime is compared with
        // System.currentTimeMillis, so it is epoch milliseconds. A future endTime gets the
        // professional styling and a 1000 ms header transition. A null config or a past endTime
        // gets the normal styling.
        if (memberConfig != null && memberConfig.endTime > System.currentTimeMillis()) {
            memberIconImageView.setImageResource(R.drawable.professional_active);
            memberTextView.setText("专业版");
            // The cast needs R.drawable.transition_normal_vip to be a transition drawable.
            TransitionDrawable transitionDrawable = (TransitionDrawable) resources.getDrawable(R.drawable.transition_normal_vip);
            titleBgImageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(1000);
        } else {
            memberIconImageView.setImageResource(R.drawable.professional_disable);
            memberTextView.setText("普通用户");
            titleBgImageView.setImageResource(R.drawable.bg_homepage_normal);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Only an IMemberConfigPresenter is kept here. Other presenters go only to the superclass.
        if (presenter instanceof IMemberConfigPresenter) {
            this.memberConfigPresenter = (IMemberConfigPresenter) presenter;
        }
    }
}
