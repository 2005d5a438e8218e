/*
 * Signs a user in with a phone number and password, then sends them on to the right screen. The
 * shared text watcher keeps the login button and field icons in step with the input, and onClick
 * hands the values to the login presenter. The presenter answers through showInputError, where an
 * empty error counts as success and starts the account book load. onAccountBooksLoaded then either
 * enters a store or, when no books exist, fetches the member config. That can lead on to creating
 * an account book, loading its info and setting the store type. loadingDialog,
 * waitingForMemberConfig and finished are shared by these callbacks.
 */
package com.melvaren.app.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.MapView;
import com.melvaren.app.callback.TextInputView;
import com.melvaren.app.callback.accountbook.AccountBookView;
import com.melvaren.app.callback.accountbook.CreateAccountBookView;
import com.melvaren.app.callback.guidepage.AccountBookLoader;
import com.melvaren.app.callback.guidepage.ChooseTypeView;
import com.melvaren.app.callback.member.MemberConfigView;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.ILocationPresenter;
import com.melvaren.app.presenter.ILoginPresenter;
import com.melvaren.app.presenter.accountbook.IAccountBookPresenter;
import com.melvaren.app.presenter.accountbook.ICreateAccountBookPresenter;
import com.melvaren.app.presenter.guidepage.IChooseTypePresenter;
import com.melvaren.app.presenter.guidepage.IGuidePresenter;
import com.melvaren.app.presenter.register.IMemberConfigPresenter;
import com.melvaren.app.resources.main.R;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.guidepage.GuideStoreInfoActivity;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.professional.UpgradeProfessionalActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.useragent.bean.MMRMemberConfig;

import java.util.List;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        AccountBookView, CreateAccountBookView, ChooseTypeView, AccountBookLoader, MemberConfigView, MapView, TextInputView {
    /**
     * Both input fields share this watcher, so every edit in either one re-reads both values.
     * phoneNumber and password are assigned only here, and onClick reads them later.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Values are trimmed, so input made only of spaces counts as empty and keeps the
            // button disabled.
            phoneNumber = nameEditText.getText().toString().trim();
            password = passwordEditText.getText().toString().trim();

            // Both values must be non-empty. For example, phone "13800000000" with an empty
            // password leaves the button disabled.
            if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password)) {
                loginButton.setEnabled(true);
            } else {
                loginButton.setEnabled(false);
            }

            // A non-empty field gets the selected icon only while it is focusable. An empty field
            // gets the normal icon back only when it is not focusable, so a focusable field that
            // is cleared keeps the selected icon.
            if (!TextUtils.isEmpty(phoneNumber)) {
                if (nameEditText.isFocusable()) {
                    setEditTextIcon(nameEditText, R.drawable.ic_phone_number_select);
                }
            } else {
                if (!nameEditText.isFocusable()) {
                    setEditTextIcon(nameEditText, R.drawable.ic_phone_number_normal);
                }
            }

            if (!TextUtils.isEmpty(password)) {
                if (passwordEditText.isFocusable()) {
                    setEditTextIcon(passwordEditText, R.drawable.ic_password_select);
                }
            } else {
                if (!passwordEditText.isFocusable()) {
                    setEditTextIcon(passwordEditText, R.drawable.ic_password_normal);
                }
            }
            //开发版本输入66880000000时，显示用户ID和令牌登录输入框
            if (BuildFlavorConfig.isDevFlavor() && "66880000000".equals(phoneNumber)) {
                userIdEditText.setVisibility(View.VISIBLE);
                tokenEditText.setVisibility(View.VISIBLE);
            }
        }
    };

    private EditText nameEditText;
    private EditText passwordEditText;
    private EditText userIdEditText;
    private EditText tokenEditText;
    private Button loginButton;
    private TextView newUserTextView;
    private TextView findPasswordTextView;

    protected ILoginPresenter loginPresenter;
    protected IAccountBookPresenter accountBookPresenter;
    protected IGuidePresenter guidePresenter;
    protected ILocationPresenter locationPresenter;
    protected IMemberConfigPresenter memberConfigPresenter;

    protected ICreateAccountBookPresenter createAccountBookPresenter;
    protected IChooseTypePresenter chooseTypePresenter;


    /**
     * Null until the watcher first runs. showInputHint's setText also fires the watcher, which
     * fills it.
     */
    private String phoneNumber;
    private String password;
    /**
     * A single slot shared by showLoading, onAccountBooksLoaded and showMemberConfig. Each new
     * dialog replaces the reference, and every dismiss acts on the current one.
     */
    private Dialog loadingDialog;
    /**
     * Set only when onAccountBooksLoaded finds no account books. Until then, showMemberConfig only
     * dismisses the dialog and does nothing else.
     */
    private boolean waitingForMemberConfig;
    /**
     * Guards the final hand-off, so that onAccountBooksLoaded and onUpdateSucceeded act only
     * before the guide page has been opened.
     */
    private boolean finished;

    /**
     * 启动登录页并等待结果
     *
     * @param activity 依附的activity
     */
    public static void start(Activity activity, int requestCode) {
        // The caller gets RESULT_OK back under requestCode once the login succeeds, else the
        // RESULT_CANCELED set in onCreate.
        final Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 启动
     *
     * @param context context
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * The bounds are set explicitly because setCompoundDrawables draws only drawables that already
     * have bounds. The icon goes in the left slot and clears the other three. Nothing happens if
     * the drawable is null.
     */
    private void setEditTextIcon(EditText editText, int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            editText.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before findWidget looks up views, and initWidget and
        // setListener both use the fields that findWidget fills.
        setContentView(R.layout.activity_login);
        findWidget();
        initWidget();
        setListener();
        // This default result stands when the user backs out; a successful login replaces it.
        setResult(RESULT_CANCELED);
    }

    @Override
    protected void onDestroy() {
        // The loading dialog is dismissed while the window still exists, so it does not outlive
        // the activity.
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return "登录";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        nameEditText = (EditText) findViewById(R.id.activity_login_name_et);
        passwordEditText = (EditText) findViewById(R.id.activity_login_password_et);
        userIdEditText = (EditText) findViewById(R.id.activity_login_user_id_et);
        tokenEditText = (EditText) findViewById(R.id.activity_login_token_et);
        loginButton = (Button) findViewById(R.id.activity_login_btn);
        newUserTextView = (TextView) findViewById(R.id.activity_login_new_user_tv);
        findPasswordTextView = (TextView) findViewById(R.id.activity_login_find_password_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mToolbar.setVisibility(View.VISIBLE);
        // The register link starts hidden. showInputHint shows it when it gets an empty hint.
        newUserTextView.setVisibility(View.GONE);
        mTitleTv.setText("账号登录");

        if (loginPresenter != null) {
            loginPresenter.init();
        }

        // The token login fields start hidden. Only the watcher can reveal them.
        userIdEditText.setVisibility(View.GONE);
        tokenEditText.setVisibility(View.GONE);

    }

    @Override
    protected void setListener() {
        super.setListener();
        nameEditText.addTextChangedListener(textWatcher);
        passwordEditText.addTextChangedListener(textWatcher);
        newUserTextView.setOnClickListener(this);
        findPasswordTextView.setOnClickListener(this);
        loginButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The button is disabled while the request runs, so it cannot be submitted twice.
        // showInputError enables it again on failure. When the user ID field is visible, token
        // login is used and the password is not sent.
        if (id == R.id.activity_login_btn) {
            showLoading("登录中");
            loginButton.setEnabled(false);
            if (userIdEditText.isShown()) {
                loginPresenter.tokenLogin(phoneNumber, userIdEditText.getText().toString(), tokenEditText.getText().toString());
            } else {
                loginPresenter.login(phoneNumber, password);
            }

        } else if (id == R.id.activity_login_new_user_tv) {
            RegisterActivity.start(this);
        } else if (id == R.id.activity_login_find_password_tv) {
            FindPasswordActivity.start(this, false);
        }
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public void openMain() {
        MainActivity.start(mContext);
        finish();
    }

    @Override
    public void showInputHint(String hint) {
        // A non-empty hint fills in the phone field. Its setText fires the watcher, which updates
        // phoneNumber and the button state, and focus then moves to the password. An empty hint
        // shows the register link instead.
        if (!TextUtils.isEmpty(hint)) {
            nameEditText.setText(hint);
            setEditTextIcon(nameEditText, R.drawable.ic_phone_number_select);
            passwordEditText.requestFocus();
        } else {
            newUserTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showInputError(String error) {
        // The dialog is dismissed on both outcomes. The button stays disabled on success because
        // the flow goes on to other screens.
        hideLoading();
        // An empty error means the login succeeded. Loading the account book list leads on to
        // onAccountBooksLoaded.
        if (TextUtils.isEmpty(error)) {
            setResult(RESULT_OK);
            ToastUtils.showToast(mContext, getString(R.string.login_success));
            accountBookPresenter.loadAccountBookList();
            locationPresenter.uploadLocation("用户登录", false);
        } else {
            loginButton.setEnabled(true);
            ToastUtils.showToast(mContext, error);
        }
    }

    @Override
    public void promptLocationPermission() {
    }

    @Override
    public void showError(String message) {
        ToastUtils.showToast(mContext, message);
    }

    /**
     * The end of the login flow: it closes any loading dialog and opens the store-info guide.
     */
    @Override
    public void onUpdateSucceeded() {
        DialogUtils.dismissDialog(loadingDialog);
        // finished makes sure the guide page is opened and this activity finished only once, even
        // if this callback repeats. onAccountBooksLoaded ignores calls after that.
        if (!finished) {
            GuideStoreInfoActivity.start(mContext);
            finished = true;
            finish();
        }
    }

    @Override
    public void openChooseRole() {
        ChooseRoleActivity.start(mContext);
    }

    @Override
    public void openChooseStore() {
        ChooseStoreActivity.start(mContext);
    }

    /**
     * The need_choose_role_type resource flag decides the route. When it is true, the books go
     * straight to enterStore, even if the list is null or empty. When it is false, a null or empty
     * list (for example size 0) shows a new loading dialog and asks for the member config with
     * true. A list with one or more books goes to enterStore.
     */
    @Override
    public void onAccountBooksLoaded(String currentAccountBookId, List<AccountBooksInfo> accountBooks) {
        if (!finished) {
            if (getResources().getBoolean(R.bool.need_choose_role_type)) {
                ToastUtils.showToast(mContext, getString(R.string.login_success));
                guidePresenter.enterStore(accountBooks);
            } else {
                if (accountBooks == null || accountBooks.isEmpty()) {
                    loadingDialog = LoadingDialogs.createDialog(mContext);
                    waitingForMemberConfig = true;
                    memberConfigPresenter.startGetMemberConfig(true);
                } else {
                    guidePresenter.enterStore(accountBooks);
                }
            }
        }
    }

    @Override
    public void showAddress(String country, String province, String city, double latitude, double longitude) {
        //do nothing
    }

    /**
     * On success the loading dialog stays open while the book info loads; updateViewState closes
     * it. On failure it is closed here.
     */
    @Override
    public void onCreateAccountBookResult(boolean success, String s) {
        if (success) {
            chooseTypePresenter.loadBookInfoData();
        } else {
            DialogUtils.dismissDialog(loadingDialog);
            ToastUtils.showToast(mContext, "账本数据创建失败");
        }
    }

    /**
     * The dialog is dismissed on either result. On success the book info gets the fixed store type
     * "外卖店".
     */
    @Override
    public void updateViewState(boolean success) {
        DialogUtils.dismissDialog(loadingDialog);
        if (success) {
            chooseTypePresenter.updateBookInfo("外卖店");
        } else {
            ToastUtils.showToast(mContext, "店铺类型数据加载失败");
        }
    }

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    /**
     * Each call makes a new dialog and stores it, so hideLoading dismisses the newest one.
     */
    @Override
    public void showLoading(String message) {
        loadingDialog = LoadingDialogs.createDialog(mContext, message);
    }

    @Override
    public void showMemberConfig(boolean isSuccess, MMRMemberConfig memberConfig) {
        DialogUtils.dismissDialog(loadingDialog);
        // Only a successful fetch requested by onAccountBooksLoaded goes further. memberConfig is read
        // without a null check when isSuccess is true.
        if (waitingForMemberConfig && isSuccess) {
            // A bookCount of 0 shows a dialog whose button opens the upgrade screen. Any other
            // count goes on to create an account book.
            if (memberConfig.bookCount == 0) {
                DialogUtils.showMessageWithButtonAndListener(this, "温馨提示", "您暂无行业版使用权限，请登录优铺官网www.youpu.example进行购买",
                        "去购买", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UpgradeProfessionalActivity.launch(LoginActivity.this);
                            }
                        });
            } else {
                loadingDialog = LoadingDialogs.createDialog(mContext);
                // Order of the chain: onCreateAccountBookResult loads book info, then
                // updateViewState sets the store type.
                createAccountBookPresenter.createNewAccountBook();
            }
        }
    }
}
