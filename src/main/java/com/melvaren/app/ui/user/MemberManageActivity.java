/*
 * Shows the members of the current store in a pinned-section list. From this page the manager can
 * open a member, toggle a member's role status, and invite new members by QR code. onCreate
 * creates the two presenters before the base setup. addPresenter keeps each presenter it receives,
 * sorted by interface, so that initWidget can start both loads. Results arrive through the view
 * callbacks, and each of them first dismisses the shared loadingDialog. The book info stored by
 * showBookInfo later supplies the name passed to the QR invite page.
 */
package com.melvaren.app.ui.user;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookInfoView;
import com.melvaren.app.callback.BookMemberView;
import com.melvaren.app.presenter.IBookInfoPresenter;
import com.melvaren.app.presenter.IMemberManagePresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.res.generated.R;
import com.melvaren.app.ui.store.MemberActivity;
import com.melvaren.app.ui.store.PhoneQrCodeActivity;
import com.melvaren.app.ui.user.adapter.GroupedMemberAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.List;

/**
 * 成员管理页
 *
 */
public class MemberManageActivity extends BaseActivity implements AdapterView.OnItemClickListener, BookMemberView, BookInfoView, GroupedMemberAdapter.OnRoleMemberCheckedListener{

    private PinnedSectionListView memberListView;
    private GroupedMemberAdapter memberAdapter;

    /**
     * One loading dialog is shared by every request. Each new request replaces the reference, and
     * callbacks dismiss whichever dialog is current.
     */
    private Dialog loadingDialog;

    private IBookInfoPresenter bookInfoPresenter;
    private IMemberManagePresenter memberManagePresenter;

    /**
     * Null until showBookInfo runs. The add menu falls back to the book id while this is null or
     * its name is empty.
     */
    private BookInfo bookInfo;

    @Override
    public void showLoading() {
        // This callback does not show a spinner. It closes the loading dialog and shows a message
        // asking the user to turn on the network, and confirming that message closes the page.
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.showMessageWithListener(mContext, "店员管理", "请打开网络", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }


    @Override
    public void showBookInfo(BookInfo bookInfo) {
        DialogUtils.dismissDialog(loadingDialog);
        this.bookInfo = bookInfo;
    }

    @Override
    public void onRoleMemberChecked(BookMember bookMember, boolean isChecked) {
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在设置");
        // The presenter receives the negation of the checkbox state, so checking a member sends
        // false and unchecking sends true. The new dialog stays up until a later callback calls
        // dismissDialog.
        memberManagePresenter.changeBookMemberStatus(bookMember.getUserId(), !isChecked);
    }

    @Override
    public void setAdminFlag(Boolean flag) {
        if (flag) {
            ToastUtils.showToast(this, "删除成功");
        } else {
            ToastUtils.showToast(this, "删除失败");
        }
    }

    @Override
    public void showRole(String role) {
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.showMessage(mContext, mTitleTv.getText().toString(), role);
    }

    @Override
    public void showMembers(List<BookMember> members) {
        DialogUtils.dismissDialog(loadingDialog);

        // An empty list shows a toast and closes the page. The first non-empty list creates the
        // adapter and wires its checked listener; later lists only update it.
        if (members.isEmpty()) {

            ToastUtils.showToast(mContext, "当前店铺不存在其他成员");
            finish();

        } else if (memberAdapter != null) {

            memberAdapter.updateMembers(members);

        } else {

            memberAdapter = new GroupedMemberAdapter(this, members);
            memberAdapter.setListener(this);
            memberListView.setAdapter(memberAdapter);

        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);

        // A presenter that implements neither interface is only registered with the base class.
        if (presenter instanceof IBookInfoPresenter) {
            bookInfoPresenter = (IBookInfoPresenter) presenter;
        } else if (presenter instanceof IMemberManagePresenter) {
            memberManagePresenter = (IMemberManagePresenter) presenter;
        }
    }

    @Override
    public void showInviteResult(String result) {
        DialogUtils.dismissDialog(loadingDialog);
        DialogUtils.showMessage(mContext, mTitleTv.getText().toString(), result);
        memberAdapter.notifyDataSetChanged();
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        memberListView = (PinnedSectionListView) findViewById(R.id.member_list_lv);
    }

    @Override
    protected String getPageId() {
        return "成员管理";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        mTitleTv.setText("成员管理");

        // Empty header and footer stubs pad the list. Because they take list positions,
        // onItemClick reads items through the list's own adapter rather than memberAdapter.
        memberListView.addHeaderView(new ViewStub(this));
        memberListView.addFooterView(new ViewStub(this));

        // 展示加载界面
        loadingDialog = LoadingDialogs.createDialog(mContext, mContext.getString(R.string.loading));

        // 加载店铺成员信息
        if (memberManagePresenter != null) {
            memberManagePresenter.loadManageData();
        }

        // 加载账本信息
        if (bookInfoPresenter != null) {
            bookInfoPresenter.loadBookInfo();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 0 is the one onItemClick passes to MemberActivity. Only a RESULT_OK
            // return reloads the member data; other codes and results are ignored.
            case 0:
                if (Activity.RESULT_OK == resultCode) {
                    if (memberManagePresenter != null) {
                        memberManagePresenter.loadManageData();
                    }
                }
                break;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate and before initWidget, which starts loading through
        // whichever presenters addPresenter has stored.
        PresenterBinder.createPresenters(this, IBookInfoPresenter.class, IMemberManagePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_manage);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the parent's adapter, so header and footer rows count in the
        // position. Those rows yield no BookMember and are ignored by the instanceof check.
        if (parent == null || parent.getAdapter() == null) { return; }
        Object obj = parent.getAdapter().getItem(position);
        if (obj instanceof BookMember) {
            BookMember member = (BookMember) obj;
            MemberActivity.startForResult(MemberManageActivity.this, member.getUserId(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean isHandled = true;

        if (item.getItemId() == R.id.menu_item_add) {

            // The invite page opens only when the current user is a SyncUserAgent. For any other
            // agent the menu item is still reported as handled.
            ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
            if (agent instanceof SyncUserAgent) {
                String bookName;
                if (bookInfo == null) {
                    bookName = "";
                } else {
                    bookName = bookInfo.getBookName();
                }
                // Example: with bookInfo null, bookName is "", so the current book id is passed
                // instead. Once a non-empty name is loaded, that name is passed.
                PhoneQrCodeActivity.start(this, TextUtils.isEmpty(bookName) ? ((SyncUserAgent) agent).getCurrentBookId() : bookName, 1);
            }

        } else {
            isHandled = super.onOptionsItemSelected(item);
        }

        return isHandled;
    }

    @Override
    protected void setListener() {
        super.setListener();

        memberListView.setOnItemClickListener(this);
    }
}
