/*
 * A guide step where the user picks a store type from a three-column grid and saves it through the
 * presenter. In guide mode, started for a result, a successful save opens the store info page, and
 * this page finishes once that page returns OK. In select mode, started with an extra flag, a
 * successful save just finishes the page and back works normally. The presenter drives the loading
 * dialog, the Next button's enabled state and error toasts through the view callbacks here.
 */
package com.melvaren.app.ui.guidepage;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.guidepage.ChooseTypeView;
import com.melvaren.app.module.resources.R;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.guidepage.IChooseTypePresenter;
import com.melvaren.app.ui.guidepage.storetype.StoreTypeAdapter;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

public class ChooseStoreTypeActivity extends BaseActivity implements View.OnClickListener,
        ChooseTypeView {

    private RecyclerView typeRv;
    private Button nextBt;

    private IChooseTypePresenter typePresenter;
    private Dialog loadingDialog;

    private StoreTypeAdapter typeAdapter;
    /**
     * Read from the intent in onCreate before initWidget, which uses it to change the button text.
     */
    private boolean selectMode = false;

    @Override
    public void hideLoading() {
        DialogUtils.dismissDialog(loadingDialog);
    }

    @Override
    public void showLoading(String message) {
        loadingDialog = LoadingDialogs.createDialog(mContext, message);
    }

    @Override
    public void updateViewState(boolean loadState) {
        // A false loadState disables Next, so no update can be sent.
        nextBt.setEnabled(loadState);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IChooseTypePresenter) {
            typePresenter = (IChooseTypePresenter) presenter;
        }
    }

    @Override
    public void onUpdateSucceeded() {
        // RESULT_OK is set before branching, so the caller receives it whenever this page finishes
        // afterwards, in either mode.
        setResult(RESULT_OK);
        if (selectMode) {
            finish();
        } else {
            // Request code 0 is handled in onActivityResult.
            GuideStoreInfoActivity.startForResult(this, 0);
        }
    }

    @Override
    public void showError(String message) {
        ToastUtils.showToast(mContext, message);
    }

    public static void startForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ChooseStoreTypeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startSelectMode(Context context) {
        Intent intent = new Intent(context, ChooseStoreTypeActivity.class);
        intent.putExtra("extra.isSelectMode", true);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "选择店铺类型";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IChooseTypePresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_choose_type);

        // Must be set before initWidget runs.
        selectMode = getIntent().getBooleanExtra("extra.isSelectMode", false);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        typeRv = (RecyclerView) findViewById(R.id.guide_choose_type_rv);
        nextBt = (Button) findViewById(R.id.guide_choose_type_next_bt);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The presenter field is null when no matching presenter was passed to addPresenter. In
        // that case nothing loads, and Next does nothing.
        if (typePresenter != null) {
            typePresenter.loadBookInfoData();
        }

        GridLayoutManager manager = new GridLayoutManager(mContext, 3);
        typeRv.setLayoutManager(manager);
        typeAdapter = new StoreTypeAdapter(mContext);
        typeRv.setAdapter(typeAdapter);

        if (selectMode) {
            nextBt.setText("完成");
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        nextBt.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the store info page. It is handled here and not passed to super. On success
        // this page finishes with the RESULT_OK set in onUpdateSucceeded.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                finish();
            }
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // In guide mode back is blocked with a toast, so a type must be saved to move on.
        if (selectMode) {
            super.onBackPressed();
        } else {
            ToastUtils.showToast(mContext, "请选择店铺类型");
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.guide_choose_type_next_bt) {
            if (typePresenter != null) {
                // The adapter's selected name is sent to the presenter. The outcome comes back
                // through onUpdateSucceeded or showError.
                typePresenter.updateBookInfo(typeAdapter.getSelectedName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing when the page is destroyed is closed here, and the
        // reference is dropped.
        DialogUtils.dismissDialog(loadingDialog);
        loadingDialog = null;
        super.onDestroy();
    }
}
