/*
 * Screen that lists the saved printers (Bluetooth, network and cloud) and lets the user connect,
 * disconnect, delete or add them. onCreate asks printerPresenter to load printers and templates
 * and sets up Bluetooth. onPrintersLoaded creates or refreshes the list adapter and handles any QR
 * code passed in the launching intent. A tap on a printer is routed by its type: Bluetooth goes
 * through bluetoothPresenter, network through a PrinterConnection built here, and a bound cloud
 * printer is deleted. Status callbacks rewrite PrinterInfo.status in the adapter's list and redraw
 * it; online devices from PrinterManager report to this activity only between onResume and
 * onPause.
 */
package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.BluetoothDeviceView;
import com.melvaren.app.callback.printer.DeviceListener;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.presenter.IBluetoothPrinterPresenter;
import com.melvaren.app.presenter.printer.IPrinterPresenter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.swipemenu.SwipePartMenuListView;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

public class PrinterManagerActivity extends BaseActivity implements
        PrinterCallback,
        BluetoothDeviceView,
        DeviceListener,
        PrinterListAdapter.PrinterListAdapterListener {

    /**
     * Handles Bluetooth connect and disconnect and enabling Bluetooth, and receives results for
     * request code 100.
     */
    protected IBluetoothPrinterPresenter bluetoothPresenter;
    protected IPrinterPresenter printerPresenter;

    private SwipePartMenuListView printerListView;
    private PrinterListAdapter printerAdapter;
    private Dialog progressDialog;
    private AlertDialog failedDialog;
    /**
     * Set true only by connectWifiPrinter. showConnectionChange reads it to decide whether a
     * failed connection opens the failure dialog, then clears it, so a drop reported with no
     * pending network attempt shows no dialog.
     */
    private boolean reconnectPending = false;

    public static void start(Context context) {
        startWithQrCode(context, null);
    }

    /**
     * The code is stored under "extra.qrCode" and is only read once the printer list has loaded,
     * in onPrintersLoaded.
     */
    public static void startWithQrCode(Context context, String deviceString) {
        Intent intent = new Intent(context, PrinterManagerActivity.class);
        intent.putExtra("extra.qrCode", deviceString);
        context.startActivity(intent);
    }

    @Override
    protected String getPageId() {
        return "打印机界面";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        printerListView = (SwipePartMenuListView) findViewById(R.id.printer_manage_lv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        mTitleTv.setText("打印机");

        setupSwipeMenu();
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer_manage);
        // Order matters: the layout must be set before findWidget looks up printerListView, and
        // initWidget attaches the swipe menu to that view.
        findWidget();
        initWidget();
        setListener();

        // printerAdapter stays null until onPrintersLoaded runs, which is why later callbacks
        // check it for null.
        printerPresenter.loadPrinters();
        printerPresenter.loadTemplates();

        bluetoothPresenter.init();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed before super.onDestroy so neither stays attached to a window
        // that is going away.
        DialogUtils.dismissDialog(progressDialog);
        DialogUtils.dismissDialog(failedDialog);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // May run before any printers have loaded. Otherwise it redraws statuses that callbacks
        // changed while the screen was paused.
        if (printerAdapter != null) {
            printerAdapter.notifyDataSetChanged();
        }

        // Reattaches this activity as callback on every online device, undoing the detach done in
        // onPause.
        registerBluetoothListeners();
    }

    @Override
    protected void onPause() {
        // Detach from online devices while not in the foreground. onResume attaches again.
        for (PrinterDevice d : PrinterManager.getInstance().getOnlineDevices()) {
            d.setCallback(null);
        }
        super.onPause();
    }

    protected SwipeMenuCreator createSwipeMenuCreator() {
        return new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // 删除
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(R.color.x_dark_gray);
                // set item width
                deleteItem.setWidth(DensityUtils.dipToPx(mContext, 70.0F));
                // set a icon
                deleteItem.setIcon(R.drawable.swipe_more_delete);
                // Id 0 is the value the click listener's case 0 treats as delete, so the two must
                // change together.
                deleteItem.setId(0);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }

    private void setupSwipeMenu() {
        // set creator
        SwipeMenuCreator swipeMenuCreator = createSwipeMenuCreator();
        printerListView.setMenuCreator(swipeMenuCreator);

        // menu item click event
        printerListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // position indexes the adapter's list. If getPrinterInfo returns null, nothing is
                // deleted, but the menu is still closed below.
                int menuId = menu.getMenuItem(index).getId();
                PrinterInfo printerInfo = printerAdapter.getPrinterInfo(position);
                if (printerInfo != null) {
                    switch (menuId) {
                        // 删除
                        case 0:
                            printerPresenter.deletePrinter(printerInfo);
                            break;
                        default:
                            break;
                    }
                }

                printerListView.smoothCloseMenu();
                return true;
            }
        });
    }

    @Override
    public void onActionSelected(int type) {
        // Type 2 opens the Bluetooth printer screen, 3 the network printer screen and 4 the QR
        // scanner. Any other value does nothing.
        if (type == 2) {
            ArrayList<PrinterInfo> infoS = new ArrayList<>();
            // Passes the adapter's current list, or an empty list before printers have loaded, so
            // the next screen always receives a list.
            infoS = printerAdapter != null ? printerAdapter.getPrinters() : infoS;
            BlueToothPrinterActivity.open(mContext, infoS);
        } else if (type == 3) {
            openNetPrinter();
        } else if (type == 4) {
            openQrScanner();
        }
    }

    @Override
    public void onPrinterClick(PrinterInfo printerInfo) {
        if (printerInfo.printerType == PrinterInfo.TYPE_BLUETOOTH) {
            if (printerInfo.status == PrinterInfo.STATUS_CONNECTED) {
                // 執行斷開連接请求
                bluetoothPresenter.disconnect(printerInfo.mac);
            } else {
                // 执行连接请求
                progressDialog = LoadingDialogs.createDialog(mContext, "正在连接");
                bluetoothPresenter.connect(printerInfo.mac);
            }
        } else if (printerInfo.printerType == PrinterInfo.TYPE_NETWORK) {
            if (printerInfo.status == PrinterInfo.STATUS_CONNECTED) {
                // 取消WiFi连接
                disconnectBluetoothPrinter(printerInfo);
            } else {
                progressDialog = LoadingDialogs.createDialog(mContext, "正在连接");
                // 连接WiFi设备
                connectWifiPrinter(printerInfo);
            }
        } else if (printerInfo.printerType == PrinterInfo.TYPE_CLOUD) {
            // Only a cloud printer in STATUS_BINDED has an action: deleting it. The progress
            // dialog is dismissed in onDeleteResult.
            switch (printerInfo.status) {
                case PrinterInfo.STATUS_BINDED:
                    progressDialog = LoadingDialogs.createDialog(mContext, "解绑打印机");
                    printerPresenter.deletePrinter(printerInfo);
                    break;
                default:
                    ToastUtils.show(mContext, "未知操作");
                    break;
            }
        }
    }

    @Override
    public void onPrintersLoaded(List<PrinterInfo> result) {
        if (printerAdapter == null) {
            printerAdapter = new PrinterListAdapter(mContext, result, printerListView);
            printerAdapter.setListener(this);
            printerListView.setAdapter(printerAdapter);
        } else {
            printerAdapter.setPrinters(result);
        }
        // 接收外部的二维码
        Intent intent = getIntent();
        // The code is overwritten with an empty string after use, so a later reload of printers
        // does not open the settings screen again. It runs after the adapter is set so
        // openPrinterSettings can search the loaded list.
        String lastQrCode = intent.getStringExtra("extra.qrCode");
        if (StringUtils.isNotEmpty(lastQrCode)) {
            intent.putExtra("extra.qrCode", "");
            openPrinterSettings(lastQrCode);
        }
    }

    @Override
    public void onDeleteResult(int result) {
        // A result of 0 means success; any other value shows a failure toast. The progress dialog
        // is closed in both cases.
        DialogUtils.dismissDialog(progressDialog);
        if (result != 0) {
            ToastUtils.show(mContext, "删除失败");
        }
    }

    @Override
    public void showPrintFailed(String message) {
        // 在本界面，这个方法不用实现
    }

    @Override
    public void showPrintFinished() {
        // 在本界面，这个方法不用实现
    }

    @Override
    public void showScanning() {
        // 在本界面，这个方法不用实现
    }

    @Override
    public void showDeviceConnected(BluetoothDevice device) {
    }

    @Override
    public void showDeviceDisconnected(BluetoothDevice device) {
        // 在本界面，这个方法不用实现
    }

    @Override
    public void showDeviceLists(List<BluetoothDevice> pairedList, List<BluetoothDevice> connectedList, List<BluetoothDevice> newList) {
        //定论blueToothPrinter的状态
        DialogUtils.dismissDialog(progressDialog);
        if (printerAdapter != null) {
            List<PrinterInfo> list = printerAdapter.getPrinters();
            PrinterManager printerManager = PrinterManager.getInstance();
            for (PrinterInfo info : list) {
                if (info.printerType == PrinterInfo.TYPE_BLUETOOTH) {
                    //如果连接池中无就改为0，有改为1
                    if (printerManager.findDeviceByAddress(this, info.mac) == null) {
                        info.status = PrinterInfo.STATUS_DISCONNECTED;
                    } else {
                        info.status = PrinterInfo.STATUS_CONNECTED;
                    }
                }
            }
            printerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showDeviceConnecting(BluetoothDevice device) {
        DialogUtils.dismissDialog(progressDialog);
        if (printerAdapter != null) {
            List<PrinterInfo> list = printerAdapter.getPrinters();
            for (PrinterInfo info : list) {
                // Only the first entry whose mac matches the device address is changed, and it is
                // marked connected already at this connecting stage.
                if (info.mac.equals(device.getAddress())) {
                    info.status = PrinterInfo.STATUS_CONNECTED;
                    printerAdapter.notifyDataSetChanged();
                    return;
                }
            }
        }
    }

    @Override
    public void showNoDevices() {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.show(mContext, "蓝牙打开失败");
    }

    @Override
    public void showDevicePaired(BluetoothDevice device) {
        DialogUtils.dismissDialog(progressDialog);
        // A null device opens the Bluetooth printer list with the current printers; a non-null
        // device shows the connection failure dialog.
        if (device == null) {
            ArrayList<PrinterInfo> infoS = new ArrayList<>();
            infoS = printerAdapter != null ? printerAdapter.getPrinters() : infoS;
            BlueToothPrinterActivity.open(mContext, infoS);
        } else {
            showConnectFailedDialog();
        }
    }

    @Override
    public void showScanStart() {
        DialogUtils.dismissDialog(progressDialog);
    }

    @Override
    public void showScanStop() {
        ToastUtils.show(mContext, "正在启用蓝牙");
        // The 100 passed here is the same request code that onActivityResult forwards to
        // bluetoothPresenter.
        bluetoothPresenter.enableBluetooth(100);
    }

    @Override
    public void showConnectionChange(PrinterDevice device) {
        //长连接广播改变状态
        DialogUtils.dismissDialog(progressDialog);
        // The state comes from looking the address up in PrinterManager, not from the broadcast
        // itself. Every entry with that mac is updated. Example: after connectWifiPrinter sets
        // reconnectPending, a lookup returning null marks the entry disconnected and opens the
        // failure dialog. The flag is then cleared whether or not the connection worked.
        boolean isConnect = PrinterManager.getInstance().findDeviceByAddress(this, device.getAddress()) != null;
        List<PrinterInfo> list = printerAdapter != null ? printerAdapter.getPrinters() : new ArrayList<PrinterInfo>();
        for (PrinterInfo info : list) {
            if (info.mac.equals(device.getAddress())) {
                if (!isConnect) {
                    info.status = PrinterInfo.STATUS_DISCONNECTED;
                } else {
                    info.status = PrinterInfo.STATUS_CONNECTED;
                }
            }
        }
        if (!isConnect && reconnectPending) {
            showConnectFailedDialog();
        }
        reconnectPending = false;
        if (printerAdapter != null) {
            printerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches openQrScanner's startScan(this, 0). The scanned code is only read
        // when the result is RESULT_OK.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String deviceString = data.getStringExtra("extra.qrCode");
                openPrinterSettings(deviceString);
            }
        } else if (requestCode == 100) {
            bluetoothPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void openPrinterSettings(String deviceString) {
        PrinterInfo targetInfo = null;
        if (printerAdapter != null) {
            for (PrinterInfo info : printerAdapter.getPrinters()) {
                // Takes the first cloud printer whose mac occurs anywhere in the scanned string.
                // If there is no match, or the list has not loaded yet, targetInfo stays null and
                // the settings screen gets no existing printer.
                if (info.printerType == PrinterInfo.TYPE_CLOUD && deviceString.contains(info.mac)) {
                    targetInfo = info;
                    break;
                }
            }
        }
        PrinterSettingActivity.startWithQrCode(mContext, deviceString, targetInfo);
    }

    private void disconnectBluetoothPrinter(PrinterInfo printerInfo) {
        // Compares each online device's address with the printer's mac and closes only the first
        // match. With no match, no progress dialog is shown and nothing changes.
        List<PrinterDevice> target = PrinterManager.getInstance().getOnlineDevices();
        for (PrinterDevice p : target) {
            String targetAddress = p.getAddress();
            if (targetAddress.equals(printerInfo.mac)) {
                progressDialog = LoadingDialogs.createDialog(mContext, "正在断开");
                p.close();
                break;
            }
        }
    }

    private void connectWifiPrinter(PrinterInfo printerInfo) {
        // The flag is set before connecting so that the showConnectionChange for this attempt can
        // report a failure. The connection reports back to this activity.
        reconnectPending = true;
        PrinterConnection connection = PrinterConnection.createWifi(this, printerInfo.mac, printerInfo.name,
                printerInfo.ip, printerInfo.port);
        connection.setCallback(this);
        connection.connectPrinter();
    }

    private void registerBluetoothListeners() {
        // Only devices that are online at the time of this call get this activity as their
        // callback.
        List<PrinterDevice> devices = PrinterManager.getInstance().getOnlineDevices();
        for (PrinterDevice d : devices) {
            d.setCallback(this);
        }
    }

    protected void openNetPrinter() {
        NetPrinterActivity.open(mContext);
    }

    protected void openQrScanner() {
        ScanQRCodeActivity.startScan(this, 0);
    }

    private void showConnectFailedDialog() {
        // The dialog is built once and reused. Because it cannot be cancelled, only its confirm
        // text dismisses it, and it is not shown while the activity is finishing.
        if (failedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            View dialogView = View.inflate(mContext, R.layout.dialog_device_failed_connect, null);
            TextView confirmTv = (TextView) dialogView.findViewById(R.id.dialog_device_failed_connect_tv);
            builder.setView(dialogView);
            builder.setCancelable(false);
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failedDialog.dismiss();
                }
            });
            failedDialog = builder.create();
        }
        if (!isFinishing()) {
            failedDialog.show();
        }
    }
}
