/*
 * Wraps BluetoothAdapter and BluetoothDevice calls so that a null or disabled adapter leads to no
 * action, false or an empty list instead of a call on it. The discovery helpers build on one
 * another: restartDiscovery checks isDiscoveryRunning and calls stopDiscovery before
 * startDiscovery. Pairing goes through reflection to BluetoothDevice.createBond.
 */
package com.melvaren.app.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 蓝牙相关工具类
 */
public class BluetoothUtils {

    /**
     * 蓝牙是否可用
     *
     * @param mBluetoothAdapter 蓝牙适配器
     * @return 蓝牙是否可用
     */
    public static boolean isBluetoothEnabled(BluetoothAdapter mBluetoothAdapter) {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * 配对蓝牙设备方法
     *
     * @param device 蓝牙设备
     * @return 是否成功
     */

    public static boolean createBond(BluetoothDevice device) {
        boolean isCreated = false;
        try {
            Class clz = BluetoothDevice.class;
            // Looked up by reflection. Any exception from the lookup or the call is printed and
            // yields false, including the one from unboxing a null return.
            Method createBondMethod = clz.getMethod("createBond");
            Boolean returnValue = (Boolean) createBondMethod.invoke(device);
            isCreated = returnValue;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isCreated;
    }

    /**
     * 获得已配对的蓝牙设备
     *
     * @param mBluetoothAdapter 蓝牙适配器
     * @return 已配对的蓝牙设备
     */
    public static List<BluetoothDevice> getPairedDevices(BluetoothAdapter mBluetoothAdapter) {
        // The result is never null: a null or disabled adapter, or no bonded devices, gives an
        // empty list.
        List<BluetoothDevice> pairedDevices = new ArrayList<>();

        if (mBluetoothAdapter != null && BluetoothUtils.isBluetoothEnabled(mBluetoothAdapter)) {
            //获取所有已经绑定的蓝牙设备
            Set<BluetoothDevice> bondedDevices = mBluetoothAdapter.getBondedDevices();
            // 判断如果蓝牙没有配对设备，则直接返回
            if (null != bondedDevices && bondedDevices.size() > 0) {
                pairedDevices = new ArrayList<>();
                //获取这些配对过设备的信息
                for (BluetoothDevice device : bondedDevices) {
                    //BOND_BONDED 设备已配对
                    if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                        // Only devices that report BOND_BONDED at this moment are added.
                        pairedDevices.add(device);
                    }
                }
            }
        }

        return pairedDevices;
    }

    /**
     * 蓝牙设备是否正在查找
     *
     * @param mBluetoothAdapter 蓝牙适配器
     * @return 是否正在查找
     */
    public static boolean isDiscoveryRunning(BluetoothAdapter mBluetoothAdapter) {
        // False for a null adapter, a disabled adapter, or one that is not discovering.
        return mBluetoothAdapter != null
                //蓝牙可用
                && BluetoothUtils.isBluetoothEnabled(mBluetoothAdapter)
                //蓝牙设备是否正在查找
                && mBluetoothAdapter.isDiscovering();
    }

    /**
     * 重新开启查找蓝牙设备操作
     *
     * @param mBluetoothAdapter 蓝牙适配器
     */
    public static void restartDiscovery(BluetoothAdapter mBluetoothAdapter) {
        if (mBluetoothAdapter != null && isBluetoothEnabled(mBluetoothAdapter)) {
            // An ongoing scan is cancelled first, so the new scan starts over instead of
            // overlapping the old one. The boolean result of startDiscovery is ignored, so callers
            // cannot tell whether the scan started.
            if (BluetoothUtils.isDiscoveryRunning(mBluetoothAdapter)) {
                // 如果正在查找蓝牙设备则先停止查找
                BluetoothUtils.stopDiscovery(mBluetoothAdapter);
            }
            mBluetoothAdapter.startDiscovery();
        }
    }

    /**
     * 停止查找周边蓝牙设备操作
     *
     * @param mBluetoothAdapter 蓝牙适配器
     */
    public static void stopDiscovery(BluetoothAdapter mBluetoothAdapter) {
        if (mBluetoothAdapter != null
                //蓝牙可用
                && BluetoothUtils.isBluetoothEnabled(mBluetoothAdapter)
                //蓝牙设备是否正在查找
                && BluetoothUtils.isDiscoveryRunning(mBluetoothAdapter)) {
            // Cancelling only when a scan is running makes repeated calls do nothing extra.
            mBluetoothAdapter.cancelDiscovery();
        }
    }

}
