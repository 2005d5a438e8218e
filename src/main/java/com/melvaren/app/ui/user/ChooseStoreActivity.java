package com.melvaren.app.ui.user;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.accountbook.ChooseStoreView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.accountbook.IChooseStorePresenter;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.user.adapter.AccountBookAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.listener.ItemClickListener;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBooksInfo;

import java.util.List;

/**
 * 登录后有多个店铺时选择进入的店铺
 */
public class ChooseStoreActivity extends BaseActivity implements ChooseStoreView, ItemClickListener {

    private RecyclerView storeRv;
    private IChooseStorePresenter chooseStorePresenter;
    private Dialog loadingDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChooseStoreActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IChooseStorePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_store);
        findWidget();
        initWidget();
        chooseStorePresenter.loadStoreData();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        storeRv = (RecyclerView) findViewById(R.id.choose_store_rv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("选择店铺");
        storeRv.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected String getPageId() {
        return "选择店铺";
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IChooseStorePresenter) {
            chooseStorePresenter = (IChooseStorePresenter) presenter;
        }
    }

    @Override
    public void showStoreList(List<AccountBooksInfo> accountBooksInfoList) {
        AccountBookAdapter adapter = new AccountBookAdapter(mContext, accountBooksInfoList);
        adapter.setOnItemClickListener(this);
        storeRv.setAdapter(adapter);
    }

    @Override
    public void onItemClick(RecyclerView.Adapter adapter, View itemView, int position) {
        Object item = ((AccountBookAdapter) adapter).getItem(position);
        if (!(item instanceof AccountBooksInfo)) {
            return;
        }
        AccountBooksInfo info = (AccountBooksInfo) item;
        if (info.getStatus() == AccountBooksInfo.STATUS_DISABLE) {
            ToastUtils.show(mContext, "该店铺已停用");
            return;
        }
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = LoadingDialogs.createDialog(mContext, "正在进入店铺");
        chooseStorePresenter.chooseOneStore(info.getAccountBooksId());
    }

    @Override
    public void showSwitchFailed(String errorDescription) {
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.show(mContext, TextUtils.isEmpty(errorDescription) ? "切换店铺失败" : errorDescription);
    }

    @Override
    public void onSwitchSuccess() {
        DialogUtils.dismissDialog(loadingDialog);
        MainActivity.start(mContext);
        finish();
    }

    @Override
    protected void onDestroy() {
        DialogUtils.dismissDialog(loadingDialog);
        super.onDestroy();
    }
}
