/*
 * Keeps one raw TCP connection to a printer at host and port (9100 by default), writes command
 * bytes to it from background tasks, and reports outcomes through ConnectionListener. connectAsync
 * opens the socket through connect() and, only on success, starts a heartbeat. The heartbeat polls
 * a second socket on port 4000 of the same host every two seconds. When that poll fails, or when
 * both connected and needsReconnect are false, the heartbeat marks the connection down and tells
 * the listener. sendAsync goes through sendBytes, which reconnects first when not connected or
 * after two idle minutes, and then through writeBytes, which drops the connection on any write
 * error.
 */
package com.melvaren.app.connection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.melvaren.app.image.BooleanAsyncTask;
import com.melvaren.app.image.BooleanCallback;

/**
 * 9100 端口设备的连接、写数据、断开的管理类。
 */
public class NetworkPrinterConnection {

    /**
     * True only between a successful connect() and the next disconnect(); the heartbeat loop keeps
     * running while this or needsReconnect is set.
     */
    private boolean connected;
    /**
     * Set by sendBytes after a long idle gap and cleared at the end of connect(), whether or not
     * the connect succeeded.
     */
    private boolean needsReconnect;
    private Socket socket = null;
    private BufferedReader reader = null;
    private OutputStream outputStream = null;

    public String host = "";
    public int port = 9100;
    /**
     * Zero at start, so the first sendBytes always sees a gap far over two minutes and reconnects
     * before writing.
     */
    private long lastWriteTime = 0L;

    private ConnectionListener listener;

    /**
     * Shared by every instance and used only for heartbeat tasks; connect and send tasks are
     * started with execute() instead.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(5);

    /**
     * 设置所连接设备的目标 ip 及端口。
     *
     * @param host IP地址
     * @param port 端口
     */
    public NetworkPrinterConnection(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Returns false without writing when no stream is open; on an IOException it tears the whole
     * connection down, so the next sendBytes finds connected false and reconnects.
     */
    private boolean writeBytes(byte[] data) {
        boolean isWriteSuccess = false;
        if (outputStream != null) {
            try {
                outputStream.write(data);
                outputStream.flush();
                isWriteSuccess = true;
            } catch (IOException e) {
                disconnect();
            }
        }
        return isWriteSuccess;
    }

    /**
     * 启动心跳线程：连接保持期间每隔 2 秒向设备的 4000 端口发送一次查询命令，
     * 结束后将连接状态置为断开并通知监听器。
     */
    private void startHeartbeat() {
        // The heartbeat uses its own socket to port 4000, not the print socket, so its polling
        // bytes never mix with print data.
        BooleanAsyncTask heartbeatTask = new BooleanAsyncTask(new BooleanCallback() {
            @Override
            public boolean evaluate() {
                Socket socket = null;
                try {
                    socket = new Socket(host, 4000);
                    // A 5-second read timeout makes a silent device end the loop: the read throws,
                    // the catch exits the loop, and onResult reports the connection lost.
                    socket.setSoTimeout(5000);
                    OutputStream out = socket.getOutputStream();
                    InputStream in = socket.getInputStream();
                    byte[] response = new byte[4];
                    // Each round sends the two-byte query, waits for up to four reply bytes, then
                    // sleeps 2000 ms; the reply content is not inspected.
                    while (connected || needsReconnect) {
                        byte[] data = new byte[]{0x1b, 0x76};
                        out.write(data);
                        out.flush();
                        in.read(response);
                        Thread.sleep(2000L);
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                }

                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Always false, since reaching this point means the heartbeat has stopped.
                return false;
            }

            @Override
            public void onResult(boolean result) {
                // Whatever ended the loop, including a normal stop after disconnect(), the print
                // connection is reported as down.
                connected = false;

                if (listener != null) {
                    listener.onConnectionChanged(false);
                }
            }
        });
        heartbeatTask.executeOnExecutor(executor);
    }

    /**
     * 写入数据；距上次写入超过 2 分钟或尚未连接时先重新连接。
     */
    private boolean sendBytes(byte[] data) {
        // Example: with lastWriteTime 1000 and now 131000 the gap is 130000 ms, over the 120000 ms
        // limit, so the socket is rebuilt before writing; lastWriteTime is updated even if that
        // reconnect then fails.
        long now = System.currentTimeMillis();
        if (now - lastWriteTime > 2 * 60 * 1000) {
            needsReconnect = true;
        }
        lastWriteTime = now;
        if (!connected || needsReconnect) {
            // A failed connect returns false before any write is tried.
            if (!connect()) {
                return false;
            }
        }

        return writeBytes(data);
    }

    private boolean connect() {
        boolean connectSuccess = true;
        // Closing first drops any old socket, so a reconnect never leaves two open.
        disconnect();

        try {
            socket = new Socket();
            SocketAddress address = new InetSocketAddress(host, port);
            // Gives up after 1500 ms; on failure connected stays false, as disconnect() left it.
            socket.connect(address, 1500);
            outputStream = socket.getOutputStream(); // 获取写数据所需流
            connected = true;
        } catch (IOException e) {
            connectSuccess = false;
        }
        // Cleared only now, so a running heartbeat never sees both flags false while the socket is
        // being replaced.
        needsReconnect = false;

        return connectSuccess;
    }

    /**
     * 异步连接设备，连接成功后启动心跳线程。
     */
    public void connectAsync() {
        // The listener gets the connect result, and the heartbeat is started only when it is true.
        BooleanAsyncTask connectTask = new BooleanAsyncTask(new BooleanCallback() {
            @Override
            public boolean evaluate() {
                return connect();
            }

            @Override
            public void onResult(boolean result) {
                if (listener != null) {
                    listener.onConnectionChanged(result);
                }
                if (result) {
                    startHeartbeat();
                }
            }
        });
        connectTask.execute();
    }

    /**
     * 设置连接状态改变监听器
     *
     * @param listener 监听器
     */
    public void setListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * 异步执行数据写入。
     *
     * @param data 数据
     */
    public void sendAsync(final byte[] data) {
        // Reports the result of sendBytes, including a failed reconnect, through onWritten rather
        // than onConnectionChanged.
        BooleanAsyncTask sendAsyncTask = new BooleanAsyncTask(new BooleanCallback() {
            @Override
            public boolean evaluate() {
                return sendBytes(data);
            }

            @Override
            public void onResult(boolean result) {
                if (listener != null) {
                    listener.onWritten(result);
                }
            }
        });
        sendAsyncTask.execute();
    }

    /**
     * 关闭连接。
     */
    public void disconnect() {
        // Cleared first so the heartbeat loop can stop once needsReconnect is also false; each
        // resource is closed in its own try so one failing close does not leave the others open.
        connected = false;

        if (socket != null) {
            try {
                socket.close();
                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (reader != null) {
            try {
                reader.close();
                reader = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Nulled even when close throws, so writeBytes then sees no stream and returns false.
            outputStream = null;
        }
    }

    /**
     * 连接状态监听接口
     */
    public interface ConnectionListener {
        /**
         * 连接状态变化回调接口
         *
         * @param isSuccess 连接成功,true
         */
        void onConnectionChanged(boolean isSuccess);

        /**
         * 写入完成。
         *
         * @param isSuccess 写入成功,true
         */
        void onWritten(boolean isSuccess);
    }
}
