/*
 * Holds one open RFCOMM connection to a bonded Bluetooth device and writes byte messages to it on
 * its own looper thread. The constructor connects synchronously and throws if the device is not
 * bonded or the connection fails. After start(), run() creates a handler that writes each posted
 * byte array and reports the outcome to the current SendListener. sendString and sendBytes post to
 * that handler and drop the data while it does not exist, which is before run() creates it or
 * after quit. quit posts a -1 message that ends the loop, and run then closes the stream and the
 * socket.
 */
package com.melvaren.app.connection;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class BluetoothConnectionThread extends Thread {

    /**
     * The standard Serial Port Profile UUID, used to open the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothDevice device;
    private BluetoothSocket socket;
    private OutputStream outputStream;

    /**
     * Volatile because run() writes it on this thread while sendBytes and quit read it from other
     * threads.
     */
    private volatile Handler handler;

    private volatile boolean quitRequested;

    private SendListener listener;

    /**
     * socket.connect() blocks the calling thread until the link is up or fails.
     */
    public BluetoothConnectionThread(BluetoothDevice device) throws Exception {
        this.device = device;
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            throw new Exception("BluetoothDevice has not bonded.");
        }
        try {
            this.socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            this.socket.connect();
            this.outputStream = socket.getOutputStream();
        } catch (IOException ex) {
            // The socket can exist without being connected. It is closed before the failure is
            // rethrown as a plain Exception that carries the IOException message.
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            throw new Exception("BluetoothDevice connect fail. " + ex.getMessage());
        }
    }

    /**
     * A request made before run() has created the handler is sent once it exists; the -1 message
     * ends the loop and closes the streams.
     */
    public void quit() {
        quitRequested = true;
        Handler h = handler;
        if (h != null) {
            h.sendEmptyMessage(-1);
        }
    }

    public void setListener(SendListener listener) {
        this.listener = listener;
    }

    /**
     * 按照GBK的编码线程发送字符
     */
    public void sendString(String msg) {
        // If GBK is unavailable, the empty array is sent in place of the text.
        byte[] bytes = new byte[]{};
        try {
            bytes = msg.getBytes("GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        sendBytes(bytes);
    }

    public void sendBytes(byte[] bytes) {
        // The field is copied to a local because the looper thread can set it to null between the
        // check and the use. With no handler, the bytes are silently dropped.
        Handler h = handler;
        if (h != null) {
            Message msg = h.obtainMessage(0);
            msg.obj = bytes;
            h.sendMessage(msg);
        }
    }

    public boolean isMockDevice() {
        return "00:11:22:33:44:55".equals(device.getAddress());
    }

    @Override
    public void run() {
        // The looper must be prepared on this thread before the Handler is built, so the handler
        // binds to it and its messages are handled here.
        Looper.prepare();
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // -1 stops the looper, any other message carries bytes to write
                if (msg.what == -1) {
                    Looper looper = Looper.myLooper();
                    if (looper != null) {
                        looper.quit();
                    }
                    // Pending writes are discarded and the field is cleared, so later sendBytes
                    // and quit calls do nothing.
                    removeCallbacksAndMessages(null);
                    handler = null;
                } else {
                    byte[] bytes = (byte[]) msg.obj;
                    try {
                        // Writes run one at a time on this thread in posting order. Each write
                        // reports to whichever listener is set at that moment.
                        outputStream.write(bytes);
                        if (listener != null) {
                            listener.onSent(device);
                        }
                    } catch (IOException e) {
                        if (listener != null) {
                            listener.onFailed(device);
                        }
                    }
                }
            }
        };
        if (quitRequested) {
            handler.sendEmptyMessage(-1);
        }
        Looper.loop();
        // Reached only after the looper quits. The output stream is closed first, then the socket.
        try {
            outputStream.close();
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    interface SendListener {

        void onSent(BluetoothDevice device);

        void onFailed(BluetoothDevice device);
    }
}
