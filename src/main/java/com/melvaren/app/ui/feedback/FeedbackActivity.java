/*
 * A feedback form screen. The user picks a problem category from a dropdown popup, enters a phone
 * number and a description, can opt to attach a log file, and submits everything through the
 * feedback presenter. The chosen category index is saved to preferences on each pick and restored
 * when the screen opens. The phone field is filled from user info that loads in the background,
 * and a message passed in the start intent prefills the content field. The submit result comes
 * back through setToggleState, which closes the loading dialog and then either finishes the screen
 * or re-enables the submit button.
 */
package com.melvaren.app.ui.feedback;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.UserInfoView;
import com.melvaren.app.callback.setting.ToggleView;
import com.melvaren.app.module.resources.R;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IUserPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.settings.IFeedbackPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.UserInfo;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, UserInfoView, ToggleView {

    /**
     * Category labels come from a string array resource, and selectedType is an index into this
     * array.
     */
    private String[] feedbackTypes;
    private ListView popupListView;
    private PopupWindow typePopup;
    private FeedbackTypeAdapter typeAdapter;

    private TextView feedbackTypeTv;
    private EditText phoneEt;
    private EditText contentEt;
    private CheckBox logCheckBox;
    private Button commitButton;
    private Dialog loadingDialog;

    private IUserPresenter userPresenter;
    private IFeedbackPresenter feedbackPresenter;

    /**
     * Drives which arrow icon the category field shows. onClick flips it on each tap, and the
     * popup's dismiss listener sets it back to true.
     */
    private boolean popupDismissed = true;
    /**
     * Restored from preferences in initWidget, saved again on each pick in the popup, and sent to
     * commit as the feedback type.
     */
    private int selectedType = 0;

    /**
     * setCompoundDrawables draws a drawable only if it already has bounds, so the bounds are set
     * to the drawable's minimum size first. The arrow is placed on the right side of the category
     * field.
     */
    private void setTypeArrow(int res) {
        Drawable arrow = getResources().getDrawable(res);
        if (arrow != null) {
            arrow.setBounds(0, 0, arrow.getMinimumWidth(), arrow.getMinimumHeight());
            feedbackTypeTv.setCompoundDrawables(null, null, arrow, null);
        }
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
    }

    /** 预填写反馈内容 */
    public static void startWithMessage(Context context, String message) {
        // The key "extra.msg" must match the key that initWidget reads.
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("extra.msg", message);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter fields are assigned in addPresenter. initWidget calls userPresenter, so
        // the presenters are created before any of the view setup runs.
        PresenterBinder.createPresenters(this, IUserPresenter.class, IFeedbackPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // The views must be looked up before initWidget and setListener use them.
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        feedbackTypeTv = (TextView) findViewById(R.id.feedback_type_tv);
        phoneEt = (EditText) findViewById(R.id.feedback_phone_et);
        contentEt = (EditText) findViewById(R.id.feedback_content_et);
        logCheckBox = (CheckBox) findViewById(R.id.feedback_log_ck);
        commitButton = (Button) findViewById(R.id.feedback_commit_btn);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("反映问题");

        feedbackTypes = getResources().getStringArray(R.array.feedback_type);
        // The stored position is used directly as an array index, so it must fall within the range
        // of feedbackTypes.
        selectedType = AppPreferences.getFeedbackProblemPosition();
        feedbackTypeTv.setText(feedbackTypes[selectedType]);

        // 如有预填写反馈内容 自动填充
        String message = getIntent().getStringExtra("extra.msg");
        // A null or empty extra leaves the content field as it was inflated.
        if (StringUtils.isNotEmpty(message)) {
            contentEt.setText(message);
        }

        // The result arrives later in showUserInfo, which then overwrites the phone field.
        userPresenter.loadUserInfo();
    }

    @Override
    protected void setListener() {
        feedbackTypeTv.setOnClickListener(this);
        logCheckBox.setOnCheckedChangeListener(this);
        commitButton.setOnClickListener(this);
    }

    @Override
    protected AlertDialog onPermissionDenied(String[] permissions) {
        // Unchecking the box keeps it in step with the permission, so a refused permission means
        // commit sends false for the log flag.
        logCheckBox.setChecked(false);
        return super.onPermissionDenied(permissions);
    }

    @Override
    protected String getPageId() {
        return "FeedbackActivity";
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.feedback_commit_btn) {
            // The phone is validated before the content. Each failed check shows a toast and
            // returns before any dialog opens or the button is disabled.
            String phone = phoneEt.getText().toString();
            if (!PhoneValidator.isValidPhone(phone)) {
                ToastUtils.showToast(this, "输入的手机号码不正确");
                return;
            }
            String content = contentEt.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ToastUtils.showToast(this, "请填写反馈内容");
                return;
            }

            // The loading dialog and the disabled button stay until the presenter answers through
            // setToggleState.
            loadingDialog = LoadingDialogs.createDialog(mContext, "提交中..");
            commitButton.setEnabled(false);
            feedbackPresenter.commit(selectedType, phone, content, logCheckBox.isChecked());
        } else if (viewId == R.id.feedback_type_tv) {
            // Each tap builds and shows a new popup, and then the arrow state is toggled. For
            // example, on the first tap popupDismissed is true, so the open arrow is set and the
            // flag becomes false.
            showTypePopup(feedbackTypeTv);
            if (popupDismissed) {
                //打开
                setTypeArrow(R.drawable.sp_open);
                popupDismissed = false;
            } else {
                //关闭
                setTypeArrow(R.drawable.sp_close);
                popupDismissed = true;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking the box asks for the permission. Unchecking it does nothing here.
        if (isChecked) {
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            requestPermission(permission, "生成的日志文件将保存在外部SD卡，请授予权限");
        }
    }

    private void showTypePopup(final TextView textView) {
        View contentView = View.inflate(this, R.layout.wedget_pop, null);

        // The popup is focusable and accepts outside touches, so a touch outside it dismisses it,
        // and that runs the dismiss listener below.
        typePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);

        typePopup.setFocusable(true);
        typePopup.setOutsideTouchable(true);

        // The background is a black ARGB color with partial alpha.
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        typePopup.setBackgroundDrawable(cd);
        typePopup.showAsDropDown(textView);

        popupListView = (ListView) contentView.findViewById(R.id.widget_pop_lv);
        typeAdapter = new FeedbackTypeAdapter(feedbackTypes, this);
        popupListView.setAdapter(typeAdapter);

        // The adapter shows the check icon only on the row at the current selection.
        typeAdapter.setSelectedPosition(selectedType);
        typeAdapter.notifyDataSetInvalidated();

        popupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedType = position;
                // The pick is persisted so that the next time the screen opens, initWidget
                // restores it.
                AppPreferences.setFeedbackProblemPosition(selectedType);
                typeAdapter.setSelectedPosition(selectedType);
                typeAdapter.notifyDataSetInvalidated();
                textView.setText(feedbackTypes[position]);
                // Dismissing the popup runs the dismiss listener, which resets the arrow and
                // popupDismissed.
                if (typePopup.isShowing()) {
                    typePopup.dismiss();
                }
            }
        });

        typePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setTypeArrow(R.drawable.sp_close);
                popupDismissed = true;
            }
        });
    }

    @Override
    public void showUserInfo(UserInfo info) {
        // This replaces whatever the user may already have typed in the phone field.
        phoneEt.setText(info.getPhone());
    }

    @Override
    public void setToggleState(boolean state) {
        // A true state means the commit succeeded and the screen closes. A false state keeps the
        // form open and makes the button usable again for another try.
        DialogUtils.dismissDialog(loadingDialog);
        if (state) {
            ToastUtils.showToast(mContext, "反馈成功");
            finish();
        } else {
            commitButton.setEnabled(true);
            ToastUtils.showToast(mContext, "反馈失败");
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Each presenter is stored in the field that matches its interface. Presenters of other
        // types are only passed on to super.
        if (presenter instanceof IUserPresenter) {
            userPresenter = (IUserPresenter) presenter;
        } else if (presenter instanceof IFeedbackPresenter) {
            feedbackPresenter = (IFeedbackPresenter) presenter;
        }
    }

    /**
     * 提示重新登录并关闭页面
     */
    @Override
    public void showLogoutSuccess() {
        // Shows a prompt to log in again and then closes the screen.
        ToastUtils.showToast(mContext, "请重新登录");
        finish();
    }

    /**
     * A list adapter with one row per category label. A row shows its check icon only when its
     * position equals selectedPosition, which the popup updates before calling
     * notifyDataSetInvalidated.
     */
    private class FeedbackTypeAdapter extends BaseAdapter {

        private String[] types;
        private LayoutInflater inflater;
        private int selectedPosition = 0;

        public FeedbackTypeAdapter(String[] types, Context context) {
            this.types = types;
            this.inflater = LayoutInflater.from(context);
        }

        public void setSelectedPosition(int position){
            this.selectedPosition = position;
        }

        @Override
        public int getCount() {
            return types.length;
        }

        @Override
        public Object getItem(int position) {
            return types[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call.
            convertView = inflater.inflate(R.layout.item_feedback_sp, null);
            TextView typeNameTv = (TextView) convertView.findViewById(R.id.item_feedback_type_name_tv);
            ImageView typeIconIv = (ImageView) convertView.findViewById(R.id.item_feedback_type_iv);

            typeNameTv.setText(types[position]);

            if (selectedPosition == position) {
                typeIconIv.setVisibility(View.VISIBLE);
            } else {
                typeIconIv.setVisibility(View.GONE);
            }

            return convertView;
        }
    }
}
