/*
 * Reconnects a list of saved printers without user input, counting the attempts still open and
 * showing the view's spinner when the last one ends. autoConnect drops printers that
 * PrinterManager already resolves by MAC, stores the remaining count in mTotalCount, then starts
 * one attempt per printer. A Bluetooth attempt runs on its own thread, and a network attempt
 * reports back through showConnectionChange. finishAttempt lowers the shared count under the
 * instance lock. A platform receiver registered in registerLocalReceivers releases Bluetooth
 * printers on ACL disconnect.
 */
package com.melvaren.app.presenter.impl;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.LoadingView;
import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.presenter.IAutoConnectPrinterPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.PrinterInfo;

import java.util.ArrayList;
import java.util.List;

public class AutoConnectPrinterPresenter extends BasePresenter implements PrinterCallback,
        IAutoConnectPrinterPresenter {


    /**
     * Cleared in onDestroyView; finishAttempt reads it under the lock before posting to the UI
     * thread.
     */
    private LoadingView mView;
    //已配对的蓝牙设备列表
    private List<BluetoothDevice> mBondedDeviceList = new ArrayList<>();

    /**
     * Number of attempts still open, guarded by this; set to -1 when there is nothing to connect.
     */
    private int mTotalCount = 0;

    public AutoConnectPrinterPresenter(@NonNull LoadingView view) {
        super(view);
        mView = view;
    }


    @Override
    public int autoConnect(List<PrinterInfo> printerInfos) {
        // A null or empty list returns -1 and starts no attempt.
        if (printerInfos == null || printerInfos.size() == 0) {
            mTotalCount = -1;
            return mTotalCount;
        }
        // connect matches MACs against this list, so it must be rebuilt before any Bluetooth
        // attempt.
        getBondedDeviceList();

        List<PrinterInfo> infos = new ArrayList<>();
        for (PrinterInfo printerInfo : printerInfos) {
            // Example: with three saved printers where one MAC is already known to PrinterManager,
            // two remain and mTotalCount becomes 2.
            if (PrinterManager.getInstance().findDeviceByAddress(mContext, printerInfo.mac) == null) {
                infos.add(printerInfo);
            }
        }

        synchronized (this) {
            // The count is set before any attempt starts, so an early-finishing thread cannot
            // bring it to zero while others are still pending.
            mTotalCount = infos.size();
        }

        for (PrinterInfo info : infos) {
            if (info.printerType == PrinterInfo.TYPE_BLUETOOTH) {
                connect(info.mac);
            } else if (info.printerType == PrinterInfo.TYPE_NETWORK) {
                PrinterConnection wifiConnection = PrinterConnection.createWifi(mContext, info.mac,
                        info.name, info.ip, info.port);
                wifiConnection.setCallback(this);
                wifiConnection.connectPrinter();
            } else {
                // A printer of unknown type counts as finished at once.
                finishAttempt();
            }

        }
        // Returns the number of attempts; when it is 0, this call never reaches finishAttempt and
        // shows no spinner.
        return infos.size();
    }

    /**
     * Each bonded device with exactly this address is connected on its own thread and then
     * finishes one attempt; with no match, the attempt finishes at once so the count can still
     * reach zero.
     */
    private void connect(String mac) {
        boolean started = false;
        for (final BluetoothDevice device : mBondedDeviceList) {
            if (device.getAddress().equals(mac)) {
                started = true;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        BluetoothPrinterManager.getInstance().connect(device, mContext);
                        finishAttempt();
                    }
                });
                thread.start();
            }
        }
        if (!started) {
            finishAttempt();
        }

    }

    /**
     * Example: with a count of 2, the first call leaves 1 and returns, and the second reaches 0
     * and posts showSpinner.
     */
    private void finishAttempt() {
        final LoadingView view;
        synchronized (this) {
            mTotalCount--;
            if (mTotalCount != 0) {
                return;
            }
            view = mView;
        }
        if (view != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.showSpinner();
                }
            });
        }
    }

    private void disconnect(BluetoothDevice device) {
        BluetoothPrinterManager.getInstance().disconnect(mContext, device);
    }


    /**
     * Paired devices minus those already connected; with no adapter or Bluetooth off, the list
     * keeps its old contents.
     */
    private void getBondedDeviceList() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothUtils.isBluetoothEnabled(adapter)) {
            List<BluetoothDevice> devicesList = BluetoothPrinterManager.getInstance()
                    .getConnectedDevices();
            List<BluetoothDevice> bondedList =
                    BluetoothUtils.getPairedDevices(adapter);

            mBondedDeviceList.clear();
            mBondedDeviceList.addAll(bondedList);
            mBondedDeviceList.removeAll(devicesList);
        }
    }

    @Override
    public void onDestroyView() {
        // Unregisters the receiver added in registerLocalReceivers, so that method must have run
        // first.
        mActivity.unregisterReceiver(mReceiver);
        mView = null;
        super.onDestroyView();
    }

    @Override
    public String[] registerLocalReceivers() {
        // The ACL receiver is registered directly on the activity, and the base class's action
        // list is returned unchanged.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mActivity.registerReceiver(mReceiver, filter);
        return super.registerLocalReceivers();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        /**
         * 广播触发
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // A dropped link is released from BluetoothPrinterManager.
                disconnect(device);
            }
        }
    };

    /**
     * Print-progress callbacks are not used here; only connection changes count toward the
     * attempts.
     */
    @Override
    public void showPrintFailed(String msg) {

    }

    public void showNoPrinterConnection() {

    }

    public void showBluetoothIsDisable() {

    }

    public void showPrinting() {

    }

    @Override
    public void showPrintFinished() {

    }

    @Override
    public void showConnectionChange(PrinterDevice device) {
        // Network printer connections report here, and each report closes one attempt.
        finishAttempt();
    }
}
