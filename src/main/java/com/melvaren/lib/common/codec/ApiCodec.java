package com.melvaren.lib.common.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 接口参数的编码。请求带三个参数：v = {@link #getVersion()}，key = 每次请求的随机串，
 * data = Base64(AES-128-CBC/PKCS5(UTF-8的JSON))，其中AES的密钥和iv分别是 SHA-256(key) 的前16和后16个字节。
 */
public class ApiCodec {

    private static final String VERSION = "1";

    public static String getVersion() {
        return VERSION;
    }

    public static String encode(String json, String key) {
        try {
            byte[] data = cipher(Cipher.ENCRYPT_MODE, key).doFinal(json.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(data);
        } catch (Exception e) {
            throw new IllegalStateException("encode failed", e);
        }
    }

    /**
     * 解码，数据或key不对时返回null
     */
    public static String decode(String data, String key) {
        if (data == null || key == null) {
            return null;
        }
        try {
            byte[] plain = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32)));
        return cipher;
    }
}
