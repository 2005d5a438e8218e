/*
 * Talks to a cloud printer over one TCP connection, opened in the constructor, which also copies
 * the activation codes and server settings from CloudPrinterActiveInfo. Each public command builds
 * one protocol packet. sendPacket writes it, reads replies until one carries the expected response
 * command, and turns the outcome into null for success or an error text. Callers end the session
 * with close.
 */
package com.melvaren.app.bean.printer;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.useragent.result.CloudPrinterActiveInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.text.ParseException;

public class CloudPrinterClient {

    private final static String TAG = "printer";

    private static final int DATA_LEN = 1024;

    private Socket mSocket;
    private OutputStream mOutputStream;
    private InputStream mInputStream;

    private String mManufactureCode;
    private String mActiveCode;
    private String mBindCode;
    private String mIV;
    private String mServerHost;
    private String mServerIp;
    private int mServerPort;

    /**
     * 创建一个连接到云打印机的客户端.
     * @param ip 打印机IP
     * @param port 端口号
     * @param cloudPrinterActiveInfo 云打印激活信息.
     */
    public CloudPrinterClient(String ip, int port, CloudPrinterActiveInfo cloudPrinterActiveInfo) throws IOException {
        // Connects immediately, blocking the caller until the socket is open or connecting fails
        // with an IOException.
        mSocket = new Socket(ip, port);
        // A read that waits more than 30 seconds throws SocketTimeoutException, an IOException
        // that sendPacket reports as a communication failure.
        mSocket.setSoTimeout(30 * 1000);
        mOutputStream = mSocket.getOutputStream();
        mInputStream = mSocket.getInputStream();


        mManufactureCode = cloudPrinterActiveInfo.manufactureCode;
        mActiveCode = cloudPrinterActiveInfo.activationCode;
        mBindCode = cloudPrinterActiveInfo.bindingCode;
        mIV = cloudPrinterActiveInfo.iv;

        mServerHost = cloudPrinterActiveInfo.serverName;
        mServerIp = cloudPrinterActiveInfo.serverIp;
        // The server port arrives as text; a non-numeric value makes the constructor throw
        // NumberFormatException.
        mServerPort = Integer.parseInt(cloudPrinterActiveInfo.serverPort);
    }

    private byte[] receiveData() throws IOException {
        // Polls every 100 ms until a read yields at least one byte, then returns the whole
        // 2048-byte buffer; parse takes the real length from the packet header.
        byte[] data = new byte[2048];
        int len = mInputStream.read(data, 0, data.length);
        while (len <= 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            len = mInputStream.read(data, 0, data.length);
        }
        return data;
    }

    /**
     * 发送包并接收数据到临时包对比
     * @param packet        发送包
     * @param errorMessage  错误文本提示
     * @return              成功返回null, 否则返回错误描述.
     */
    private String sendPacket(ProtocolPacket packet, String errorMessage) {
        String result = null;
        int expectedRespCmd = 0;

        try {
            byte[] data = packet.getBytes();
            mOutputStream.write(data);
            mOutputStream.flush();

            Log.d(TAG, String.format("等待响应: 0x%X", packet.getRespCmd()));
            expectedRespCmd = packet.getRespCmd();
            ProtocolPacket tempPacket;
            // Replies for other commands are parsed only as far as their command field and then
            // dropped. The loop keeps reading until the matching reply arrives or a read or parse
            // error ends it.
            do {
                byte[] receiveData = receiveData();
                tempPacket = ProtocolPacket.parse(receiveData, packet);
            } while (expectedRespCmd != tempPacket.cmd); // 收到其他的响应继续等

            // A valid reply decodes to exactly two values: an integer status and a string.
            if (tempPacket.dataList.size() != 2) {
                result = "响应内容不正确";
            } else {
                int resp =(Integer) tempPacket.dataList.get(0);
                // Status 0 or 2 counts as success; any other value returns errorMessage, or a
                // generic failure text when that is empty.
                if (resp == 0 || resp == 2) {
                    result = null;
                } else {
                    result = errorMessage;
                    if (TextUtils.isEmpty(result)) {
                        result = "操作失败";
                    }
                }
            }

        } catch (IOException e) {
            result = "通信失败";
        } catch (ParseException e) {
            // A parse error reports the response command that was awaited, formatted in hex.
            result = String.format("打印机不匹配: 0x%X", expectedRespCmd);
        }
        return result;
    }

    /**
     * 激活云打印机. AP01包.
     * @return  激活成功返回null, 否则返回错误描述.
     */
    @Nullable
    public String activePrinter() {

        // 发送AP01激活包
        AP01Packet packet = new AP01Packet(this.mManufactureCode, this.mIV);
        packet.setActiveCode(mActiveCode);
        return sendPacket(packet, "激活失败");
    }

    /**
     * 关闭连接.
     */
    public void close() {

        // Closes both streams and then the socket; if one step fails, the rest are skipped and the
        // failure is only logged.
        if (mSocket != null) {
            try {
                mOutputStream.close();
                mInputStream.close();
                mSocket.close();
            } catch (IOException e) {
                Log.d(TAG, "socket close fail!!!");
            }
        }
    }


    /**
     * 触发打印机连接. AP05包.
     * @return  失败返回错误原因, 成功返回null.
     */
    @Nullable
    public String triggerConnect() {
        // 发送触发打印机连接包
        AP05Packet packet = new AP05Packet(mActiveCode, mIV);
        return sendPacket(packet, "触发失败");
    }

    /**
     * 更新打印机连接网络的设置. AP03包.
     * @param wifiAp        想要连接的wifi
     * @param wifiPassword  连接的是wifi密码
     * @return              成功返回null. 否则返回错误描述.
     */
    @Nullable
    public String updateSetting(String wifiAp, String wifiPassword) {

        // 更新配置
        AP03Packet packet = new AP03Packet(mActiveCode, mIV);
        packet.setServerName(mServerHost);
        packet.setServerIP(mServerIp);
        packet.setServerPort(mServerPort);
        packet.setWifiAP(wifiAp);
        packet.setWifiPassword(wifiPassword);
        return sendPacket(packet, "更新打印机配置失败");

    }

}
