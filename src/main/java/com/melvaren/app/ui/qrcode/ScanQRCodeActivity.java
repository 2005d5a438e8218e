/*
 * Runs a full-screen camera scanner and returns the decoded text to the caller as an activity
 * result. The static starters launch it for a result, optionally passing title and subtitle
 * extras. onResume registers this activity as the result handler and starts the camera; onPause
 * detaches it, stops the camera and releases the sound player, which onResume recreates.
 * handleResult stops the camera and plays a sound. It then returns the launch extras plus the
 * decoded text and closes shortly after.
 */
package com.melvaren.app.ui.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.helper.sound.SoundIds;
import com.melvaren.app.helper.sound.SoundPlayer;
import com.melvaren.app.resource.qrcode.R;
import com.melvaren.lib.common.strings.ToastUtils;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * 扫描二维码界面
 */

public class ScanQRCodeActivity extends BaseActivity implements View.OnClickListener, ZBarScannerView.ResultHandler {

    protected TextView titleTv;
    protected TextView subTitleTv;

    protected Button functionBtn;

    private ZBarScannerView scannerView;
    private View returnView;

    private SoundPlayer scanHelper;

    public static void startScan(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startScanWithTitle(Activity activity, int requestCode, String title, String subTitle) {
        Intent intent = new Intent(activity, ScanQRCodeActivity.class);
        intent.putExtra("extra.title", title);
        intent.putExtra("extra.subTitle", subTitle);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startScanFromFragment(Fragment fragment, int requestCode) {
        // The intent is built from the host activity, but the result goes back through the
        // fragment's own startActivityForResult.
        Intent intent = new Intent(fragment.getActivity(), ScanQRCodeActivity.class);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * This variant passes only a title, so the subtitle stays hidden.
     */
    public static void startScanFromFragmentWithTitle(Fragment fragment, int requestCode, String title) {
        Intent intent = new Intent(fragment.getActivity(), ScanQRCodeActivity.class);
        intent.putExtra("extra.title", title);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        titleTv = (TextView) findViewById(R.id.scan_qr_code_title_tv);
        subTitleTv = (TextView) findViewById(R.id.scan_qr_code_sub_title_tv);

        scannerView = (ZBarScannerView) findViewById(R.id.scan_qr_code_scanner);
        returnView = findViewById(R.id.scan_qr_code_return);

        functionBtn = (Button) findViewById(R.id.qr_code_function_btn);
    }

    @Override
    protected String getPageId() {
        return "扫描二维码";
    }

    @Override
    public void handleResult(me.dm7.barcodescanner.zbar.Result rawResult) {
        // The camera stops first so no second decode arrives while the screen is closing.
        scannerView.stopCamera();
        scanHelper.playDefault();
        String contents = rawResult.getContents();
        Intent intent = new Intent();
        // The launch extras, such as the title and subtitle, are copied into the result so the
        // caller gets them back along with "extra.qrCode".
        intent.putExtras(getIntent());
        intent.putExtra("extra.qrCode", contents);

        // The result is set before the delayed finish, so it is already in place when the activity
        // closes 300 ms later.
        setResult(RESULT_OK, intent);
        // 延迟关闭界面
        scannerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 300);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        String title = getIntent().getStringExtra("extra.title");
        // A missing or empty title hides the view instead of showing a blank line. The subtitle
        // below follows the same rule.
        if (TextUtils.isEmpty(title)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(title);
        }

        String subTitle = getIntent().getStringExtra("extra.subTitle");
        if (TextUtils.isEmpty(subTitle)) {
            subTitleTv.setVisibility(View.GONE);
        } else {
            subTitleTv.setVisibility(View.VISIBLE);
            subTitleTv.setText(subTitle);
        }
    }

    protected void onFunctionClicked() {
        // do nothing
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.scan_qr_code_return) {
            finish();

        } else if (id == R.id.qr_code_function_btn) {
            onFunctionClicked();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // The window feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scan_qr_code);
        findWidget();
        initWidget();
        setListener();
        // The sound player is created here. The null check in onResume then skips creating a
        // second one on first launch.
        initScanHelper();

        scannerView.setFlash(false);

        requestPermission(Manifest.permission.CAMERA,
            "扫描二维码需要相机权限,请您授权允许");
    }

    @Override
    protected void onDestroy() {
        // The null check is needed because onPause already closes the player and clears it.
        if (scanHelper != null) {
            scanHelper.close();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The handler is detached before the camera stops, so a paused screen receives no scan
        // results.
        scannerView.setResultHandler(null);
        scannerView.stopCamera();
        if (scanHelper != null) {
            scanHelper.close();
            scanHelper = null;
        }
    }

    @Override
    protected AlertDialog onPermissionDenied(String[] permissions) {
        // Without camera permission there is nothing to scan, so the user is told why and the
        // screen closes.
        ToastUtils.show(mContext, "扫码需要相机权限");
        finish();
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register ourselves as a handler for scan results.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
        // The player is recreated here because onPause released it.
        if (scanHelper == null) {
            initScanHelper();
        }
    }

    @Override
    protected void setListener() {
        returnView.setOnClickListener(this);
        functionBtn.setOnClickListener(this);
    }

    private void initScanHelper() {
        int resId = SoundIds.getScanQrCodeSoundId();
        scanHelper = new SoundPlayer(this, resId);
    }

}
