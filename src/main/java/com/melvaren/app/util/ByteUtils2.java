package com.melvaren.app.util;

import java.nio.charset.Charset;

/**
 * 打印数据的字节处理
 */
public class ByteUtils2 {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * 连接两个字节数组
     */
    public static byte[] concat(byte[] first, byte[] second) {
        byte[] result = new byte[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    /**
     * 打印机使用GBK编码的文字
     */
    public static byte[] toBytes(String text) {
        return text.getBytes(GBK);
    }
}
