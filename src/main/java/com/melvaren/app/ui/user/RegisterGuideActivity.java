/*
 * Shows a sign-up and sign-in guide with three feature items plus login and register entries.
 * initWidget sets the title and close icon and fills each item from its drawable and string
 * resources. A click opens LoginActivity or RegisterActivity. onResume closes the page once the
 * current user is a logged-in SyncUserAgent, so coming back here after logging in or registering
 * leaves the guide.
 */
package com.melvaren.app.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.res.generated.R;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

/**
 * 注册/登录引导页
 *
 */
public class RegisterGuideActivity extends BaseActivity implements View.OnClickListener {

    private View loginView;
    private View registerView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterGuideActivity.class));
    }

    private void setupTitle() {
        mTitleTv.setText(R.string.register_guide_title);
        mActionBar.setHomeAsUpIndicator(R.drawable.close_white);
    }

    private void bindGuideItems() {

        bindGuideItem(R.id.activity_register_guide_multi_store, R.drawable.guide_muiti_store,
                R.string.title_multi_store, R.string.description_multi_store);

        bindGuideItem(R.id.activity_register_guide_cloud_save, R.drawable.guide_cloud_backup,
                R.string.title_cloud_backup, R.string.description_cloud_backup);
        bindGuideItem(R.id.activity_register_guide_synchronized, R.drawable.guide_synchronized,
                R.string.title_synchronized, R.string.description_synchronized);
    }

    /**
     * The item containers reuse the same child ids, so the icon, title and description are looked
     * up inside the given parent rather than across the whole window. parent is a container id,
     * icon is a drawable, and title and description are string resources.
     */
    private void bindGuideItem(int parent, int icon, int title, int description) {

        View itemParent = findViewById(parent);
        assert itemParent != null;

        ImageView iconIv = (ImageView) itemParent.findViewById(R.id.activity_register_guide_item_icon);
        TextView titleTv = (TextView) itemParent.findViewById(R.id.activity_register_guide_item_title);
        TextView descriptionTv = (TextView) itemParent.findViewById(R.id.activity_register_guide_item_description);

        iconIv.setImageResource(icon);
        titleTv.setText(title);
        descriptionTv.setText(description);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        loginView = findViewById(R.id.activity_register_guide_login);
        registerView = findViewById(R.id.activity_register_guide_register);
    }

    @Override
    protected String getPageId() {
        return "RegisterGuideActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        setupTitle();
        bindGuideItems();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_guide);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();

        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
        // Users that are not a SyncUserAgent count as not logged in, so the page stays open for
        // them.
        boolean isLogin = (agent instanceof SyncUserAgent) && ((SyncUserAgent) agent).getUserInfo().isLogin();
        if (isLogin) {
            finish();
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        loginView.setOnClickListener(this);
        registerView.setOnClickListener(this);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.activity_register_guide_login) {
            LoginActivity.start(mContext);
        } else if (id == R.id.activity_register_guide_register) {
            RegisterActivity.start(mContext);
        }
    }
}
