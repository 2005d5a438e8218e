package com.melvaren.app.util;

import java.nio.charset.Charset;

/**
 * 汉字的拼音首字母。没有拼音词库，按 GB2312 一级汉字（按拼音排序）的区位码区间得出每个字的首字母：
 * 例如"张"为 z，"李"为 l。二级汉字和GB2312以外的字符原样保留，英文字母转成小写。
 * 因此"全拼"与"简拼"相同，都是逐字的首字母，如"牛奶"为 "nn"。
 */
public class PinyinUtil {

    private static final Charset GB2312 = Charset.forName("GB2312");

    /** 各首字母在GB2312一级汉字中的起始编码，最后一个是一级汉字的结束 */
    private static final int[] STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA};
    private static final char[] LETTERS = "abcdefghjklmnopqrstwxyz".toCharArray();

    /**
     * 单个字符的拼音首字母（小写），不能得出时返回字符本身
     */
    public static String toPinyin(char c) {
        return String.valueOf(initial(c));
    }

    /**
     * 逐字的拼音首字母
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            sb.append(initial(text.charAt(i)));
        }
        return sb.toString();
    }

    public static String getPinyin(String text) {
        return toPinyin(text);
    }

    public static String getFullPinyin(String text) {
        return toPinyin(text);
    }

    public static String getPinyinAbbr(String text) {
        return toPinyin(text);
    }

    public static String getShortPinyin(String text) {
        return toPinyin(text);
    }

    public static String getPinyinFirstWords(String text) {
        return toPinyin(text);
    }

    public static String toInitials(String text) {
        return toPinyin(text);
    }

    private static char initial(char c) {
        if (c < 0x80) {
            return Character.toLowerCase(c);
        }
        byte[] bytes = String.valueOf(c).getBytes(GB2312);
        if (bytes.length != 2) {
            return c;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < STARTS[0] || code >= STARTS[STARTS.length - 1]) {
            return c;
        }
        int i = LETTERS.length - 1;
        while (code < STARTS[i]) {
            i--;
        }
        return LETTERS[i];
    }
}
