// Stand-in part: the server end of the app's request encoding (com.melvaren.lib.common.codec.ApiCodec),
// for the stand-in of the shop's cloud server. Both ends are ours: Base64(AES-128-CBC/PKCS5), key and iv the first
// and last 16 bytes of SHA-256(key).
package com.melvaren.stub.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Codec {
    public static final String VERSION = "1";

    public static String decode(String data, String key) {
        try {
            return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String encode(String data, String key) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes(StandardCharsets.UTF_8)));
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        byte[] d = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(Arrays.copyOfRange(d, 0, 16), "AES"), new IvParameterSpec(Arrays.copyOfRange(d, 16, 32)));
        return c;
    }
}
