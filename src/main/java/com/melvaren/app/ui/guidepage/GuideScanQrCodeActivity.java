/*
 * Lets the user join a store either by scanning a QR code or by typing an invite code. The scan
 * button opens ScanQRCodeActivity for a result, and onActivityResult passes the scanned text to
 * qrCodePresenter. The next button sends the trimmed invite code to joinAccountPresenter. Both
 * paths show a loading dialog held in progressDialog, and onQrCodeError or onOperationResult
 * dismiss it. On success the activity opens MainActivity, sets RESULT_OK and finishes, so a caller
 * that used startForResult learns that the join succeeded.
 */
package com.melvaren.app.ui.guidepage;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ToastView;
import com.melvaren.app.callback.join.JoinStoreView;
import com.melvaren.app.presenter.IJoinAccountBySmsPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IQrCodePresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.main.MainActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;

/**
 * 扫码或邀请码加入门店
 */
public class GuideScanQrCodeActivity extends BaseActivity implements View.OnClickListener, JoinStoreView, ToastView {

    //进入扫码页面的标记
    private static final int REQUEST_CODE_SCANQR = 0;

    //布局解析器
    private LayoutInflater layoutInflater;
    //最外部根视图
    private View rootView;

    //扫码按钮
    private Button scanCodeButton;
    //输入框
    private EditText inviteEditText;
    //提交按钮
    private ImageButton nextButton;
    //返回文本
    private TextView returnTextView;

    //ProgressDialog
    private Dialog progressDialog;

    //Presenter
    private IQrCodePresenter qrCodePresenter;
    /**
     * Like qrCodePresenter, this field is filled only by addPresenter, which matches each
     * presenter by its runtime type.
     */
    private IJoinAccountBySmsPresenter joinAccountPresenter;

    /**
     * 启动本界面，以便接受结果
     */
    public static void startForResult(Activity startingActivity, int requestCode) {
        // The caller gets RESULT_OK only from onOperationResult on success; closing the screen
        // through the return text gives no OK result.
        startingActivity.startActivityForResult(new Intent(startingActivity
                , GuideScanQrCodeActivity.class), requestCode);
    }

    @Override
    public void showMessage(boolean hasAuthority, String message) {
        //don't care
    }

    @Override
    public void onQrCodeError() {
        // Closes the non-cancelable dialog opened in onActivityResult, so the screen is usable
        // again after a bad code.
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(mContext, "");
    }

    @Override
    public void onOperationResult(boolean isSuccess, String message) {
        DialogUtils.dismissDialog(progressDialog);

        // On success, setResult runs before finish so that the result reaches the activity that
        // called startForResult.
        if (isSuccess) {

            MainActivity.start(mContext);

            setResult(RESULT_OK);
            finish();

        } else {
            // On failure the screen stays open with the presenter's message, and the user can scan
            // or type again.
            ToastUtils.showToast(mContext, message);
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // The first matching branch wins, so a presenter implementing both interfaces would be
        // stored only as qrCodePresenter.
        if (presenter instanceof IQrCodePresenter) {
            qrCodePresenter = ((IQrCodePresenter) presenter);
        } else if (presenter instanceof IJoinAccountBySmsPresenter) {
            joinAccountPresenter = ((IJoinAccountBySmsPresenter) presenter);
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        //将所有Presenter一次性加载
        PresenterBinder.createPresenters(this, IQrCodePresenter.class, IJoinAccountBySmsPresenter.class);

        // Presenters are requested before super.onCreate and before any widget setup.
        super.onCreate(savedInstanceState);
        layoutInflater = LayoutInflater.from(mContext);
        rootView = layoutInflater.inflate(R.layout.activity_guide_join_store, null);
        setContentView(rootView);
        // findWidget must run before setListener, because setListener dereferences the views it
        // finds.
        findWidget();
        initWidget();
        setListener();
    }


    @Override
    protected String getPageId() {
        return "";
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving the activity's
        // window.
        DialogUtils.dismissDialog(progressDialog);
        progressDialog = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for the scan request goes on; a cancelled scan or another
        // request code does nothing.
        if (requestCode == REQUEST_CODE_SCANQR && resultCode == Activity.RESULT_OK) {
            String qrCodeString = data.getStringExtra("extra.qrCode");

            // setCancelable(false) keeps the user from closing the dialog while handleQrCode runs.
            // Only the presenter callbacks or onDestroy close it.
            progressDialog = LoadingDialogs.createDialog(mContext, "");
            progressDialog.setCancelable(false);

            qrCodePresenter.handleQrCode(qrCodeString);
        }

    }

    @Override
    protected void findWidget() {
        super.findWidget();

        scanCodeButton = (Button) findViewById(R.id.guide_scan_code_bt);
        inviteEditText = (EditText) findViewById(R.id.guide_invite_et);
        nextButton = (ImageButton) findViewById(R.id.guide_invite_next_ib);
        returnTextView = (TextView) findViewById(R.id.return_guide_scan_qr_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
    }

    @Override
    protected void setListener() {
        super.setListener();
        scanCodeButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        returnTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        int viewId = v.getId();

        // Dispatches on the clicked view's id; each of the three registered views has its own
        // branch.
        if (R.id.guide_scan_code_bt == viewId) {

            ScanQRCodeActivity.startScan(this, REQUEST_CODE_SCANQR);

        } else if (R.id.guide_invite_next_ib == viewId) {

            // Trimming makes whitespace-only input, such as "   ", empty, so it is rejected by the
            // check below.
            String inviteCodeString = inviteEditText.getText().toString().trim();
            if (TextUtils.isEmpty(inviteCodeString)) {

                ToastUtils.showToast(mContext, "");

            } else {
                // Unlike the QR path, this dialog keeps Android's default cancelable setting.
                progressDialog = LoadingDialogs.createDialog(mContext, "");
                joinAccountPresenter.joinStoreBySms(inviteCodeString);
            }


        } else if (R.id.return_guide_scan_qr_tv == viewId) {
            //关闭本界面
            finish();
        }

    }
}
