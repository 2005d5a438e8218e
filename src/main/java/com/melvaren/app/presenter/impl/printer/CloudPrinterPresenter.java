/*
 * Claims a cloud printer from a scanned comma-separated QR code, in two phases.
 * requestCloudPrinterActiveInfo checks the code's fields and queries a content provider on a
 * background AsyncTask for activation info. It caches the raw code and that info by MAC, then
 * reports a built PrinterInfo or an error to the view. activeCloudPrinter later looks both caches
 * up by the same MAC and runs ActivePrinterTask, which activates the printer, pushes Wi-Fi
 * settings and triggers a connection through CloudPrinterClient. The single mTask field holds
 * whichever task is current, and onDestroyView cancels it and drops the view so that no later
 * callback reaches it.
 */
package com.melvaren.app.presenter.impl.printer;

import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.bean.printer.CloudPrinterClient;
import com.melvaren.app.callback.printer.CloudPrinterView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.printer.ICloudPrinterPresenter;
import com.melvaren.app.util.PrinterUtils;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.result.CloudPrinterActiveInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.HashMap;

/**
 * 描述:认领云打印机
 */

public class CloudPrinterPresenter extends BasePresenter implements ICloudPrinterPresenter {

    /**
     * Set to null in onDestroyView; every callback checks it before calling the view.
     */
    @Nullable
    private CloudPrinterView mView;

    /**
     * Both maps are keyed by the MAC field of the QR code. requestCloudPrinterActiveInfo fills
     * them and activeCloudPrinter reads them. Nothing here removes entries, so rescanning the same
     * printer overwrites them.
     */
    private HashMap<String, CloudPrinterActiveInfo> mInfoMap = new HashMap<>();
    private HashMap<String, String> mRawQrCodeMap = new HashMap<>();

    /**
     * Shared by both phases, and cleared in onPostExecute so the next request can start.
     */
    private AsyncTask<Void, Void, String> mTask;

    public CloudPrinterPresenter(@NonNull CloudPrinterView view) {
        super(view);
        mView = view;
    }

    @Override
    public void requestCloudPrinterActiveInfo(final String rawQrCode) {
        // A request made while the previous task is still running is dropped without any callback
        // to the view.
        if (mView == null || (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)) {
            return;
        }

        // Field layout is 0 SSID, 1 password, 2 host, 3 port, 4 MAC, 5 company, 6 model. For
        // example "s,p,h,9100,m,c,x" gives seven items and port 9100. Extra fields are ignored,
        // and String.split drops trailing empty fields, so a code ending in ",," can fall below
        // seven.
        String[] items = rawQrCode.split(",");
        if (items.length < 7) {   // 数据项数量有误
            mView.onBindResult(null, "二维码有误");
            return;
        }

        final String ip = items[2];
        // A non-numeric port field is reported as an invalid QR code, like a wrong field count or
        // an empty string.
        final int port;
        try {
            port = Integer.valueOf(items[3]);
        } catch (NumberFormatException e) {
            mView.onBindResult(null, "二维码有误");
            return;
        }
        final String mac = items[4];
        final String company = items[5];
        final String model = items[6];

        if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mac)
                || TextUtils.isEmpty(company) || TextUtils.isEmpty(model)) {
            mView.onBindResult(null, "二维码有误");
            return;
        }
        // Stored before the query so that activeCloudPrinter can later read the SSID, password,
        // host and port again. It is kept even if the query fails.
        mRawQrCodeMap.put(mac, rawQrCode);
        mTask = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String errorMessage = "";
                // A null cursor from the resolver is treated as a failed request and gets the
                // generic retry message.
                Uri uri = ProviderContract.printer.getActiveInfoUri(mContext.getPackageName(), mac, company, model);
                Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
                if (cursor == null) {
                    errorMessage = "请求激活失败, 请重试";
                } else {
                    CloudPrinterActiveInfo info = CursorParser.getCloudPrinterActiveInfo(cursor);
                    // An empty errorMessage means success. A failed status with no message of its
                    // own falls back to the generic retry message.
                    if (info == null || info.status == CloudPrinterActiveInfo.STATUS_FAILED) {
                        errorMessage = info == null ? "" : info.message;
                        if (TextUtils.isEmpty(errorMessage)) {
                            errorMessage = "请求激活失败, 请重试";
                        }
                    } else {
                        // Info is cached only on success, and onPostExecute relies on this entry
                        // whenever errorMessage is empty.
                        mInfoMap.put(mac, info);
                    }
                }
                return errorMessage;
            }

            @Override
            protected void onPostExecute(String errorMessage) {
                super.onPostExecute(errorMessage);
                mTask = null;
                if (mView != null) {
                    if (StringUtils.isNotEmpty(errorMessage)) {
                        mView.onBindResult(null, errorMessage);
                    } else {
                        CloudPrinterActiveInfo info = mInfoMap.get(mac);
                        PrinterInfo printerInfo = new PrinterInfo();
                        printerInfo.model = model;
                        printerInfo.name = company;
                        printerInfo.mac = mac;
                        printerInfo.bindID = info.bindId;
                        printerInfo.ip = ip;
                        printerInfo.port = port;
                        printerInfo.printerType = PrinterInfo.TYPE_CLOUD;
                        // Status defaults to 0 and becomes 2 only when the provider reports the
                        // printer as inactive.
                        printerInfo.status = 0;
                        if (info.status == CloudPrinterActiveInfo.STATUS_INACTIVE) {
                            printerInfo.status = 2;
                        }
                        mView.onBindResult(printerInfo, "");
                    }
                }
            }
        };
        mTask.execute();
    }

    @Override
    public void onDestroyView() {
        if (mTask != null) {
            mTask.cancel(true);
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void activeCloudPrinter(String macCode, String SSID, String pwd) {
        if (mView != null) {
            // Both caches must hold this MAC, which happens only after a successful
            // requestCloudPrinterActiveInfo for the same printer.
            String qrCode = mRawQrCodeMap.get(macCode);
            CloudPrinterActiveInfo info = mInfoMap.get(macCode);
            if (TextUtils.isEmpty(qrCode) || info == null) {
                mView.onBindResult(null, "请重新扫描打印机二维码");
                return;
            }
            String[] items = qrCode.split(",");
            String printerSsid = items[0];
            String printerPwd = items[1];
            // If the printer's own SSID is not yet added, the view gets the SSID and password from
            // the QR code to confirm with, and no task starts.
            if (!PrinterUtils.isPrinterAdded(mContext, printerSsid)) {
                mView.onConfirmPrompt(macCode, printerSsid, printerPwd);
                return;
            }

            // Unlike the request phase, a running task here is cancelled and replaced rather than
            // blocking the new call.
            if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
            }
            String ip = items[2];
            int port = Integer.valueOf(items[3]);
            mTask = new ActivePrinterTask(info, ip, port, SSID, pwd);
            mTask.execute();
        }
    }

    /**
     * Runs activate, then updateSetting, then triggerConnect against the host and port from the QR
     * code. Each client call returns an empty string on success or an error message, and the first
     * error ends the sequence.
     */
    private class ActivePrinterTask extends AsyncTask<Void, Void, String> {

        CloudPrinterActiveInfo activeInfo;
        String ip;
        int port;
        String wifiName;
        String wifiPwd;

        ActivePrinterTask(CloudPrinterActiveInfo info, String ip, int port, String wifiName, String wifiPwd) {
            this.activeInfo = info;
            this.ip = ip;
            this.port = port;
            this.wifiName = wifiName;
            this.wifiPwd = wifiPwd;
        }

        /**
         * Checked between network steps so that a destroyed view or a cancel stops further steps;
         * the task then returns null.
         */
        private boolean isFinished() {
            return mView == null || super.isCancelled();
        }

        @Override
        protected String doInBackground(Void... params) {
            String errMessage = null;
            CloudPrinterClient client = null;
            try {
                client = new CloudPrinterClient(ip, port, activeInfo);
                // 激活失败时再尝试一次
                if (!TextUtils.isEmpty(client.activePrinter())) {
                    if (isFinished()) {
                        return null;
                    }
                    errMessage = client.activePrinter();
                    if (!TextUtils.isEmpty(errMessage)) {
                        return errMessage;
                    }
                }
                if (isFinished()) {
                    return null;
                }
                errMessage = client.updateSetting(wifiName, wifiPwd);
                if (!TextUtils.isEmpty(errMessage)) {
                    return errMessage;
                }
                if (isFinished()) {
                    return null;
                }

                errMessage = client.triggerConnect();
                if (!TextUtils.isEmpty(errMessage)) {
                    return errMessage;
                }
                return null;
            } catch (UnknownHostException e) {
                errMessage = "打印机二维码有误";
            } catch (IOException e) {
                errMessage = "建立通信失败";
            } finally {
                // Runs on every path, including the early returns, so the client is closed whether
                // the steps succeed, fail or stop.
                if (client != null) {
                    client.close();
                }
            }
            return errMessage;
        }

        @Override
        protected void onPostExecute(String errMessage) {
            super.onPostExecute(errMessage);
            mTask = null;
            if (mView != null) {
                // AsyncTask does not call onPostExecute after a cancel, and mView never becomes
                // non-null again. So a null message reaching the view means all three steps
                // succeeded.
                mView.onBindResult(activeInfo.printerInfo, errMessage);
            }
        }
    }
}
