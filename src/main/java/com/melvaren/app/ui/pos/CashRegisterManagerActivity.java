/*
 * Lists the devices bound as cash registers, offering swipe-to-unbind and a menu action that scans
 * a QR code to bind a new one. onCreate creates the cash-register and QR-code presenters, builds
 * the widgets and asks the presenter to load the list. Results come back through
 * showSearchResults, which fills the swipe list. Unbinding goes through a confirmation dialog, and
 * a scanned code is handed to the QR-code presenter while a loading dialog stays up until an error
 * or broadcast callback dismisses it.
 */
package com.melvaren.app.ui.pos;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BookMemberSearchView;
import com.melvaren.app.callback.qrcode.AuthorizeView;
import com.melvaren.app.module.base.R;
import com.melvaren.app.presenter.ICashRegisterPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IQrCodePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.pos.adapter.CashRegisterAdapter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookMember;

import java.util.List;

/**
 * 收银设备管理界面
 */
public class CashRegisterManagerActivity extends BaseActivity implements SwipeMenuListView
        .OnMenuItemClickListener, BookMemberSearchView, AuthorizeView {

    private SwipeMenuListView listView;
    private CashRegisterAdapter adapter;
    private ICashRegisterPresenter cashRegisterPresenter;
    private IQrCodePresenter qrCodePresenter;
    /**
     * Created only when a scan result comes back; null before that.
     */
    private Dialog progressDialog = null;

    @Override
    public void showSearchKeyword(String searchKeyword) {
        ToastUtils.showToast(mContext, searchKeyword);
    }

    @Override
    public void showSearchResults(List<BookMember> bookMemberList) {
        // The adapter is created on the first result and reused afterwards, so later loads only
        // swap its members.
        if (adapter == null) {
            adapter = new CashRegisterAdapter(mContext, bookMemberList);
            listView.setAdapter(adapter);

        } else {
            adapter.replaceMembers(bookMemberList);
        }

        // An empty list still goes to the adapter, and a hint to refresh the shop data is added.
        if (bookMemberList.isEmpty()) {
            ToastUtils.showToast(mContext, "请尝试刷新店铺数据获取最新设备列表");
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Each presenter is stored in at most one field; one implementing both interfaces ends up
        // only in cashRegisterPresenter.
        if (presenter instanceof ICashRegisterPresenter) {
            cashRegisterPresenter = (ICashRegisterPresenter) presenter;
        } else if (presenter instanceof IQrCodePresenter) {
            qrCodePresenter = (IQrCodePresenter) presenter;
        }
    }

    @Override
    public void onRequestFailed(boolean isBind, String error) {
    }

    @Override
    public void onLoadFailed(boolean isUnbind, String error) {
        DialogUtils.dismissDialog(progressDialog);
        // An unbind failure closes the screen, while any other load failure only shows the error.
        if (isUnbind) {
            finish();
        } else {
            ToastUtils.showToast(mContext, error);
        }
    }

    @Override
    public void onQrCodeError() {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(mContext, "二维码有误,请重新扫描");
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (SwipeMenuListView) findViewById(R.id.cash_register_smlv);

    }

    @Override
    protected String getPageId() {
        return "收银机管理";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("收银设备管理");

        listView.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Every row gets a single unbind action, 70dp wide converted to pixels, so
                // onMenuItemClick ignores the index.
                SwipeMenuItem unbind = new SwipeMenuItem(mContext);
                unbind.setBackground(R.color.x_dark_gray);
                unbind.setWidth(DensityUtils.dp2px(mContext, 70f));
                unbind.setIcon(R.drawable.swipe_menu_unbind);
                menu.addMenuItem(unbind);
            }
        });

    }

    @Override
    public void onDateChooseClick() {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(mContext, "您只能授权自己的店铺");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one passed to ScanQRCodeActivity.startScan from the add menu item;
        // a cancelled scan does nothing.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The loading dialog is dismissed by onQrCodeError, onDateChooseClick,
                // onLoadFailed or onLocalReceive.
                progressDialog = LoadingDialogs.createDialog(mContext, "处理中");
                String qrCode = data.getStringExtra("extra.qrCode");
                qrCodePresenter.handleQrCode(qrCode);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate. The two presenter fields are assigned only
        // in addPresenter, and loadCashRegister at the end depends on cashRegisterPresenter being
        // set.
        PresenterBinder.createPresenters(this, ICashRegisterPresenter.class, IQrCodePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_register);
        findWidget();
        initWidget();
        setListener();
        cashRegisterPresenter.loadCashRegister();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onLocalReceive(Intent intent) {
        // Any local broadcast first dismisses a pending loading dialog, then follows the base
        // handling.
        DialogUtils.dismissDialog(progressDialog);
        super.onLocalReceive(intent);
    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // The label falls back from remarks to nickname to user id; for example, empty remarks
        // with nickname "Front" give "Front".
        final BookMember member = (BookMember) adapter.getItem(position);
        String deviceDesc = member.getRemarks();
        if (TextUtils.isEmpty(deviceDesc)) {
            deviceDesc = member.getNickname();
            if (TextUtils.isEmpty(deviceDesc)) {
                deviceDesc = member.getUserId();
            }
        }
        String message = "解绑后设备【" + deviceDesc + "】将无法继续收银";
        // Cancel has no listener; only the confirm button calls unbindCashRegister for the
        // captured member.
        DialogUtils.showConfirmDialog(mContext, "解除绑定", message, "取消", "解绑", null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cashRegisterPresenter.unbindCashRegister(member);
            }
        });
        // Closes the swiped row right away, before the user answers the dialog.
        listView.smoothCloseMenu();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_item_add) {
            ScanQRCodeActivity.startScan(this, 1);
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected void setListener() {
        super.setListener();
        listView.setOnMenuItemClickListener(this);
    }
}
