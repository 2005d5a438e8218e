/*
 * Converts between bytes and ints in big-endian order, joins byte arrays, and encodes text as GBK
 * for the printer.
 */
package com.melvaren.app.util;

import java.nio.charset.Charset;

/**
 * 字节工具类
 */
public class ByteUtils {

    private static final Charset GBK = Charset.forName("GBK");

    /**
     * 将byte[]前四个字节转成int
     *
     * @param bytes byte[]
     * @return 整型数值
     */
    public static int bytesToInt(byte[] bytes) {
        // Big-endian: bytes[0] is the most significant byte, so {0,0,1,2} gives 258. Masking with
        // 0xff stops a negative byte from sign-extending over the higher bits.
        return ((bytes[3] & 0xff))
                | ((bytes[2] & 0xff) << 8)
                | ((bytes[1] & 0xff) << 16)
                | ((bytes[0] & 0xff) << 24);
    }

    /**
     * 从byte[]的某一位置起将四个字节转成int
     *
     * @param bytes byte[]
     * @param start byte[]的某一位置
     * @return 整型数值
     */
    public static int bytesToIntAt(byte[] bytes, int start) {
        // Works like bytesToInt but starts at offset start. The array needs at least start + 4
        // bytes, or indexing throws.
        return ((bytes[start + 3] & 0xff))
                | ((bytes[start + 2] & 0xff) << 8)
                | ((bytes[start + 1] & 0xff) << 16)
                | ((bytes[start + 0] & 0xff) << 24);
    }

    /**
     * 连接两个字节数组
     */
    public static byte[] concat(byte[] first, byte[] second) {
        // The result holds first followed by second; the lengths are summed to size it.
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
