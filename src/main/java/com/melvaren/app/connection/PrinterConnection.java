/*
 * Adapts either a Bluetooth connection thread or a network printer connection to the PrinterDevice
 * interface and picks the path by mode, 1 for Bluetooth and 2 for network. Each factory method
 * builds one kind and registers this object as the transport's listener. Write outcomes therefore
 * come back through onSent, onFailed or onWritten and go to the PrinterCallback last set by
 * setCallback, connect or sendBytes. For network printers, connection changes add this device to
 * PrinterManager or remove it. Equality and hash use address alone, so two connections with the
 * same address count as one device.
 */
package com.melvaren.app.connection;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.melvaren.app.printer.PrinterCallback;
import com.melvaren.app.printer.PrinterCommands;
import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.printer.PrinterManager;
import com.melvaren.app.util.ByteUtils;

public class PrinterConnection implements BluetoothConnectionThread.SendListener, NetworkPrinterConnection.ConnectionListener, PrinterDevice {

    // 1: bluetooth, 2: network
    private int mode;
    private String name;
    private String address;

    /**
     * Passed to PrinterManager.removeDevice when a network printer disconnects.
     */
    private Context context;
    private BluetoothConnectionThread bluetoothThread;
    private NetworkPrinterConnection printer;
    private PrinterCallback callback;

    private PrinterConnection(int mode, Context context) {
        this.context = context;
        this.mode = mode;
    }

    /**
     * The thread is already connected when passed in. Its listener becomes this object, so send
     * outcomes arrive here.
     */
    public static PrinterConnection createBluetooth(Context context, String address, String name, BluetoothConnectionThread thread) {
        PrinterConnection connection = new PrinterConnection(1, context);
        connection.address = address;
        connection.name = name;
        connection.bluetoothThread = thread;
        connection.bluetoothThread.setListener(connection);
        return connection;
    }

    /**
     * Only network printers get the test page, and for Bluetooth this does nothing. Text, a QR
     * code, a barcode and a blank command are joined into one string, converted by ByteUtils and
     * sent asynchronously.
     */
    public void printTest() {
        if (mode == 2) {
            String test = "This is a print test! \nPrinter is connected! \n";
            test += PrinterCommands.qrCodeCommand("http://www.printtest.example");
            test += "\n";
            String barcode = "C123456789123-00000-12345";
            test += PrinterCommands.barcodeCommand(barcode);
            test += PrinterCommands.blankCommand(0);
            byte[] data = ByteUtils.toBytes(test);
            printer.sendAsync(data);
        }
    }

    /**
     * address identifies the device to PrinterManager, while printerAddress and port are the
     * network endpoint. Within this class, connectAsync is called only from connectPrinter.
     */
    public static PrinterConnection createWifi(Context context, String address, String name, String printerAddress, int port) {
        PrinterConnection connection = new PrinterConnection(2, context);
        connection.address = address;
        connection.name = name;
        connection.printer = new NetworkPrinterConnection(printerAddress, port);
        connection.printer.setListener(connection);
        return connection;
    }

    /**
     * Called by the network connection. A connected printer is added to PrinterManager and a lost
     * one is removed by address, and the callback hears about the change in both cases.
     */
    @Override
    public void onConnectionChanged(boolean connected) {
        if (connected) {
            PrinterManager.getInstance().addDevice(this);
        } else {
            PrinterManager.getInstance().removeDevice(context, address);
        }
        if (callback != null) {
            callback.showConnectionChange(this);
        }
    }

    @Override
    public void setCallback(PrinterCallback callback) {
        this.callback = callback;
    }

    /**
     * Bluetooth text is GBK-encoded by the thread and network text is converted by ByteUtils; any
     * other mode sends nothing.
     */
    public void sendText(String text) {
        if (mode == 2) {
            byte[] data = ByteUtils.toBytes(text);
            printer.sendAsync(data);
        } else if (mode == 1) {
            bluetoothThread.sendString(text);
        }
    }

    @Override
    public void connect(String text, PrinterCallback callback) {
        this.callback = callback;
        sendText(text);
    }

    @Override
    public void onSent(BluetoothDevice device) {
        if (callback != null) {
            callback.showPrintFinished();
        }
    }

    @Override
    public void onWritten(boolean success) {
        if (callback != null) {
            if (success) {
                callback.showPrintFinished();
            } else {
                callback.showPrintFailed(name);
            }
        }
    }

    @Override
    public void onFailed(BluetoothDevice device) {
        if (callback != null) {
            callback.showPrintFailed(device.getName());
        }
    }

    /**
     * Raw bytes skip text encoding on both paths. The callback is replaced before sending, so the
     * outcome reaches the new one.
     */
    public void sendBytes(byte[] imageData, PrinterCallback callback) {
        this.callback = callback;
        if (mode == 2) {
            printer.sendAsync(imageData);
        } else if (mode == 1) {
            bluetoothThread.sendBytes(imageData);
        }
    }

    public void connectPrinter() {
        if (printer != null) {
            printer.connectAsync();
        }
    }

    /**
     * An empty host here and a port of -1 below mean there is no network printer, which is the
     * case for a Bluetooth connection.
     */
    public String getPrinterAddress() {
        return printer != null ? printer.host : "";
    }

    public int getPrinterPort() {
        return printer != null ? printer.port : -1;
    }

    @Override
    public String getAddress() {
        return address;
    }

    /**
     * Mode, name and transport are ignored, so a Bluetooth and a network connection with the same
     * address are equal. The address is dereferenced, so it must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PrinterConnection that = (PrinterConnection) o;
        return address.equals(that.address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getModel() {
        return null;
    }

    @Override
    public int getStatus() {
        return mode;
    }

    @Override
    public void close() {
        if (mode == 2) {
            printer.disconnect();
        }
    }
}
