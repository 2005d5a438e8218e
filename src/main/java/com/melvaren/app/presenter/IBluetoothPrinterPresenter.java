package com.melvaren.app.presenter;

import android.bluetooth.BluetoothDevice;

public interface IBluetoothPrinterPresenter extends IPresenter {
    void init();
    void searchBluetoothDevices();
    boolean isSearching();
    boolean isConnected(BluetoothDevice device);
    void connect(BluetoothDevice device);

    void connect(String mac);
    void disconnect(BluetoothDevice device);

    void disconnect(String mac);
    void enableBluetooth(int requestCode);
}
