package com.melvaren.lib.common.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.melvaren.lib.common.crypto.CipherHelper;
import com.melvaren.lib.common.crypto.CryptoUtils;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

/** What one end encodes the other decodes (request data, QR payload, cloud-printer packets); a wrong key does not. */
public class ApiCodecTest {

    @Test
    public void encodedDataRoundTripsOnlyWithItsKey() throws Exception {
        String json = "{\"name\":\"牛奶\",\"price\":3.5}";
        String data = ApiCodec.encode(json, "k-123");
        assertNotEquals(json, data);
        assertEquals(json, ApiCodec.decode(data, "k-123"));
        assertNotEquals(data, ApiCodec.encode(json, "k-124"));
        assertNotEquals(json, ApiCodec.decode(data, "k-124"));
        assertEquals(null, ApiCodec.decode("not base64!", "k-123"));

        String key = CipherHelper.generateKey();
        assertTrue(key.matches("[A-Za-z0-9]{16}"));
        assertNotEquals(key, CipherHelper.generateKey());
        String payload = CipherHelper.encrypt("{\"bid\":\"b1\",\"uuid\":\"u1\"}", key);
        assertTrue(payload.matches("[A-Za-z0-9_-]+"));
        assertEquals("{\"bid\":\"b1\",\"uuid\":\"u1\"}", CipherHelper.decrypt(payload, key));
        assertNotEquals("{\"bid\":\"b1\",\"uuid\":\"u1\"}", CipherHelper.decrypt(payload, "ABCDEFGHIJKLMNOP"));

        byte[] body = "status ok 打印".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = CryptoUtils.encrypt(body, "printer-key", "printer-iv");
        assertFalse(new String(sealed, StandardCharsets.ISO_8859_1).contains("status"));
        assertArrayEquals(body, CryptoUtils.decrypt(sealed, "printer-key", "printer-iv"));
        byte[] wrong;
        try {
            wrong = CryptoUtils.decrypt(sealed, "printer-kez", "printer-iv");
        } catch (java.security.GeneralSecurityException e) {
            wrong = null;
        }
        assertFalse(java.util.Arrays.equals(body, wrong));
    }
}
