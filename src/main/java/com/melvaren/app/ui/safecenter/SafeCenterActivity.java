/*
 * Shows the safe center screen. Its checkbox tells whether a protection password is saved for the
 * current user, and a click on it opens ProtectPasswordActivity to set or remove that password. A
 * loader reads the user from the content provider; handleLoadResult picks the preference key (the
 * phone, or 'guest' when empty), loads savedPassword and sets the checkbox. The other entry opens
 * CheckUserPasswordActivity. When ProtectPasswordActivity returns, refreshCheckState reads the
 * password again so the checkbox shows what is actually saved.
 */
package com.melvaren.app.ui.safecenter;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 密码设置的界面之一的 安全中心  (设置密码之一)
 */

public class SafeCenterActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    private TextView titleTv;
    /**
     * A click starts the password flow. The checked state is then reset from savedPassword after
     * each load or returned result.
     */
    private CheckBox protectCheckBox;
    private UserInfo userInfo;
    /**
     * Empty or null means no password is saved; onClick uses this to choose between mode 3 (set)
     * and mode 1 (remove).
     */
    private String savedPassword;

    @Override
    protected String getPageId() {
        return "SafeCenterActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        titleTv.setText("安全中心");
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        titleTv = (TextView) findViewById(R.id.title_tv);
        protectCheckBox = (CheckBox) findViewById(R.id.activity_safe_center_protect_password_iv);
        // The loader is started only after protectCheckBox is found, because handleLoadResult sets
        // its checked state.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void setListener() {
        super.setListener();
        protectCheckBox.setOnClickListener(this);
        findViewById(R.id.activity_safe_center_check_password_tv).setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_center);
        findWidget();
        initWidget();
        setListener();
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        switch (id) {
            case 0: {
                Uri uri = ProviderContract.UserUris.getContentUri(mContext.getPackageName());
                loader = new CursorLoader(mContext, uri, null, null, null, null);
                break;
            }
            default:
                break;
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        handleLoadResult(loader, data);
    }

    public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 0: {
                userInfo = CursorParser.parseUserInfo(data);
                // Uses the same key rule as ProtectPasswordActivity, the phone when present and
                // otherwise 'guest', so both screens read and write one entry.
                String phone = userInfo.getPhone();
                if (!TextUtils.isEmpty(phone)) {
                    savedPassword = AppPreferences.getProtectPassword(phone);
                } else {
                    savedPassword = AppPreferences.getProtectPassword("guest");
                }
                if (!TextUtils.isEmpty(savedPassword)) {
                    protectCheckBox.setChecked(true);
                } else {
                    protectCheckBox.setChecked(false);
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.activity_safe_center_check_password_tv) {
            CheckUserPasswordActivity.start(mContext);
        } else if (v.getId() == R.id.activity_safe_center_protect_password_iv) {
            if (TextUtils.isEmpty(savedPassword)) { // 设置密码
                ProtectPasswordActivity.startForResult(SafeCenterActivity.this, 1, 3);
            } else {    // 移除密码
                ProtectPasswordActivity.startForResult(SafeCenterActivity.this, 1, 1);
            }
        }
    }

    /**
     * Starts the screen without expecting a result.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SafeCenterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes refresh whatever the resultCode is, so a cancelled flow also puts the
        // clicked checkbox back to the stored state. This class itself only sends request code 1.
        switch (requestCode) {
            case 1:
            case 2: {
                refreshCheckState();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Needs userInfo from the loader; it repeats the key lookup and checkbox update from
     * handleLoadResult.
     */
    private void refreshCheckState() {
        String phone = userInfo.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            savedPassword = AppPreferences.getProtectPassword(phone);
        } else {
            savedPassword = AppPreferences.getProtectPassword("guest");
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            protectCheckBox.setChecked(true);
        } else {
            protectCheckBox.setChecked(false);
        }
    }
}
