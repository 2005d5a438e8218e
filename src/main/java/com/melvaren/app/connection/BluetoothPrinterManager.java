/*
 * Keeps one process-wide registry of Bluetooth printer connections, one BluetoothConnectionThread
 * per device, and mirrors each connect and disconnect into PrinterManager. print sends one receipt
 * to every registered device and uses pendingCount to track sends that have not reported back,
 * calling the listener's onFinished when the count reaches zero. waitForPending holds a new print
 * until the previous one has drained, then resets the count to the current number of devices. The
 * count is changed only while holding the class lock.
 */
package com.melvaren.app.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.melvaren.app.printer.PrinterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BluetoothPrinterManager {

    private static BluetoothPrinterManager instance;

    /**
     * Keyed by device, so connect reuses an existing thread and disconnect finds it. A HashMap
     * keeps no insertion order.
     */
    private Map<BluetoothDevice, BluetoothConnectionThread> devices;

    /**
     * Sends from the current print that have not reported back yet. waitForPending resets it, and
     * each device's outcome decrements it.
     */
    private int pendingCount = 0;

    private Context appContext;

    private BluetoothPrinterManager() {
        devices = new HashMap<>();
    }

    /**
     * Lazily creates the single instance. The method is synchronized on the class, so concurrent
     * first calls create only one.
     */
    public synchronized static BluetoothPrinterManager getInstance() {
        if (instance == null) {
            instance = new BluetoothPrinterManager();
        }
        return instance;
    }

    /**
     * Does nothing for a device with no thread. quit only asks the thread to stop, so its socket
     * closes later on that thread.
     */
    public void disconnect(Context context, BluetoothDevice device) {
        BluetoothConnectionThread thread = devices.get(device);
        if (thread != null) {
            thread.quit();
            devices.remove(device);
            PrinterManager.getInstance().removeDevice(context, device.getAddress());
        }
    }

    /**
     * Spins without sleeping until pendingCount is zero or below, and in the same locked step sets
     * it to the device count for the next print. Example: with 2 devices and 1 send still
     * outstanding it keeps looping; once that send reports back it reads 0 and sets the count to
     * 2.
     */
    private void waitForPending() {
        int count;
        do {
            synchronized (BluetoothPrinterManager.class) {
                count = pendingCount;
                if (count <= 0) {
                    pendingCount = devices.size();
                }
            }
        } while (count > 0);
    }

    /**
     * appContext is the context saved by the last successful connect, and it stays null until one
     * succeeds.
     */
    public void disconnectAll() {
        for (Map.Entry<BluetoothDevice, BluetoothConnectionThread> entry : devices.entrySet()) {
            entry.getValue().quit();
            PrinterManager.getInstance().removeDevice(appContext, entry.getKey().getAddress());
        }
        devices.clear();
    }

    public List<BluetoothDevice> getConnectedDevices() {
        return new ArrayList<BluetoothDevice>(devices.keySet());
    }

    /**
     * A null or empty receipt does nothing, and no listener call is made.
     */
    public void print(String receipt, final PrintResultListener listener) {
        if (!TextUtils.isEmpty(receipt)) {
            waitForPending();
            for (final BluetoothConnectionThread thread : this.devices.values()) {
                // A mock device is skipped while PrinterManager has a main device, but it is
                // counted as done at once so onFinished can still fire.
                if (thread.isMockDevice() && PrinterManager.getInstance().getMainDevice() != null) {
                    synchronized (BluetoothPrinterManager.class) {
                        pendingCount -= 1;
                        if (pendingCount <= 0 && listener != null) {
                            listener.onFinished();
                        }
                    }
                } else {
                    // This replaces the listener that PrinterConnection.createBluetooth set on the
                    // thread. Each callback clears it, so one send decrements pendingCount only
                    // once, and the thread has no listener afterwards.
                    thread.setListener(new BluetoothConnectionThread.SendListener() {
                        @Override
                        public void onSent(BluetoothDevice device) {
                            thread.setListener(null);
                            synchronized (BluetoothPrinterManager.class) {
                                pendingCount -= 1;
                                if (pendingCount <= 0 && listener != null) {
                                    listener.onFinished();
                                }
                            }
                        }

                        @Override
                        public void onFailed(BluetoothDevice device) {
                            thread.setListener(null);
                            if (listener != null) {
                                // A failure still decrements the count, so onFinished fires once
                                // every device has either succeeded or failed.
                                listener.onDeviceFailed(device);
                            }
                            synchronized (BluetoothPrinterManager.class) {
                                pendingCount -= 1;
                                if (pendingCount <= 0 && listener != null) {
                                    listener.onFinished();
                                }
                            }
                        }
                    });
                    thread.sendString(receipt);
                }
            }
        }
    }

    public boolean connect(BluetoothDevice device, Context context) {
        // Discovery is cancelled first because an active scan slows down a Bluetooth connection
        // attempt.
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        BluetoothConnectionThread thread = devices.get(device);
        // A device that is already registered counts as success without reconnecting.
        boolean ok = thread != null;
        if (!ok) {
            try {
                // The thread constructor connects synchronously and throws if the device is
                // unbonded or unreachable. Any exception here makes connect return false.
                thread = new BluetoothConnectionThread(device);
                thread.start();
                devices.put(device, thread);
                // The application context is kept so that disconnectAll can later pass it to
                // PrinterManager.
                appContext = context.getApplicationContext();
                PrinterManager.getInstance().addDevice(PrinterConnection.createBluetooth(context, device.getAddress(), device.getName(), thread));
                ok = true;
            } catch (Exception e) {
                ok = false;
            }
        }
        return ok;
    }

    public interface PrintResultListener {

        void onFinished();

        void onDeviceFailed(BluetoothDevice device);
    }
}
