/*
 * Shows one button that stores 0 as the main page type for the current book and user in
 * AppPreferences, then sends the local broadcast "action.activateBossRoleFinished" and closes.
 * Leaving with the back key sends the same broadcast without changing the preference, so screens
 * waiting for it close either way. onCreate sets the layout first, then calls findWidget,
 * initWidget and setListener in that order, because each step uses the views the earlier one
 * found.
 */
package com.melvaren.app.ui.professional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.module.res.R;

public class ActivateBossRoleActivity extends BaseActivity implements View.OnClickListener {

    private Button activateButton;

    public static void launch(Context context) {
        Intent intent = new Intent(context, ActivateBossRoleActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        activateButton = (Button) findViewById(R.id.activate_boss_role_btn);
    }

    @Override
    protected String getPageId() {
        return "激活老板身份";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("");
        mToolbar.setNavigationIcon(R.drawable.icon_close);
    }

    @Override
    public void onBackPressed() {
        // The broadcast follows the parent's back handling, so other screens waiting on this
        // action are told as well.
        super.onBackPressed();

        // 发出广播
        Intent intent = new Intent("action.activateBossRoleFinished");
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.activate_boss_role_btn) {
            // 激活老板身份
            AppPreferences.setMainPageType(getBookAndUserId(), 0);

            // 发出广播
            Intent intent = new Intent("action.activateBossRoleFinished");
            // Receivers registered for this action, such as the upgrade screens, finish when it
            // arrives.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activate_boss_role);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void setListener() {
        super.setListener();

        activateButton.setOnClickListener(this);
    }
}
