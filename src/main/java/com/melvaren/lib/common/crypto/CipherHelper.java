package com.melvaren.lib.common.crypto;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

/**
 * 二维码负载的加解密：AES-128-CBC，key为16位字母数字，iv取key的逆序，密文用Base64（URL安全，无填充）表示
 */
public class CipherHelper {

    private static final String PREFIX = "q1";

    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom random = new SecureRandom();

    /**
     * 生成16位的随机密钥（字母和数字）
     */
    public static String generateKey() {
        StringBuilder sb = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * 负载格式的版本前缀
     */
    public static String getPrefix() {
        return PREFIX;
    }

    public static String encrypt(String text, String key) {
        try {
            byte[] data = CryptoUtils.encrypt(text.getBytes(StandardCharsets.UTF_8), key, reverse(key));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解密，密文或密钥不对时返回空字符串
     */
    public static String decrypt(String text, String key) {
        try {
            byte[] data = CryptoUtils.decrypt(Base64.getUrlDecoder().decode(text), key, reverse(key));
            return new String(data, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    private static String reverse(String key) {
        return new StringBuilder(key).reverse().toString();
    }
}
