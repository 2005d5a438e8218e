package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.accountbook.ClearDataView;
import com.melvaren.app.callback.accountbook.DeleteAccountBookView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.accountbook.IClearDataPresenter;
import com.melvaren.app.presenter.accountbook.IDeleteAccountBookPresenter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

/**
 * mode 0 清空店铺数据(初始化), mode 1 删除当前店铺. 操作前需确认.
 */
public class ClearDataActivity extends BaseActivity implements View.OnClickListener, ClearDataView,
        DeleteAccountBookView {

    private int mode;
    private IClearDataPresenter clearDataPresenter;
    private IDeleteAccountBookPresenter deletePresenter;
    private Dialog loadingDialog;

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, ClearDataActivity.class);
        intent.putExtra("extra.mode", mode);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IClearDataPresenter.class, IDeleteAccountBookPresenter.class);
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("extra.mode", 0);
        setContentView(R.layout.activity_clear_data);
        findWidget();
        initWidget();
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        TextView tipTv = (TextView) findViewById(R.id.clear_data_tip_tv);
        TextView confirmBtn = (TextView) findViewById(R.id.clear_data_confirm_btn);
        if (mode == 1) {
            setTitle("删除店铺");
            tipTv.setText("删除后店铺的所有数据将被清除且无法恢复, 店铺成员将无法再使用该店铺");
            confirmBtn.setText("删除店铺");
        } else {
            setTitle("初始化数据");
            tipTv.setText("初始化将清除店铺的货单, 库存和账户数据, 且无法恢复");
            confirmBtn.setText("初始化");
        }
        confirmBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(mContext)
                .setMessage(mode == 1 ? "确定删除当前店铺吗?" : "确定清空店铺数据吗?")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mode == 1) {
                            deletePresenter.deleteCurAccountBook();
                        } else {
                            loadingDialog = LoadingDialogs.createDialog(mContext, "正在初始化");
                            clearDataPresenter.clearData();
                        }
                    }
                })
                .show();
    }

    @Override
    public void onClearDataResult(boolean result) {
        DialogUtils.dismissDialog(loadingDialog);
        if (result) {
            ToastUtils.show(mContext, "初始化成功");
            finish();
        } else {
            ToastUtils.show(mContext, "初始化失败");
        }
    }

    @Override
    public void onForceDeleteProductResult(boolean result) {
    }

    @Override
    public void showDeleting() {
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在删除");
    }

    @Override
    public void onDeleteAccountBookResult(boolean result, String description) {
        DialogUtils.dismissDialog(loadingDialog);
        if (result) {
            ToastUtils.show(mContext, "店铺已删除");
            deletePresenter.restart();
        } else {
            ToastUtils.show(mContext, TextUtils.isEmpty(description) ? "删除失败" : description);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IClearDataPresenter) {
            clearDataPresenter = (IClearDataPresenter) presenter;
        } else if (presenter instanceof IDeleteAccountBookPresenter) {
            deletePresenter = (IDeleteAccountBookPresenter) presenter;
        }
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }

    @Override
    protected String getPageId() {
        return mode == 1 ? "删除店铺" : "初始化数据";
    }
}
