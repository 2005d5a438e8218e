/*
 * Runs automatic ticket printing for an order as an AsyncTask. onPreExecute, on the UI thread,
 * decides from the order type and preferences whether to print and which device id to use.
 * doInBackground makes sure the manifest is saved and loads book info from a content provider.
 * onPostExecute then sends the tickets to PrintManager, and AsyncTask's fixed order of these steps
 * is what lets each one read fields written by the one before.
 */
package com.melvaren.app.ui.pay;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;

public class PrintTask extends AsyncTask<Void, Void, Boolean> implements PrinterCallback {
    /**
     * Holds the application context, so the task never keeps a reference to the Context it was
     * given, such as an Activity.
     */
    private Context context;
    private ManifestOperateService operateService;

    /**
     * Empty unless the order is type 1 in the cash-register flavor with multi-device enabled;
     * passed along with every ticket.
     */
    private String deviceId;
    private boolean shouldLoadBookInfo;
    private BookInfo bookInfo;
    /**
     * Set only when doInBackground had to save the manifest itself; it stays null when the
     * manifest was already saved, and then nothing is printed.
     */
    private Manifest manifest;

    public PrintTask(Context context, ManifestOperateService operateService) {
        this.context = context.getApplicationContext();
        this.operateService = operateService;
    }

    /**
     * Queries the book provider URI built from the package name and parses the row into bookInfo;
     * a null cursor leaves bookInfo null, which also blocks printing.
     */
    private void loadBookInfo(Context context) {
        Uri uri = ProviderContract.BookProviderUris.buildUri(context.getPackageName());
        ContentResolver resolver = context.getContentResolver();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        if (cursor != null) {

            bookInfo = CursorParser.parseBookInfo(cursor);

            cursor.close();

        }

    }

    /**
     * Runs on the worker thread and returns true when the manifest was already saved or
     * saveManifest returned a non-null manifest.
     */
    protected Boolean checkPrintable(Void[] params) {
        if (shouldLoadBookInfo) {
            loadBookInfo(context);
        }

        boolean printable = operateService.isManifestSaved();

        if (!printable) {
            manifest = operateService.saveManifest();
            if (manifest != null) {
                printable = true;
            }
        }

        return printable;
    }

    protected void onPrintChecked(Boolean printable) {
        super.onPostExecute(printable);

        // All four conditions must hold: auto-print enabled for this order type, manifest saved
        // during this run, and book info loaded. In the cash-register multi-device case, two more
        // ticket types follow the first.
        if (printable && shouldLoadBookInfo && manifest != null && bookInfo != null) {
            PrintManager.getInstance().printTicket(context, 3, bookInfo, manifest, deviceId, null);

            if (BuildFlavorConfig.isCashRegisterFlavor() && AppPreferences.isMultiDeviceEnabled()) {
                PrintManager.getInstance().printTicket(context, 4, bookInfo, manifest, deviceId, null);
                PrintManager.getInstance().printTicket(context, 1, bookInfo, manifest, deviceId, null);
            }
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkPrintable(params);
    }

    @Override
    protected void onPostExecute(Boolean printable) {
        onPrintChecked(printable);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        int orderType = operateService.getOrderType();
        // Reset first, so order types other than 1 end with an empty id.
        deviceId = "";

        if (orderType == 1) {
            shouldLoadBookInfo = AppPreferences.isAutoPrintType1();

            if (BuildFlavorConfig.isCashRegisterFlavor() && AppPreferences.isMultiDeviceEnabled()) {
                // The register device tags the order with its own id, while other devices reuse
                // the id already stored on the order.
                if (AppPreferences.isCashRegisterDevice()) {
                    deviceId = String.valueOf(AppPreferences.getDeviceId());
                    // 更新订单的deviceId字段
                    operateService.setDeviceId(deviceId);
                } else {
                    deviceId = operateService.getOrderDeviceId();
                }
            }

        } else if (orderType == 0) {
            shouldLoadBookInfo = AppPreferences.isAutoPrintType0();
        }
    }

    @Override
    public void showConnectionChange(PrinterDevice device) {
    }

    @Override
    public void showPrintFinished() {
    }

    @Override
    public void showPrintFailed(final String deviceName) {
        // Posts to the main looper so the toast runs on the main thread whichever thread reports
        // the failure; a blank device name gets the generic message.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(deviceName)) {
                    ToastUtils.showToast(context, "设备 " + deviceName + " 打印失败");
                } else {
                    ToastUtils.showToast(context, "打印失败");
                }
            }
        });
    }
}
