/*
 * Shows the signed-in user's profile and lets them change avatar and nickname, log out, and choose
 * a home-page mode. onCreate runs findWidget, initWidget and setListener in that order, and
 * initWidget starts loader 0, whose cursor reaches showUserInfo through onLoadFinished and fills
 * userInfo. Avatar and nickname edits come back through onActivityResult under request codes 0 and
 * 1, which change userInfo and ask UserService to update while progressDialog is shown. Update and
 * logout outcomes arrive as local broadcasts in onLocalReceive, which dismisses that dialog and
 * reports failures. A confirmed mode change is saved to AppPreferences and broadcast before the
 * page closes.
 */
package com.melvaren.app.ui.user;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.res.generated.R;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.PermissionManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.Arrays;
import java.util.Set;

/**
 * 个人信息
 */
public class UserInfoActivity extends BaseActivity implements LoaderManager.LoaderCallbacks, View.OnClickListener {

    private RoundedImageView avatarView;
    private TextView nickNameView;
    private TextView idView;
    private TextView cityView;
    private TextView jobView;
    private Button logoutButton;
    private LinearLayout headPicLayout;
    private LinearLayout editNameLayout;
    private LinearLayout mainTypeLayout;
    private TextView mainTypeView;
    private View mainTypeDivider1, mainTypeDivider2;
    private WheelSelectView mainTypeWheel;

    /**
     * Set only by showUserInfo; onClick and onActivityResult read it, so those paths expect the
     * loader to have delivered a cursor first.
     */
    private UserInfo userInfo;//个人信息实体

    /**
     * Array order matches the stored preference values: index 0 is saved as 0 and index 1 as 1.
     */
    private String[] mainTypeNames;
    /**
     * Index of the currently applied mode; used to open the wheel on it and to ignore a pick that
     * does not change anything.
     */
    private int mainTypeIndex;

    //对话框
    private Dialog progressDialog = null;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * Parses the cursor into userInfo and fills the views only when the token is non-empty, so a
     * user without a token leaves the layout defaults in place.
     */
    public void showUserInfo(Loader<Cursor> loader, Cursor data) {
        userInfo = CursorParser.getUserInfo(data);
        if (!TextUtils.isEmpty(userInfo.getToken())) {
            //显示用户名称
            nickNameView.setText(userInfo.getDisplayName());
            //显示用户ID
            idView.setText(userInfo.getUserId());
            //显示城市
            cityView.setText(userInfo.getCity());
            //显示职业
            jobView.setText(userInfo.getJob());
            //显示头像
            String AvatarUrl = userInfo.getAvatarUrl();
            // The avatar string is resolved to a local drawable resource id, not loaded as an
            // image from the URL.
            int resId = ImageUtils.getDrawableResId(mContext, AvatarUrl);
            avatarView.setImageResource(resId);
        }
    }

    /**
     * Must run after setContentView, because every lookup searches the inflated layout.
     */
    @Override
    protected void findWidget() {
        super.findWidget();
        avatarView = (RoundedImageView) findViewById(R.id.activity_user_info_icon_iv);
        nickNameView = (TextView) findViewById(R.id.activity_user_info_nick_tv);
        idView = (TextView) findViewById(R.id.activity_user_info_id_tv);
        cityView = (TextView) findViewById(R.id.activity_user_info_city_tv);
        jobView = (TextView) findViewById(R.id.activity_user_info_job_tv);
        logoutButton = (Button) findViewById(R.id.activity_user_info_logout_bt);
        headPicLayout = (LinearLayout) findViewById(R.id.activity_user_info_head_pic_ll);
        editNameLayout = (LinearLayout) findViewById(R.id.activity_user_info_edit_name_ll);
        mainTypeLayout = (LinearLayout) findViewById(R.id.activity_user_info_edit_main_type_ll);
        mainTypeView = (TextView) findViewById(R.id.activity_user_info_main_type_tv);
        mainTypeDivider1 = findViewById(R.id.activity_user_info_edit_main_type_divider1);
        mainTypeDivider2 = findViewById(R.id.activity_user_info_edit_main_type_divider2);
        mainTypeWheel = (WheelSelectView) findViewById(R.id.attribute_main_type_wsv);
    }

    @Override
    protected String getPageId() {
        return "个人信息";
    }

    /**
     * Sets the title, decides whether the mode row is shown, restores the saved mode text and
     * starts the user loader.
     */
    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("个人信息");
        // 显示及隐藏首页模式
        if (PermissionManager.isOwner() && !BuildFlavorConfig.isModeTwo()) {
            // The mode row and its two dividers are shown only to an owner when the flavor is not
            // mode two; otherwise all three are hidden together.
            mainTypeLayout.setVisibility(View.VISIBLE);
            mainTypeDivider1.setVisibility(View.VISIBLE);
            mainTypeDivider2.setVisibility(View.VISIBLE);
        } else {
            // 隐藏首页模式控件
            mainTypeLayout.setVisibility(View.GONE);
            mainTypeDivider1.setVisibility(View.GONE);
            mainTypeDivider2.setVisibility(View.GONE);
        }

        // 恢复首页模式选择
        if (AppPreferences.getMainPageType(getBookAndUserId()) == 0) {
            // Stored 0 shows 老板模式 and 1 shows 店长模式; any other value leaves the text from the
            // layout.
            mainTypeView.setText("老板模式");
        } else if (AppPreferences.getMainPageType(getBookAndUserId()) == 1) {
            mainTypeView.setText("店长模式");
        }

        mainTypeNames = new String[]{"老板模式", "店长模式"};

        mainTypeWheel.setData("请选择首页模式", mainTypeNames);
        // Derived from the displayed text, e.g. stored 1 → text 店长模式 → index 1; if the text
        // matches neither name, indexOf gives -1.
        mainTypeIndex = Arrays.asList(mainTypeNames).indexOf(mainTypeView.getText().toString());
        // init loader
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without an Intent carries nothing to apply, so nothing is updated.
        if (data == null) {
            return;
        }
        String avatarUrl, nickName;
        switch (requestCode) {
            //更换头像
            case 0:
                // Request code 0 is the one passed to ChooseAvatarActivity in onClick; the whole
                // userInfo is sent with the new avatar.
                avatarUrl = data.getStringExtra("extra.avatarUrl");
                userInfo.setAvatarUrl(avatarUrl);
                // The dialog is stored so the action.updateUserInfo broadcast can dismiss it.
                progressDialog = LoadingDialogs.createDialog(this, "正在更新");
                UserService.startUpdateUserInfo(this, userInfo);
                break;
            //设置昵称
            case 1:
                // Request code 1 matches the EditNickNameActivity launch in onClick.
                nickName = data.getStringExtra("extra.editNickName");
                userInfo.setNickname(nickName);
                progressDialog = LoadingDialogs.createDialog(this, "正在更新");
                UserService.startUpdateUserInfo(this, userInfo);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open mode wheel and only leaves the page when the wheel is hidden.
        if (mainTypeWheel.isShown()) {
            mainTypeWheel.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.activity_user_info_head_pic_ll) {
            // 更换头像
            ChooseAvatarActivity.start(UserInfoActivity.this, 0, userInfo.getAvatarUrl());
        } else if (id == R.id.activity_user_info_edit_name_ll) {
            // 设置用户名称
            // 传当前名称 和 请求码
            EditNickNameActivity.start(UserInfoActivity.this, 1, nickNameView.getText().toString());
        } else if (id == R.id.activity_user_info_logout_bt) {
            // 退出登录
            UserService.startLogout(this);
            // A dialog is created only if none is pending, so repeated taps do not stack dialogs,
            // though each tap still starts a logout.
            if (progressDialog == null) {
                progressDialog = LoadingDialogs.createDialog(this);
            }
        } else if (id == R.id.activity_user_info_edit_main_type_ll) {
            // The wheel opens on the applied mode so the user sees the current choice selected.
            mainTypeWheel.show();
            mainTypeWheel.setCurrentItem(mainTypeIndex);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: views must exist before initWidget and setListener use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only loader id 0 is handled; it queries every column of the user URI for this package,
        // and other ids get null.
        switch (id) {
            case 0:
                Uri uri = ProviderContract.UserUris.getUri(getPackageName());
                return new CursorLoader(this, uri, null, null, null, null);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The class implements the raw LoaderCallbacks type, so data arrives as Object; the cast
        // matches the CursorLoader built in onCreateLoader.
        showUserInfo(loader, (Cursor) data);

    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        // Any pending dialog is closed first, whichever action arrived.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        String action = intent.getAction();
        // A missing result extra counts as failure because the default is false.
        boolean result = intent.getBooleanExtra("extra.result", false);
        String reason = intent.getStringExtra("extra.resultDescription");
        if (action.equals("action.logout")) {
            // Logout success shows a toast and closes the page; failure keeps it open.
            if (result) {
                ToastUtils.showToast(UserInfoActivity.this, "退出登录成功");
                finish();
            } else {
                // 退出登录失败
                if (TextUtils.isEmpty(reason)) {
                    // Fallback text used when the service gives no reason.
                    reason = "退出登录失败";
                }
                ToastUtils.showToast(this, reason);
            }
        } else if (action.equals("action.updateUserInfo")) {
            // A successful update shows no toast; only failures are reported.
            if (!result) {
                if (TextUtils.isEmpty(reason)) {
                    reason = "更新失败";
                }
                ToastUtils.showToast(this, reason);
            }
        }
    }

    @Override
    protected Set<String> registerLocalReceivers() {
        // Adds both actions to the base set so onLocalReceive receives them.
        Set<String> actions = super.registerLocalReceivers();
        actions.add("action.logout");
        actions.add("action.updateUserInfo");
        return actions;
    }

    @Override
    protected void setListener() {
        super.setListener();
        logoutButton.setOnClickListener(this);
        headPicLayout.setOnClickListener(this);
        editNameLayout.setOnClickListener(this);
        mainTypeLayout.setOnClickListener(this);

        mainTypeWheel.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(final int position, final String name) {
                // Picking the mode already applied does nothing; a different one asks for
                // confirmation first.
                if (position != mainTypeIndex) {
                    String confirmText = "是否切换到【" + name + "】";
                    // Only the 是 button has a listener; 否 passes null and so changes nothing.
                    DialogUtils.showConfirmDialog(mContext, "请确认修改", confirmText, "是", "否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // On confirm the index, label and saved preference are updated
                            // together so they stay in step.
                            mainTypeIndex = position;
                            String item = mainTypeNames[position];
                            mainTypeView.setText(item);
                            // The stored value is chosen by name: 老板模式 → 0, 店长模式 → 1.
                            if ("老板模式".equalsIgnoreCase(item)) {
                                AppPreferences.setMainPageType(getBookAndUserId(), 0);
                            } else if ("店长模式".equalsIgnoreCase(item)) {
                                AppPreferences.setMainPageType(getBookAndUserId(), 1);
                            }

                            // 发送广播切换主页面
                            Intent intent = new Intent("action.switchMainPageType");
                            // The broadcast goes out before finish so the main page can switch to
                            // the new mode.
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                            finish();// 关闭用户信息页面
                        }
                    }, null);
                }

            }
        });
    }
}
