/*
 * Builds and reads the app's QR-code links. A builder starts from a JSON payload, adds an expiry
 * two minutes ahead and a fresh uuid, and encrypts it with a newly generated key. It then appends
 * the URL-encoded prefix, "|", key and ciphertext to qrUrlPrefix, and some builders add extra
 * query parameters such as action, bid, book name and sender. Readers accept either a full URL
 * with a qr= parameter or the bare payload. They take the 16 characters after the first "|" as the
 * key, decrypt the rest and parse JSON, falling back to an empty JSONObject on any failure, so
 * lookups return "" or 0 instead of throwing. A payload counts as valid only when it has a uuid
 * and its time is still in the future.
 */
package com.melvaren.useragent.util;

import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.common.crypto.CipherHelper;
import com.melvaren.lib.modcore.BookInfoService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Qr code helper,build or valid some data etc..
 */

public class QrCodeHelper {

    /**
     * Mutable through setQrUrlPrefix. isQrUrl checks against the current value, so after a change
     * it no longer recognises links built with the old prefix.
     */
    private static String qrUrlPrefix = "http://www.app-site.example/?qr=";

    /**
     * build ready to share book access data.
     * @param serviceManager Module manager.
     * @param userInfo userInfo
     * @param bookId bookId
     * @return the share url carrying the encrypted access data, or "" on failure.
     */
    public static String buildBookShareUrl(ServiceManager serviceManager, UserInfo userInfo, String bookId) {
        String url = "";
        try {
            // Only JSONException is caught below, so a failure while fetching the role uuid
            // propagates to the caller.
            final String roleUuid = serviceManager.getPermissionService().getRoleUuid();

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userInfo.getUserId());
            jsonObject.put("bid", bookId);
            jsonObject.put("role_uuid", roleUuid);

            // encodeQrPayload adds "time" and "uuid" to this object in place before encrypting it.
            url = encodeQrPayload(jsonObject);

            // 书名
            String bookName = "";
            BookInfoService bookInfoService = serviceManager.getBookInfoService();
            // Without a book-info service or book info, the book name is empty but "&bn=" is still
            // appended.
            if (bookInfoService != null) {
                BookInfo bookInfo = bookInfoService.getBookInfo();
                bookName = bookInfo != null ? bookInfo.getBookName() : "";
            }

            // bid
            url = url + "&bid=" + Uri.encode(bookId);
            // 书名
            url = url + "&bn=" + Uri.encode(bookName);
            // 分享者名字
            url = url + "&from=" + Uri.encode(userInfo.getDisplayName());
        } catch (JSONException e) {
            // A JSONException can only come from building or encoding the payload, before url is
            // assigned, so the caller then gets "".
            e.printStackTrace();
        }

        return url;
    }

    private static String encodeQrPayload(JSONObject payload) throws JSONException {
        String url = qrUrlPrefix;

        // 过期时间（2分钟，单位:s）
        long expiredTime = System.currentTimeMillis() / 1000 + 2 * 60;
        // UUID，保证相同的参数每次生成的二维码都是不一样的
        String uuid = ServiceManager.generateUUID();
        payload.put("time", expiredTime);
        payload.put("uuid", uuid);
        // A new key is made for every code and travels inside the link next to the ciphertext;
        // decodePayload relies on it being 16 characters.
        String key = CipherHelper.generateKey();

        // 传递参数加密
        String payloadEncStr = CipherHelper.encrypt(payload.toString(), key);
        // 在二维码地址里携带加密的数据
        url = url + Uri.encode(CipherHelper.getPrefix() + "|" + key + payloadEncStr);
        return url;
    }

    public static void setQrUrlPrefix(String urlPrefix) {
        qrUrlPrefix = urlPrefix;
    }


    public static boolean isQrUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Uses contains rather than startsWith, so the prefix may appear anywhere in the string.
        return url.contains(qrUrlPrefix);
    }

    public static String getQrAction(String url) {
        Uri uri = Uri.parse(url);
        // Returns null when the link has no action parameter.
        return uri.getQueryParameter("action");
    }

    public static boolean isPayloadValid(String payload) {
        if (!TextUtils.isEmpty(payload)) {
            // decodePayload never returns null, so bad input just gives an empty object and uuid
            // reads as "".
            JSONObject jsonObject = decodePayload(payload);
            String uuid = jsonObject.optString("uuid");

            if (!TextUtils.isEmpty(uuid)) {
                // A missing time reads as 0 and fails the check. Because the comparison is strict,
                // a code stops being valid at exactly its expiry second.
                long expiredTime = jsonObject.optLong("time");
                long currentTime = System.currentTimeMillis() / 1000;
                if (currentTime < expiredTime) {
                    return true;
                }
            }
        }
        return false;
    }

    public static String getQrValue(String url) {
        Uri uri = Uri.parse(url);
        return uri.getQueryParameter("qr");
    }

    public static String getBookIdFromPayload(String payload) {
        JSONObject jsonObject = decodePayload(payload);
        return jsonObject.optString("bid");
    }

    public static String getUuidFromPayload(String payload) {
        JSONObject jsonObject = decodePayload(payload);
        return jsonObject.optString("uuid");
    }

    public static String buildAuthorizeUrl(String userId) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", userId);
            url = encodeQrPayload(jsonObject);
            url = url + String.format("&%s=%s", "action", "authorize");
        } catch (JSONException ignored) {

        }

        return url;
    }

    public static String buildBmLoginUrl(String bookId) {
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("bid", bookId);
            url = encodeQrPayload(jsonObject);
            url = url + String.format("&%s=%s", "action", "bmlogin");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return url;
    }

    // 二维码内容: 完整的地址 (带 qr= 参数) 或 qr 参数的值 (负载)
    private static String payloadOf(String qrcode) {
        // "...?qr=abc" gives "abc" through getQrValue, a bare "abc" is returned unchanged, and
        // null stays null for decodePayload to handle. The check looks for "qr=" anywhere in the
        // text.
        return qrcode != null && qrcode.contains("qr=") ? getQrValue(qrcode) : qrcode;
    }

    public static boolean isValid(String qrcode) {
        return isPayloadValid(payloadOf(qrcode));
    }

    /** 二维码的负载 */
    public static String decode(String qrcode) {
        // Returns the still-encrypted payload string, not the decrypted JSON.
        return payloadOf(qrcode);
    }

    public static String getQrCodeKey(String qrcode) {
        return payloadOf(qrcode);
    }

    /** 二维码的标识 (uuid), 服务器以它对应扫码的结果 */
    public static String getCode(String qrcode) {
        return getUuidFromPayload(payloadOf(qrcode));
    }

    public static String getBooksId(String qrcode) {
        return getBookIdFromPayload(payloadOf(qrcode));
    }

    public static String getUserIdFromPayload(String payload) {
        // Runs payloadOf first, so unlike getBookIdFromPayload and getUuidFromPayload it also
        // accepts a full URL.
        return decodePayload(payloadOf(payload)).optString("uid");
    }

    public static String buildAuthQrCode(String userId) {
        return buildAuthorizeUrl(userId);
    }

    public static String buildMemberLoginQrCode(String bookId) {
        return buildBmLoginUrl(bookId);
    }

    // 负载格式: 前缀 + "|" + 16位密钥 + 加密数据
    private static JSONObject decodePayload(String payload) {
        if (payload == null) {
            return new JSONObject();
        }
        String payloadDecodeStr = Uri.decode(payload);
        int keyIndex = payloadDecodeStr.indexOf("|");
        // At least 16 characters must follow "|". For example, with "|" at index 5 the string
        // needs a length of at least 22, or an empty object is returned.
        if (keyIndex < 0 || payloadDecodeStr.length() < keyIndex + 17) {
            return new JSONObject();
        }
        // Text before the first "|" is skipped unchecked; the 16 characters after it are the key
        // and the remainder is the ciphertext.
        String key = payloadDecodeStr.substring(keyIndex + 1, keyIndex + 17);
        String data = CipherHelper.decrypt(payloadDecodeStr.substring(keyIndex + 17), key);
        JSONObject jsonObject;
        try {
            // A null result from decrypt, or text that is not JSON, both become an empty object.
            jsonObject = data != null ? new JSONObject(data) : new JSONObject();
        } catch (JSONException e) {
            jsonObject = new JSONObject();
        }
        return jsonObject;
    }

}
