/*
 * Backs a Bluetooth printer picker built on three lists: connected devices, fetched each time from
 * BluetoothPrinterManager; paired devices that are not connected; and devices found by discovery.
 * All three go to the view whenever one changes. Discovery, bond and ACL disconnect events arrive
 * through a platform BroadcastReceiver that is registered in registerLocalReceivers and
 * unregistered in onDestroyView. connect(BluetoothDevice) runs on a worker thread and starts
 * pairing for unbonded devices, and the BOND_BONDED broadcast calls it again to make the
 * connection. Worker-thread updates go through the activity's UI thread and recheck mView, which
 * is cleared on destroy.
 */
package com.melvaren.app.presenter.impl;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.melvaren.app.callback.BluetoothDeviceView;
import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.util.BluetoothUtils;
import com.melvaren.app.presenter.IBluetoothPrinterPresenter;
import com.melvaren.app.presenter.BasePresenter;

import java.util.ArrayList;
import java.util.List;

public class BluetoothPrinterPresenter extends BasePresenter implements IBluetoothPrinterPresenter {

    /**
     * Nullable because onDestroyView clears it; code posted to the UI thread checks it again
     * inside the runnable.
     */
    @Nullable
    private BluetoothDeviceView mView;

    // 已配对的蓝牙设备列表
    private List<BluetoothDevice> mBondedDeviceList = new ArrayList<>();
    // 搜索到的蓝牙设备列表
    private List<BluetoothDevice> mSearchDeviceList = new ArrayList<>();


    public BluetoothPrinterPresenter(@NonNull BluetoothDeviceView view) {
        super(view);
        mView = view;
    }

    @Override
    public void init() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        // Three outcomes: no adapter shows showScanStart, an enabled adapter shows the lists, and
        // a disabled one shows showScanStop.
        if (adapter == null) {
            if (mView != null) {
                mView.showScanStart();
            }
        } else if (BluetoothUtils.isBluetoothEnabled(adapter)) {
            List<BluetoothDevice> devicesList = BluetoothPrinterManager.getInstance().getConnectedDevices();
            List<BluetoothDevice> bondedDevices = BluetoothUtils.getPairedDevices(adapter);
            mBondedDeviceList.clear();
            mBondedDeviceList.addAll(bondedDevices);
            // Connected devices are removed from the paired list, so each device shows up in one
            // list only; for example, paired A and B with A connected gives connected [A] and
            // paired [B].
            mBondedDeviceList.removeAll(devicesList);
            if (mView != null) {
                mView.showDeviceLists(devicesList, mBondedDeviceList, mSearchDeviceList);
            }
        } else if (mView != null) {
            mView.showScanStop();
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        mActivity.registerReceiver(mReceiver, filter);
        return super.registerLocalReceivers();
    }

    @Override
    public void onDestroyView() {
        // Discovery is stopped and the receiver removed before the view is dropped, so no further
        // events reach it.
        BluetoothUtils.stopDiscovery(BluetoothAdapter.getDefaultAdapter());
        mActivity.unregisterReceiver(mReceiver);
        mView = null;
        super.onDestroyView();
    }

    /**
     * Returns a usable adapter, or null after reporting the missing or disabled state; the report
     * is posted to the UI thread because connect calls this from a worker thread.
     */
    private BluetoothAdapter checkAdapter() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            if (mView != null && mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.showScanStart();
                        }
                    }
                });
            }
            return null;
        }
        if (!BluetoothUtils.isBluetoothEnabled(adapter)) {
            if (mView != null && mActivity != null) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mView != null) {
                            mView.showScanStop();
                        }
                    }
                });
            }
            return null;
        }
        return adapter;
    }

    @Override
    public void searchBluetoothDevices() {
        BluetoothAdapter adapter = checkAdapter();
        if (adapter != null) {
            // Results arrive later as ACTION_FOUND and ACTION_DISCOVERY_FINISHED broadcasts.
            BluetoothUtils.restartDiscovery(adapter);
        }
    }


    @Override
    public boolean isSearching() {
        // Going through checkAdapter means this query can also post a state update to the view.
        BluetoothAdapter adapter = checkAdapter();
        return adapter != null && BluetoothUtils.isDiscoveryRunning(adapter);
    }

    @Override
    public boolean isConnected(BluetoothDevice device) {
        List<BluetoothDevice> devicesList = BluetoothPrinterManager.getInstance().getConnectedDevices();
        // Reads the manager's current list on every call instead of a cached copy.
        return devicesList.contains(device);
    }

    /**
     * 蓝牙是否可用查询结果在此处接收
     */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the enable-Bluetooth request and returns true for any requestCode.
        if (resultCode == Activity.RESULT_OK) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            List<BluetoothDevice> pairedList = BluetoothUtils.getPairedDevices(adapter);

            mBondedDeviceList.clear();
            mBondedDeviceList.addAll(pairedList);
            mBondedDeviceList.removeAll(BluetoothPrinterManager.getInstance().getConnectedDevices());
            if (mView != null) {
                List<BluetoothDevice> connectedList = BluetoothPrinterManager.getInstance().getConnectedDevices();

                // After these removals, the connected, paired and search lists share no device.
                pairedList.removeAll(connectedList);
                mSearchDeviceList.removeAll(connectedList);
                mSearchDeviceList.removeAll(pairedList);
                mView.showDeviceLists(connectedList, mBondedDeviceList, mSearchDeviceList);
            }
        } else {
            if (mView != null) {
                // Any result other than RESULT_OK shows showNoDevices.
                mView.showNoDevices();
            }
        }
        return true;
    }

    @Override
    public void connect(BluetoothDevice device) {
        // Nothing happens once the view is gone; otherwise the bond and connect steps run on a
        // worker thread.
        if (mView != null) {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (checkAdapter() == null) {
                        return;
                    }
                    int state = device.getBondState();
                    // An unbonded device only starts pairing here; the real connection is made
                    // when the BOND_BONDED broadcast calls connect again.
                    if (state == BluetoothDevice.BOND_NONE) {
                        final boolean bondStarted = BluetoothUtils.createBond(device);
                        if (mView != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView == null) {
                                        return;
                                    }
                                    // When pairing starts the view gets showDeviceDisconnected,
                                    // otherwise showDeviceConnected.
                                    if (bondStarted) {
                                        mView.showDeviceDisconnected(device);
                                    } else {
                                        mView.showDeviceConnected(device);
                                    }
                                }
                            });
                        }
                    } else if (state == BluetoothDevice.BOND_BONDING) {
                        // Pairing is already in progress, so the view is updated and the
                        // connection waits for the bond broadcast.
                        if (mView != null) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mView != null) {
                                        mView.showDeviceDisconnected(device);
                                    }
                                }
                            });
                        }
                    } else {
                        // Already bonded, so the manager connects on this worker thread.
                        final boolean result = BluetoothPrinterManager.getInstance().connect(device, mContext);
                        if (result) {
                            final List<BluetoothDevice> connectedList = BluetoothPrinterManager.getInstance()
                                    .getConnectedDevices();
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The lists are changed on the UI thread, the same thread
                                        // where the receiver also changes them.
                                        mBondedDeviceList.remove(device);
                                        mSearchDeviceList.remove(device);
                                        if (mView != null) {
                                            mView.showDeviceLists(connectedList, mBondedDeviceList, mSearchDeviceList);
                                            mView.showDeviceConnecting(device);
                                        }
                                    }
                                });
                            }
                        } else {
                            // A failed connection shows showDevicePaired.
                            if (mActivity != null) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mView != null) {
                                            mView.showDevicePaired(device);
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
            thread.start();
        }
    }

    @Override
    public void connect(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            if (mView != null) {
                mView.showScanStart();
            }
        } else if (!BluetoothUtils.isBluetoothEnabled(adapter)) {
            if (mView != null) {
                mView.showScanStop();
            }
        } else {
            // Only the paired list is searched, so an address that is already connected or only
            // found by discovery ends in showDevicePaired(null).
            for (BluetoothDevice device : mBondedDeviceList) {
                if (device.getAddress().equals(mac)) {
                    connect(device);
                    return;
                }
            }

            if (mView != null) {
                mView.showDevicePaired(null);
            }
        }

    }

    @Override
    public void disconnect(BluetoothDevice device) {
        BluetoothPrinterManager.getInstance().disconnect(mContext, device);


        // The connected list is read after the disconnect, so it no longer contains this device.
        List<BluetoothDevice> connectedList = BluetoothPrinterManager.getInstance().getConnectedDevices();

        // The device is added to the paired list even if it was never there, with no duplicate
        // entry.
        if (!mBondedDeviceList.contains(device)) {
            mBondedDeviceList.add(device);
        }
        if (mView != null) {
            mView.showDeviceLists(connectedList, mBondedDeviceList, mSearchDeviceList);
        }
    }

    @Override
    public void disconnect(String mac) {
        List<BluetoothDevice> connectedList = BluetoothPrinterManager.getInstance().getConnectedDevices();
        // Only the first connected device with this address is disconnected; with no match nothing
        // happens.
        for (BluetoothDevice device : connectedList) {
            if (device.getAddress().equals(mac)) {
                disconnect(device);
                break;
            }
        }
    }

    @Override
    public void enableBluetooth(int requestCode) {
        if (mView != null) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The system enable request is started from the view when it is a Fragment or an
            // Activity, and its result comes back to onActivityResult; for any other view type no
            // request is made.
            if (mView instanceof Fragment) {
                ((Fragment) mView).startActivityForResult(enableBT, requestCode);
            } else if (mView instanceof Activity) {
                ((Activity) mView).startActivityForResult(enableBT, requestCode);
            }
        }
    }

    /**
     * 广播触发
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_FOUND.equalsIgnoreCase(action)) {
                //找到周边蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                List<BluetoothDevice> connectedList = BluetoothPrinterManager.getInstance().getConnectedDevices();

                // A device is added only if it is in none of the three lists; below API 18 its
                // type is not checked, so every such device is added.
                if (!connectedList.contains(device) && !mBondedDeviceList.contains(device)
                        && !mSearchDeviceList.contains(device)) {
                    // 设备类型从 API 18 起才能获取，只排除低功耗设备
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (device.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                            return;
                        }
                    }
                    mSearchDeviceList.add(device);
                    if (mView != null) {
                        mView.showDeviceLists(connectedList, mBondedDeviceList, mSearchDeviceList);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equalsIgnoreCase(action)) {
                //蓝牙扫描结束
                if (mView != null) {
                    // The end of discovery is shown with showScanning.
                    mView.showScanning();
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // A missing extra is read as BOND_NONE.
                int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                final BluetoothDevice bluetoothDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (state == BluetoothDevice.BOND_BONDED) {
                    if (bluetoothDevice != null) {
                        // A new bond continues the flow begun by createBond in connect.
                        connect(bluetoothDevice);
                    }
                } else if (state == BluetoothDevice.BOND_NONE) {
                    if (mView != null) {
                        // The bond was removed or failed, and the view is told through
                        // showDeviceConnected.
                        mView.showDeviceConnected(bluetoothDevice);
                    }
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equalsIgnoreCase(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // The disconnect path puts the device back into the paired list and redraws.
                disconnect(device);
            }
        }
    };

}
