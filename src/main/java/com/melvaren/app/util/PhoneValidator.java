package com.melvaren.app.util;

import java.util.regex.Pattern;

/**
 * 输入校验：手机号、纯字母、IP地址、MAC地址
 */
public class PhoneValidator {

    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    private static final Pattern LETTERS = Pattern.compile("^[a-zA-Z]+$");
    private static final Pattern IP = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    private static final Pattern MAC = Pattern.compile("^([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}$");

    /**
     * 大陆手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean isValid(String phone) {
        return phone != null && PHONE.matcher(phone).matches();
    }

    public static boolean isValidPhone(String phone) {
        return isValid(phone);
    }

    /**
     * 非空且全是英文字母
     */
    public static boolean isLetters(String text) {
        return text != null && LETTERS.matcher(text).matches();
    }

    public static boolean isAllLetters(String text) {
        return isLetters(text);
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IP.matcher(ip).matches();
    }

    public static boolean isValidMac(String mac) {
        return mac != null && MAC.matcher(mac).matches();
    }
}
