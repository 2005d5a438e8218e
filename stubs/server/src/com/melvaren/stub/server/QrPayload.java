// Stand-in part: reads the app's QR payload (prefix "|" key16 + Base64url(AES-128-CBC, iv = key reversed) of a JSON
// object with uid/bid/role_uuid/time/uuid), for the stand-in of the shop's cloud server.
package com.melvaren.stub.server;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class QrPayload {

    /** The payload's JSON object, or null when it can't be read. Accepts the whole QR URL or its qr value. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> decode(String param) {
        try {
            int q = param.indexOf("qr=");
            if (q >= 0) {
                param = param.substring(q + 3);
                int amp = param.indexOf('&');
                if (amp >= 0) param = param.substring(0, amp);
            }
            String text = param.indexOf('|') >= 0 ? param : URLDecoder.decode(param, "UTF-8");
            if (text.indexOf('|') < 0) text = URLDecoder.decode(text, "UTF-8");
            int bar = text.indexOf('|');
            String key = text.substring(bar + 1, bar + 17);
            String iv = new StringBuilder(key).reverse().toString();
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
                    new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
            byte[] plain = c.doFinal(Base64.getUrlDecoder().decode(text.substring(bar + 17)));
            Object json = Json.parse(new String(plain, StandardCharsets.UTF_8));
            return json instanceof Map ? (Map<String, Object>) json : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The payload's time (epoch s) is its expiry. */
    static boolean fresh(Map<String, Object> qr) {
        Object t = qr.get("time");
        return t instanceof Number && ((Number) t).longValue() > System.currentTimeMillis() / 1000;
    }
}
