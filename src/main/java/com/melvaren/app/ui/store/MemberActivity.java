/*
 * Shows one store member's details and lets the user edit the remark, switch between the two named
 * roles, remove the member or quit the store. onCreate reads the user id from the intent and asks
 * memberDetailPresenter to load the member. showMemberInfo then fills the page and enables actions
 * from its canEdit, canDelete and canQuit flags. Edited values arrive in showNotice and are pushed
 * to memberDetailPresenter, and role changes go to updateRole after confirmation. The delete
 * button's current text picks between removing the member and quitting through quitStorePresenter,
 * and the result callbacks close the loading dialog, re-enable the button and set the activity
 * result.
 */
package com.melvaren.app.ui.store;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.SaveResultView;
import com.melvaren.app.callback.NoticeView;
import com.melvaren.app.callback.bookmember.BookMemberDetailView;
import com.melvaren.app.presenter.IEditPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IQuitStorePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.bookmember.IBookMemberDetailPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.WheelSelectView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.useragent.PermissionManager;

import java.util.Arrays;
import java.util.List;

/**
 * 描述：成员信息页面
 */
public class MemberActivity extends BaseActivity implements View.OnClickListener, SaveResultView, BookMemberDetailView, NoticeView {

    private TextView userIdTv;
    private LinearLayout remarksLayout;
    private TextView remarksTv;
    private LinearLayout roleLayout;
    private WheelSelectView roleWheelView;
    private TextView roleTv;
    private TextView phoneTv;
    private Button deleteBtn;

    private View deleteLineView;
    /**
     * Filled in showMemberInfo; wheel positions index into it.
     */
    private String[] roleNames;
    /**
     * Index in roleNames of the role currently shown; the wheel asks for confirmation only when
     * the picked position differs from it.
     */
    private int roleIndex;

    /**
     * Set when a remove or quit is confirmed, and cleared or dismissed by the result callbacks.
     */
    private Dialog loadingDialog = null;

    private IBookMemberDetailPresenter memberDetailPresenter;
    private IQuitStorePresenter quitStorePresenter;
    private IEditPresenter editPresenter;

    /**
     * Becomes the delete button text when canQuit is set, and onClick compares the button text
     * with it to choose quitting over removing.
     */
    private final String quitLabel = "退店";

    /**
     * Both starters put the id under the "extra.userId" key that onCreate reads.
     */
    public static void start(Activity activity, String userId) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, MemberActivity.class);
        bundle.putString("extra.userId", userId);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    public static void startForResult(Activity activity, String userId, int requestCode) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, MemberActivity.class);
        bundle.putString("extra.userId", userId);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //添加presenter
        PresenterBinder.createPresenters(this, IBookMemberDetailPresenter.class, IQuitStorePresenter.class, IEditPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);

        String userId = getIntent().getStringExtra("extra.userId");
        // A missing or empty id closes the page before any widget or presenter call, so nothing
        // below runs.
        if (TextUtils.isEmpty(userId)) {
            ToastUtils.show(mContext, "参数错误");
            finish();
            return;
        }

        findWidget();
        initWidget();
        setListener();
        //进入页面的时候初始化一次
        memberDetailPresenter.loadBookMember(userId);
    }

    @Override
    protected String getPageId() {
        return "成员信息页面";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, goes to editPresenter.
        editPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // While the role wheel is open, back only hides it; a second back leaves the page.
        if (roleWheelView.isShown()) {
            roleWheelView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showNotice(int id, String value, String key) {
        // Id 0 matches the edit request the remarks row sends in onClick, and id 1 updates the
        // phone the same way. The view is updated first, then the presenter.
        if (id == 0) {
            remarksTv.setText(value);
            memberDetailPresenter.updateRemark(value);
        } else if (id == 1) {
            phoneTv.setText(value);
            memberDetailPresenter.updatePhone(value);
        }
    }

    @Override
    public void showMemberInfo(BookMember member, Role role, boolean canEdit, boolean canDelete, boolean canQuit) {
        showTitle(member);
        userIdTv.setText(member.getUserId());
        remarksTv.setText(member.getRemarks());

        // A null role leaves both name and id empty, which shows no role text and, through the
        // check below, clears the selected state.
        String roleName = "";
        String roleId = "";
        if (role != null) {
            roleName = role.roleName;
            roleId = role.roleUUID;
        }
        roleTv.setText(roleName);
        // One role id gets its own background. Otherwise the selected state marks the role whose
        // id is also sent for the first name in roleNames, as in the wheel listener below.
        if ("10A2AC84-F430-11E6-A00D-33E1647AF413".equals(roleId)) {
            roleTv.setBackgroundResource(R.drawable.icon_boss_role_rect_shape);
        } else {
            roleTv.setSelected("05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(roleId));
        }

        roleNames = new String[]{"店长", "店员"};
        roleWheelView.setData("请选择角色", roleNames);
        List<String> list = Arrays.asList(roleNames);
        // For example, a member shown with the second name gets roleIndex 1, while a name outside
        // the two, including an empty one, falls back to 0.
        if (list.contains(roleTv.getText().toString())) {
            roleIndex = list.indexOf(roleTv.getText().toString());
        } else {
            roleIndex = 0;
        }

        phoneTv.setText(member.getPhone());

        //设置权限
        if (canEdit) {
            // Without canEdit the remarks row gets no click listener, so the remark cannot be
            // opened for editing from here.
            remarksLayout.setOnClickListener(this);
        }

        if (canDelete) {
            deleteBtn.setVisibility(View.VISIBLE);
        } else {
            deleteBtn.setVisibility(View.GONE);
            deleteLineView.setVisibility(View.GONE);
        }

        // canQuit is checked last, so it shows the button with the quit text even when canDelete
        // is false, though the divider hidden in that case stays hidden.
        if (canQuit) {
            deleteBtn.setVisibility(View.VISIBLE);
            deleteBtn.setText(quitLabel);
        }
    }

    @Override
    public void onQuitResult(boolean success) {
        // Only sets the result; this callback does not close the page.
        if (success) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onRemoveResult(boolean success, String tips) {
        // Runs for both outcomes: the loading dialog is closed and the button re-enabled before
        // the toast. Success also returns RESULT_OK and closes the page.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        deleteBtn.setEnabled(true);
        ToastUtils.show(mContext, tips);
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IBookMemberDetailPresenter) {
            memberDetailPresenter = (IBookMemberDetailPresenter) presenter;
        } else if (presenter instanceof IQuitStorePresenter) {
            quitStorePresenter = (IQuitStorePresenter) presenter;
        } else if (presenter instanceof IEditPresenter) {
            editPresenter = (IEditPresenter) presenter;
        }
    }

    @Override
    public void showSaveResult(boolean success, String message) {
        DialogUtils.dismissDialog(loadingDialog);
        // On success the only way on is the dialog's button, which asks quitStorePresenter to
        // restart the app. On failure the button is re-enabled so the user can try again.
        if (success) {
            DialogUtils.showMessageWithButtonAndListener(mContext,
                    "",
                    "退店成功,请重新打开应用",
                    "确定",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            quitStorePresenter.restartApp();
                        }
                    });
        } else {
            deleteBtn.setEnabled(true);
            ToastUtils.show(mContext, message);
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        userIdTv = (TextView) findViewById(R.id.activity_member_user_id_tv);
        remarksLayout = (LinearLayout) findViewById(R.id.activity_member_remarks_ly);
        remarksTv = (TextView) findViewById(R.id.activity_member_remarks_tv);
        roleLayout = (LinearLayout) findViewById(R.id.activity_member_role_ll);
        roleWheelView = (WheelSelectView) findViewById(R.id.attribute_role_wsv);
        roleTv = (TextView) findViewById(R.id.activity_member_role_tv);
        phoneTv = (TextView) findViewById(R.id.activity_member_phone_tv);
        deleteBtn = (Button) findViewById(R.id.member_delete_btn);
        deleteLineView = findViewById(R.id.member_delete_line_view);
    }

    @Override
    protected void setListener() {
        super.setListener();
        deleteBtn.setOnClickListener(this);
        roleLayout.setOnClickListener(this);

        roleWheelView.setOnCompleteClickedListener(new WheelSelectView.OnCompleteClickedListener() {
            @Override
            public void onCompleteClicked(final int position, final String roleName) {
                // Picking the role already shown does nothing; any other pick waits for the user
                // to confirm in a dialog.
                if (position != roleIndex) {
                    String message = "是否修改为【" + roleName + "】";
                    DialogUtils.showConfirmDialog(mContext,
                            "请确认修改",
                            message,
                            "是",
                            "否",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // roleIndex moves only on confirmation, so declining leaves
                                    // the old role text and index in place.
                                    roleIndex = position;
                                    String role = roleNames[position];
                                    roleTv.setText(role);
                                    // Each of the two names maps to its own role id sent to
                                    // updateRole, and the selected state marks the first name.
                                    if ("店长".equalsIgnoreCase(role)) {
                                        memberDetailPresenter.updateRole("05A7D86A-99B7-11E5-A26A-6D60D60F6875");
                                        roleTv.setSelected(true);
                                    } else if ("店员".equalsIgnoreCase(role)) {
                                        memberDetailPresenter.updateRole("05AC9D96-99B7-11E5-A26A-6D60D60F6875");
                                        roleTv.setSelected(false);
                                    } else {
                                        roleTv.setBackgroundResource(R.drawable.icon_boss_role_rect_shape);
                                    }
                                }
                            },
                            null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.member_delete_btn) {
            // The text set in showMemberInfo decides both the dialog wording and the action. The
            // member name in the delete message is the page title set by showTitle.
            final String btnText = deleteBtn.getText().toString();
            String title = "删除店员";
            String message = String.format("删除后,店员【%s】将无法继续查看或操作此店铺数据", mTitleTv.getText().toString());
            if (quitLabel.equals(btnText)) {
                title = "退出当前店铺";
                message = "退店后您将无法继续查看或操作此店铺数据.";
            }
            DialogUtils.showConfirmDialog(mContext,
                    title,
                    message,
                    "取消",
                    btnText,
                    null,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The loading dialog cannot be cancelled and the button is disabled,
                            // so the action cannot be started twice while it runs. The result
                            // callbacks close the dialog and re-enable the button.
                            loadingDialog = LoadingDialogs.createDialog(mContext);
                            loadingDialog.setCancelable(false);
                            deleteBtn.setEnabled(false);

                            if (quitLabel.equals(btnText)) {
                                quitStorePresenter.quitThisAccountBook();
                            } else {
                                memberDetailPresenter.removeThisBookMember();
                            }
                        }
                    });
        } else if (id == R.id.activity_member_remarks_ly) {
            // Edit request id 0 is what showNotice maps back to the remarks text.
            editPresenter.edit(0, remarksTv.getText().toString(), getString(R.string.memo), true);
        } else if (id == R.id.activity_member_role_ll) {
            // Changing a role needs permission 34 from PermissionManager. A member whose role text
            // equals the label checked here cannot be changed; otherwise the wheel opens at
            // roleIndex.
            if (PermissionManager.hasPermission(34)) {
                if ("老板".equalsIgnoreCase(roleTv.getText().toString())) {
                    ToastUtils.show(this, "该成员为老板，角色不能修改");
                } else {
                    roleWheelView.show();
                    roleWheelView.setCurrentItem(roleIndex);
                }
            } else {
                ToastUtils.show(this, "你暂无修改角色权限");
            }
        }
    }

    //显示标题
    private void showTitle(BookMember member) {
        // Falls back from remark to nickname to user id, taking the first that is not empty. For
        // example, a member with no remark and nickname "A" is titled "A".
        String title = member.getRemarks();
        if (TextUtils.isEmpty(title)) {
            title = member.getNickname();
            if (TextUtils.isEmpty(title)) {
                title = member.getUserId();
            }
        }
        mTitleTv.setText(title);
    }
}
