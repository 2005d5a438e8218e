/*
 * Keeps one process-wide registry of printer devices with an optional main device. Devices enter
 * through addDevice, which also picks the main device by status. They leave through removeDevice
 * or clearDevices, both of which close them first, while the find and list methods only read the
 * list. getDevices hands out the list itself, so changes made by callers alter the registry.
 */
package com.melvaren.app.printer;

import android.content.Context;

import com.melvaren.app.connection.PrinterConnection;

import java.util.ArrayList;
import java.util.List;

/**
 * 打印机设备管理器。
 */
public class PrinterManager {

    private static PrinterManager instance;
    private PrinterDevice mainDevice;
    private List<PrinterDevice> devices = new ArrayList<>();

    public static PrinterManager getInstance() {
        // Locking on the class keeps two first callers from each creating an instance.
        synchronized (PrinterManager.class) {
            if (instance == null) {
                instance = new PrinterManager();
            }
        }

        return instance;
    }

    /**
     * 根据地址和端口查找对应的网口打印机
     *
     * @param host 查询的ip地址
     * @param port 查询的端口
     * @return PrinterConnection 或 null
     */
    public PrinterConnection findDevice(String host, int port) {
        PrinterConnection connection = null;
        for (PrinterDevice device : devices) {
            // Only PrinterConnection entries are compared, and the first one with an equal host
            // and port is returned.
            if (device instanceof PrinterConnection) {
                PrinterConnection pConnection = (PrinterConnection) device;
                String deviceHost = pConnection.getPrinterAddress();
                int devicePort = pConnection.getPrinterPort();
                if (host.equals(deviceHost) && devicePort == port) {
                    connection = pConnection;
                    break;
                }
            }
        }
        return connection;
    }

    /**
     * 根据地址查找打印机设备，有多个匹配时返回最后一个
     *
     * @param context  上下文
     * @param deviceId 打印机地址
     * @return 打印机，没有时为 null
     */
    public PrinterDevice findDeviceByAddress(Context context, String deviceId) {
        PrinterDevice connection = null;
        // Keeps scanning after a match, so the last device with that address is returned.
        for (PrinterDevice device : devices) {
            if (!device.getAddress().equals(deviceId)) {
                continue;
            }
            connection = device;
        }
        return connection;
    }

    /**
     * 添加打印机设备，状态为 0 时同时设为主打印机
     *
     * @param device 需要添加的打印机
     */
    public void addDevice(PrinterDevice device) {
        // Runs before the duplicate check, so re-adding a listed device with status 0 still makes
        // it the main device.
        if (device.getStatus() == 0) {
            mainDevice = device;
        }
        // contains compares with equals, so only a device equal to a listed one is skipped.
        if (devices.contains(device)) {
            return;
        }
        devices.add(device);
    }

    // 状态为 2 的设备
    public List<PrinterDevice> getOnlineDevices() {
        // Returns a new list, so callers can change it without affecting the registry.
        List<PrinterDevice> onlineDevices = new ArrayList<>();
        for (PrinterDevice device : devices) {
            if (device.getStatus() == 2) {
                onlineDevices.add(device);
            }
        }
        return onlineDevices;
    }

    /**
     * 移除打印机设备并将设备对象关闭
     *
     * @param context  上下文
     * @param deviceId 打印机地址
     */
    public void removeDevice(Context context, String deviceId) {
        for (PrinterDevice device : devices) {
            if (device.getAddress().equals(deviceId)) {
                device.close();
                // Breaking right after the removal matters: continuing the for-each over a changed
                // ArrayList would throw ConcurrentModificationException.
                devices.remove(device);
                if (device == mainDevice) {
                    mainDevice = null;
                }
                break;
            }
        }
    }

    /**
     * 获取作为主打印机的设备
     *
     * @return 主打印机设备，没有时为 null
     */
    public PrinterDevice getMainDevice() {
        return mainDevice;
    }

    /**
     * 获取所有的打印机设备
     *
     * @return 设备列表
     */
    public List<PrinterDevice> getDevices() {
        return devices;
    }

    public void clearDevices() {
        // Every device is closed before the list is emptied and the main device dropped.
        for (PrinterDevice device : devices) {
            device.close();
        }
        devices.clear();
        mainDevice = null;
    }
}
