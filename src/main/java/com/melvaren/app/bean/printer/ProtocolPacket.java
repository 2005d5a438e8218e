/*
 * Encodes and decodes the printer's binary frames: a 4-byte protocol version, a 4-byte length, a
 * 4-byte command and a body, all big-endian. getBytes serializes dataList in order, encrypts the
 * result with CryptoUtils when both key and iv are set, and wraps it in the header. parse checks a
 * received frame's header and acts only when its command equals the sent packet's response
 * command. It then decrypts the body with that packet's key and iv and decodes an integer status
 * and a string into dataList.
 */
package com.melvaren.app.bean.printer;

import android.util.Log;

import com.melvaren.app.util.ByteUtils;
import com.melvaren.lib.common.crypto.CryptoUtils;
import com.melvaren.lib.common.strings.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 *
 * Protocol: 打印机通信的协议包
 *
 * 参数类型| 长度
 * Integer |  4
 * Long    |  8
 * Byte    |  1
 * String  | 4字节长度 + GBK内容 + 结尾0
 */
public class ProtocolPacket {
    public static final int CMD_UPDATE_SETTINGS = 0xA2;
    public static final int CMD_UPDATE_SETTINGS_RESP = 0xA3;
    public static final int CMD_NOTIFY_CONNECT = 0xA4;
    public static final int CMD_NOTIFY_CONNECT_RESP = 0xA5;

    private static final int PROTOCOL_VERSION = 158859265; // 协议版本号
    private static final int MAX_PACKET_LEN = 1023;  // 最大内容长度

    protected int cmd = 0x00000000;    // 指令类型，如0xA2
    protected String key = null;       // 包内容加密KEY.
    protected String iv = null;        // 包内容加密IV.
    protected List<Object> dataList = new ArrayList<>();
    protected byte[] rawData;

    /**
     * The base packet expects reply command 0. sendPacket waits for a reply whose command equals
     * this value, so each packet type that is sent must report the command its reply uses.
     */
    public int getRespCmd() {
        return 0;
    }

    /**
     * Standalone harness: builds an activation packet, then listens for UDP datagrams on port 9999
     * of a fixed local address and prints each one forever.
     */
    public static void main(String[] args) throws IOException {
        AP01Packet activePacket = new AP01Packet("3546546547654756", "hgfdjgfjhgfjhgjg");
        activePacket.setActiveCode("0e61aefcbef447d0");
        activePacket.getBytes();
        InetAddress group = InetAddress.getByName("192.168.1.36");
        DatagramSocket multicastSocket = new DatagramSocket(9999, group);
        byte[] data = new byte[1024];

        DatagramPacket packet = new DatagramPacket(data, data.length);
        while (true) {
            multicastSocket.receive(packet);
            System.out.println("receive: " + Arrays.toString(Arrays.copyOf(packet.getData(), packet.getLength())));
            Log.d("tag", "receive: " + Arrays.toString(Arrays.copyOf(packet.getData(), packet.getLength())));
        }
    }

    /**
     * @param data      接收的字节数据
     * @param cmpPacket 发送的包，提供响应指令和解密参数
     * @return 一个新的分包
     * @throws ParseException 解析错误
     */
    public static ProtocolPacket parse(byte[] data, ProtocolPacket cmpPacket) throws ParseException {
        // Twelve bytes is the fixed header: version, length and command.
        if (data.length < 12) {
            throw new ParseException("非法数据", -1);
        }

        int version = ByteUtils.bytesToInt(data);
        if (PROTOCOL_VERSION != version) {
            throw new ParseException("协议版本不正确", 0);
        }

        // The length field counts the command plus the body and is accepted only from 8 up to
        // MAX_PACKET_LEN.
        int dataLen = ByteUtils.bytesToIntAt(data, 4);
        if (dataLen > MAX_PACKET_LEN) {
            throw new ParseException("数据包过长", 4);
        }
        if (dataLen < 8) {
            throw new ParseException("内容长度不足", 4);
        }

        ProtocolPacket packet = new ProtocolPacket();

        int cmd = ByteUtils.bytesToIntAt(data, 8);
        packet.cmd = cmd;

        int respCmd = cmpPacket.getRespCmd();
        // A frame for any other command is returned with only cmd set and an empty dataList.
        if (cmd == respCmd) {

            // 解密
            String key = cmpPacket.key;
            String iv = cmpPacket.iv;

            // The body starts after the header and spans the length field minus the 4 command
            // bytes, so a length of 20 gives bytes 12 up to 28.
            byte[] body = Arrays.copyOfRange(data, 12, dataLen - 4 + 12);
            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(iv)) {
                try {
                    packet.rawData = CryptoUtils.decrypt(body, key, iv);
                    packet.key = key;
                    packet.iv = iv;
                } catch (Exception e) {
                    throw new ParseException("解密失败", 12);
                }
            } else {
                packet.rawData = body;
            }
            // A decoded body needs the 4-byte status and the 4-byte string length before any text.
            if (packet.rawData == null || packet.rawData.length < 8) {
                throw new ParseException("内容长度不足", 12);
            }
            packet.dataList.add(ByteUtils.bytesToInt(packet.rawData));
            final int strLen;
            try {
                strLen = ByteUtils.bytesToIntAt(packet.rawData, 4);
                // The stored string length may not run past the end of the body.
                if (strLen < 0 || strLen > packet.rawData.length - 8) {
                    throw new ParseException("非法数据", 12 + 4);
                }
                // The length counts the trailing zero, which is not part of the string.
                final int textLen = (strLen > 0 && packet.rawData[8 + strLen - 1] == 0) ? strLen - 1 : strLen;
                packet.dataList.add(new String(packet.rawData, 8, textLen, "GBK"));
            } catch (UnsupportedEncodingException e) {
                throw new ParseException("字符编码有问题", 12 + 4);
            }
        }
        return packet;
    }

    public byte[] getBytes() {
        // 加密前的字节
        byte[] encodeBefore = null;

        // 首先将数据写到一个临时字节数组
        // 创建一个临时的byte数组
        try {
            // Holds 995 bytes of unencrypted content; overflowing it throws inside the try, and
            // getBytes then returns null.
            final ByteBuffer buff = ByteBuffer.allocate(MAX_PACKET_LEN - 28).order(ByteOrder.BIG_ENDIAN);


            // Integer (4 bytes), String, Long (8 bytes) and Byte (1 byte) are written; any other
            // object in dataList is skipped silently.
            for (Object data : dataList) {

                if (data instanceof Integer) {
                    buff.putInt((Integer) data);
                } else if (data instanceof String) {
                    final String str = (String) data;
                    final byte[] strBuffer = str.getBytes("GBK");
                    // A string is written as its GBK byte count plus one, then the bytes, then a
                    // zero byte, so "OK" becomes length 3, 'O', 'K', 0.
                    buff.putInt(strBuffer.length + 1)
                            .put(strBuffer)
                            .put((byte) 0);
                } else if (data instanceof Long) {
                    buff.putLong((Long) data);
                } else if (data instanceof Byte) {
                    buff.put((Byte) data);
                }
            }
            // 将数据写到一个数组
            int len = buff.position();
            encodeBefore = new byte[len];
            buff.rewind();
            buff.get(encodeBefore, 0, encodeBefore.length);



            // Encryption covers only the body; the header stays in clear so parse can read the
            // command before decrypting.
            if (StringUtils.isNotEmpty(key) && StringUtils.isNotEmpty(iv)) {
                encodeBefore = CryptoUtils.encrypt(encodeBefore, key, iv);
            }

            // The length field is the body length plus 4 for the command, so a 16-byte body gives
            // 20 and a 28-byte frame.
            return ByteBuffer.allocate(encodeBefore.length + 3 * 4).order(ByteOrder.BIG_ENDIAN)
                    .putInt(PROTOCOL_VERSION)
                    .putInt(encodeBefore.length + 4)
                    .putInt(cmd)
                    .put(encodeBefore)
                    .array();

        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Object> getDataList() {
        return dataList;
    }

    public String getKey() {
        return key;
    }
}
