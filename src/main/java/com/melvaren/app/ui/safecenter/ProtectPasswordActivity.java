/*
 * Reads a four-digit protection password from an on-screen keypad. Depending on the navigateMode
 * extra, it checks the entry against the saved password, clears the saved one, or stores a new
 * one. A loader reads the current user from the user content provider, and handleLoadResult keeps
 * that UserInfo. getSavedPassword and the save paths use it to choose the preference key: the
 * user's phone, or 'guest' when the phone is empty. Each key press updates passwordBuilder and the
 * row of circle indicators; once four digits are entered, onClick runs the branch for the mode and
 * reports back through setResult.
 */
package com.melvaren.app.ui.safecenter;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.application.ActivityStack;
import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

public class ProtectPasswordActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

    /**
     * Read from extra.navigateMode. 0 verifies with the up button hidden, 1 verifies then clears,
     * 2 verifies, 3 sets a new password with confirmation, and 4 verifies while back closes the
     * whole activity stack. The value is -1 when the extra is missing, which gets the default
     * layout and matches no branch in onClick.
     */
    private int navigateMode;

    private LinearLayout circleContainer;
    private TextView digit0View;
    private TextView digit1View;
    private TextView digit2View;
    private TextView digit3View;
    private TextView digit4View;
    private TextView digit5View;
    private TextView digit6View;
    private TextView digit7View;
    private TextView digit8View;
    private TextView digit9View;
    private LinearLayout deleteView;

    /**
     * Digits typed so far; its length also serves as the index into the circle indicator children.
     */
    private StringBuilder passwordBuilder = new StringBuilder();
    /**
     * True while mode 3 waits for the first entry; the second entry is then compared with
     * firstPassword.
     */
    private boolean firstStep = true;

    private String firstPassword;
    /**
     * Null until the user loader finishes; every password branch reads it to pick the preference
     * key.
     */
    private UserInfo userInfo;
    private Dialog loadingDialog;

    /**
     * Used when the caller needs RESULT_OK or RESULT_CANCELED back in onActivityResult.
     */
    public static void startForResult(Activity context, int requestCode, int navigateMode) {
        Intent intent = new Intent(context, ProtectPasswordActivity.class);
        intent.putExtra("extra.navigateMode", navigateMode);
        context.startActivityForResult(intent, requestCode);
    }

    public static void start(Context context, int navigateMode) {
        Intent intent = new Intent(context, ProtectPasswordActivity.class);
        intent.putExtra("extra.navigateMode", navigateMode);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "ProtectPasswordActivity";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // Mode 0 hides the up button and shows the icon; every other mode shows the up button and
        // sets a prompt title.
        navigateMode = getIntent().getIntExtra("extra.navigateMode", -1);
        switch (navigateMode) {
            case 0: {
                if (mActionBar != null) {
                    mActionBar.setDisplayHomeAsUpEnabled(false);
                }
                showIcon(true);
                break;
            }
            default: {
                if (mActionBar != null) {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                }
                showIcon(false);
                mTitleTv.setText("请输入密码");
                break;
            }
        }
        // The user loader starts only after navigateMode is read, because handleLoadResult checks
        // the mode to close mode 4 early.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onBackPressed() {
        // Back always reports a cancel. In mode 4 it also finishes every activity tracked by
        // ActivityStack instead of returning to the previous screen.
        setResult(RESULT_CANCELED);
        if (navigateMode == 4) {
            ActivityStack.getInstance().finishAll();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        circleContainer = (LinearLayout) findViewById(R.id.activity_safe_center_protect_password_circle_ll);

        digit0View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num0_tv);
        digit1View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num1_tv);
        digit2View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num2_tv);
        digit3View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num3_tv);
        digit4View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num4_tv);
        digit5View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num5_tv);
        digit6View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num6_tv);
        digit7View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num7_tv);
        digit8View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num8_tv);
        digit9View = (TextView) findViewById(R.id.activity_safe_center_protect_password_num9_tv);
        deleteView = (LinearLayout) findViewById(R.id.activity_safe_center_protect_password_delete_ll);
    }

    @Override
    protected void setListener() {
        super.setListener();
        digit0View.setOnClickListener(ProtectPasswordActivity.this);
        digit1View.setOnClickListener(ProtectPasswordActivity.this);
        digit2View.setOnClickListener(ProtectPasswordActivity.this);
        digit3View.setOnClickListener(ProtectPasswordActivity.this);
        digit4View.setOnClickListener(ProtectPasswordActivity.this);
        digit5View.setOnClickListener(ProtectPasswordActivity.this);
        digit6View.setOnClickListener(ProtectPasswordActivity.this);
        digit7View.setOnClickListener(ProtectPasswordActivity.this);
        digit8View.setOnClickListener(ProtectPasswordActivity.this);
        digit9View.setOnClickListener(ProtectPasswordActivity.this);
        deleteView.setOnClickListener(ProtectPasswordActivity.this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_safe_center_protect_password_num0_tv) {
            passwordBuilder.append("0");
        } else if (id == R.id.activity_safe_center_protect_password_num1_tv) {
            passwordBuilder.append("1");
        } else if (id == R.id.activity_safe_center_protect_password_num2_tv) {
            passwordBuilder.append("2");
        } else if (id == R.id.activity_safe_center_protect_password_num3_tv) {
            passwordBuilder.append("3");
        } else if (id == R.id.activity_safe_center_protect_password_num4_tv) {
            passwordBuilder.append("4");
        } else if (id == R.id.activity_safe_center_protect_password_num5_tv) {
            passwordBuilder.append("5");
        } else if (id == R.id.activity_safe_center_protect_password_num6_tv) {
            passwordBuilder.append("6");
        } else if (id == R.id.activity_safe_center_protect_password_num7_tv) {
            passwordBuilder.append("7");
        } else if (id == R.id.activity_safe_center_protect_password_num8_tv) {
            passwordBuilder.append("8");
        } else if (id == R.id.activity_safe_center_protect_password_num9_tv) {
            passwordBuilder.append("9");
        } else if (id == R.id.activity_safe_center_protect_password_delete_ll) {
            deleteLastDigit();
        }

        // Updates the indicators after the buffer changes. For a digit, the new length n marks
        // circle n-1 as selected: typing a second digit gives length 2, so child 1 is marked. For
        // delete, the remaining length n clears circle n: deleting from 2 digits leaves 1, so
        // child 1 is reset.
        int childIndex = passwordBuilder.length();
        if (v.getId() != R.id.activity_safe_center_protect_password_delete_ll) {
            circleContainer.getChildAt(childIndex - 1).setBackgroundResource(R.drawable.gray_circle_point_selected);
        } else {
            if (childIndex >= 0) {
                circleContainer.getChildAt(childIndex).setBackgroundResource(R.drawable.gray_circle_point_normal);
            }
        }

        // Only exactly four digits trigger a check. The buffer is emptied afterwards on a mismatch
        // and after the first step of mode 3.
        if (passwordBuilder.length() == 4) {
            String passwordText = passwordBuilder.toString().trim();
            String savedPassword = "";
            switch (navigateMode) {
                case 0: {
                    savedPassword = getSavedPassword();
                    // With no saved password, modes 0 to 2 return here and leave the four digits
                    // in the buffer and the circles filled.
                    if (TextUtils.isEmpty(savedPassword)) {
                        return;
                    }
                    if (passwordText.equals(savedPassword)) {
                        setResult(RESULT_OK);
                        ProtectPasswordActivity.this.finish();
                    } else {
                        showErrorAndReset("密码输入错误,请重新输入");
                    }
                    break;
                }
                case 1: {
                    savedPassword = getSavedPassword();
                    if (TextUtils.isEmpty(savedPassword)) {
                        return;
                    }
                    if (passwordText.equals(savedPassword)) {
                        // On a match, the password is cleared by saving an empty string under the
                        // same key that getSavedPassword reads.
                        if (!TextUtils.isEmpty(userInfo.getPhone())) {
                            AppPreferences.saveProtectPassword(userInfo.getPhone(), "");
                        } else {
                            AppPreferences.saveProtectPassword("guest", "");
                        }
                        ToastUtils.show(mContext, "密码清除成功");
                        setResult(RESULT_OK);
                        ProtectPasswordActivity.this.finish();
                    } else {
                        showErrorAndReset("密码输入错误,请重新输入");
                    }
                    break;
                }
                case 2: {
                    savedPassword = getSavedPassword();
                    if (TextUtils.isEmpty(savedPassword)) {
                        return;
                    }
                    if (passwordText.equals(savedPassword)) {
                        setResult(RESULT_OK);
                        ProtectPasswordActivity.this.finish();
                    } else {
                        showErrorAndReset("密码输入错误,请重新输入");
                    }
                    break;
                }
                case 3: {
                    // First pass of mode 3: keep the entry, change the title to ask for it again,
                    // and empty both the circles and the buffer for the confirmation.
                    if (firstStep) {
                        firstPassword = passwordBuilder.toString().trim();
                        mTitleTv.setText("请再次输入密码");
                        resetCircles();
                        firstStep = false;
                        clearInput();
                        return;
                    }
                    String tempPassword = passwordBuilder.toString().trim();
                    // On a match, the new password is stored under the phone key, or under 'guest'
                    // when the user has no phone. On a mismatch, firstStep stays false and
                    // firstPassword is kept, so the next four digits are checked against it again.
                    if (firstPassword.equals(tempPassword)) {
                        String phone = userInfo.getPhone();
                        if (!TextUtils.isEmpty(phone)) {
                            AppPreferences.saveProtectPassword(phone, tempPassword);
                        } else {
                            AppPreferences.saveProtectPassword("guest", tempPassword);
                        }
                        ToastUtils.show(mContext, "密码设置成功");
                        setResult(RESULT_OK);
                        ProtectPasswordActivity.this.finish();
                    } else {
                        showErrorAndReset("两次的密码不一致,请重新输入");
                    }
                    break;
                }
                case 4: {
                    // There is no empty check here because handleLoadResult already closes mode 4
                    // when no password is saved. A match finishes the screen without setting a
                    // result.
                    savedPassword = getSavedPassword();
                    if (passwordText.equals(savedPassword)) {
                        Log.d("ProtectPassword", "onClick: 密码输入正确");
                        ProtectPasswordActivity.this.finish();
                    } else {
                        showErrorAndReset("密码输入错误,请重新输入");
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    /**
     * Shows the message, then empties the buffer and all four circles so the next entry starts
     * again at circle 0.
     */
    private void showErrorAndReset(String msg) {
        ToastUtils.show(mContext, msg);
        clearInput();
        resetCircles();
    }

    /**
     * The key is the user's phone, or 'guest' when the phone is empty, which matches the keys used
     * when saving.
     */
    private String getSavedPassword() {
        String savedPassword;
        String phone = userInfo.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            savedPassword = AppPreferences.getProtectPassword(phone);
        } else {
            savedPassword = AppPreferences.getProtectPassword("guest");
        }
        return savedPassword;
    }

    /**
     * Deleting from an empty buffer does nothing, so its length never drops below zero.
     */
    public void deleteLastDigit() {
        if (passwordBuilder.length() > 0) {
            passwordBuilder.deleteCharAt(passwordBuilder.length() - 1);
        }
    }

    public void clearInput() {
        passwordBuilder.delete(0, passwordBuilder.length());
    }

    /**
     * Expects circleContainer to hold at least four children, one per digit.
     */
    public void resetCircles() {
        for (int i = 0; i < 4; i++) {
            circleContainer.getChildAt(i).setBackgroundResource(R.drawable.gray_circle_point_normal);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_center_protect_password_view);
        // Views are looked up first because initWidget and setListener both use them.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The loading dialog is created here together with the loader and dismissed in
        // handleLoadResult.
        loadingDialog = LoadingDialogs.createDialog(mContext, getString(R.string.loading));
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

    /**
     * Runs when the user cursor arrives. It dismisses the loading dialog and parses the user. In
     * mode 4 it then closes the screen at once if that user has no saved password, since there is
     * nothing to verify.
     */
    public void handleLoadResult(Loader<Cursor> loader, Cursor data) {
        DialogUtils.dismissDialog(loadingDialog);
        switch (loader.getId()) {
            case 0: {
                userInfo = CursorParser.parseUserInfo(data);
                break;
            }
            default:
                break;
        }
        if (navigateMode == 4 && TextUtils.isEmpty(getSavedPassword())) {
            finish();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    protected void onDestroy() {
        // Destroys loader 0 together with the activity, so no user query result is delivered
        // afterwards.
        getSupportLoaderManager().destroyLoader(0);
        super.onDestroy();
    }
}
