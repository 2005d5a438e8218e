package com.melvaren.app.callback;

import android.bluetooth.BluetoothDevice;

import java.util.List;

/**
 * 蓝牙设备view
 */
public interface BluetoothDeviceView extends BaseView {

    /**
     * 显示已配对的设备
     *
     * @param pairedDevices 已配对设备
     * @param newDevices 新设备
     * @param connectedDevices 已连接设备
     */
    void showDeviceLists(List<BluetoothDevice> pairedDevices,
                         List<BluetoothDevice> newDevices,
                         List<BluetoothDevice> connectedDevices);

    /**
     * 显示扫描开始
     */
    void showScanStart();

    /**
     * 显示扫描停止
     */
    void showScanStop();

    /**
     * 显示没有设备
     */
    void showNoDevices();

    /**
     * 显示设备连接中
     * @param device 设备
     */
    void showDeviceConnecting(BluetoothDevice device);

    /**
     * 显示扫描中
     */
    void showScanning();

    /**
     * 显示设备已连接
     * @param device 设备
     */
    void showDeviceConnected(BluetoothDevice device);

    /**
     * 显示断开设备
     * @param device 设备
     */
    void showDeviceDisconnected(BluetoothDevice device);

    /**
     * 显示配对的设备已连接中
     *
     * @param device 设备
     */
    void showDevicePaired(BluetoothDevice device);
}
