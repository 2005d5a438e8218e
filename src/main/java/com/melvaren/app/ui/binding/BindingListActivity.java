/*
 * Lists the takeout platforms with their bind state and lets the user bind or unbind each one
 * through a presenter. Each time the screen resumes, it shows a loading dialog and asks the
 * presenter for bind info. showBindList then closes the dialog and passes the result to
 * BindingAdapter. Taps on a row arrive through onBind and onUnbind, which map row 0 to platform
 * type 1 and row 1 to type 2, the same mapping the adapter uses to turn types back into rows. The
 * dialog field holds the latest loading dialog, and each result callback closes it.
 */
package com.melvaren.app.ui.binding;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;

import com.e.decoration.DividerDecoration;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.takeout.TakeoutBindView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.takeout.ITakeoutBindPresenter;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.app.ui.binding.adapter.BindingAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;

import java.util.List;

/**
 * Description：我的外卖绑定列表
 *
 */
public class BindingListActivity extends BaseActivity implements TakeoutBindView, BindingAdapter.OnBindListener {

    /**
     * Latest loading dialog; onBackPressed also checks it to keep the user on the screen while a
     * request is running.
     */
    private Dialog dialog;

    /**
     * Assigned only in addPresenter; every request on this screen goes through it.
     */
    private ITakeoutBindPresenter presenter;

    private RecyclerView recyclerView;
    private BindingAdapter adapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, BindingListActivity.class));
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ITakeoutBindPresenter) {
            this.presenter = (ITakeoutBindPresenter) presenter;
        }
    }

    @Override
    public void onBackPressed() {
        // Back is refused while a loading dialog is showing, so the user gets a hint instead of
        // leaving in the middle of a request.
        if (dialog != null && dialog.isShowing()) {
            ToastUtils.show(mContext, "正在加载数据,请稍后操作");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBind(int index) {
        dialog = LoadingDialogs.createDialog(BindingListActivity.this);
        // Row 0 maps to platform type 1 and row 1 to type 2, matching the mapping in
        // BindingAdapter.updateBindState.
        if (index == 0) {
            presenter.bindTakeoutPlatform(1);
        } else if (index == 1) {
            presenter.bindTakeoutPlatform(2);
        }
    }

    @Override
    public void onUnbind(int index) {
        // Only the first row starts an unbind request; for the second row just a notice is shown,
        // with no dialog or request.
        if (index == 0) {
            dialog = LoadingDialogs.createDialog(BindingListActivity.this);
            presenter.unbindTakeoutPlatform(1);
        } else if (index == 1) {
            DialogUtils.showMessage(mContext, "温馨提示", "饿了么暂不支持解绑");
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        recyclerView = (RecyclerView) findViewById(R.id.name_binding_rv);
    }

    @Override
    protected String getPageId() {
        return "外卖平台绑定列表";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("外卖平台");
        LinearLayoutManager manager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        DividerDecoration decoration = new DividerDecoration.Builder(mContext).drawable(R.drawable.divider_horizontal_shape).build();
        recyclerView.addItemDecoration(decoration);
        adapter = new BindingAdapter(mContext);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate, and views are found before initWidget
        // configures them, since initWidget uses recyclerView.
        PresenterBinder.createPresenters(this, ITakeoutBindPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_list);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Querying on every resume refreshes the states when the user comes back from the bind
        // page that showBindMessage opens.
        dialog = LoadingDialogs.createDialog(mContext, "查询中...");
        presenter.queryTakeoutBindInfo();
    }

    @Override
    public void showBindMessage(boolean result, String message) {
        DialogUtils.dismissDialog(dialog);
        // On success, message is passed to WebViewActivity, which opens the bind page with the
        // title 外卖绑定.
        if (result) {
            /* 跳转到绑定的H5界面 */
            WebViewActivity.start(mContext, message, "外卖绑定", true);
        } else {
            ToastUtils.show(mContext, "绑定失败");
        }
    }

    @Override
    public void showBindEmpty() {
        // Opens a sync dialog; setBindLoading later closes it and reports whether the sync worked.
        dialog = LoadingDialogs.createDialog(mContext, "正在同步平台数据");
    }

    @Override
    public void setBindLoading(boolean result) {
        DialogUtils.dismissDialog(dialog);
        if (result) {
            ToastUtils.show(mContext, "外卖平台数据同步成功");
        } else {
            Log.d("BindingListActivity", "showSyncResult: 同步数据失败");
            ToastUtils.show(mContext, "外卖平台数据同步失败");
        }
    }

    @Override
    public void showBindList(boolean result, List<TakeoutBindBean> list) {
        DialogUtils.dismissDialog(dialog);
        // On failure the adapter keeps its previous states; on success the states are rebuilt from
        // list and every row is redrawn.
        if (result) {
            adapter.updateBindState(list);
            adapter.notifyDataSetChanged();
        } else {
            ToastUtils.show(this, "绑定失败");
        }
    }
}
