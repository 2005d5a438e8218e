/*
 * Talks to a file storage service through two routes: an in-house service endpoint and the Qiniu
 * upload SDK. An upload first asks the endpoint at ServerConfig.getInterHost() plus servicePath
 * for an upload token for one key, then hands the file, key and token to an UploadManager from
 * newUploadManager. The synchronous upload waits on two volatile fields that the SDK completion
 * callback sets. Image reads ask the same endpoint for a URL for a key, then stream that URL to a
 * local file with HttpURLConnection. Deletion posts a delete command for one key. Every endpoint
 * call sends the key as a one-element keys array.
 */
package com.melvaren.useragent.api;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.http.ApiResponse;
import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestBuilder;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description:客户端直接向七牛存储服务发出请求
 */

public class QiniuStorage extends BaseRequest {
    /**
     * Path appended to the base returned by ServerConfig.getInterHost() for every request in this
     * class.
     */
    private static String servicePath = "/service/qiniu";

    /**
     * Tag used by the Log call in downloadFile.
     */
    private String logTag = "QiniuRequest";
    /**
     * Shared between uploadFile's wait loop and its upload callback, and volatile so the loop sees
     * the callback's writes. An instance holds the state of one synchronous upload at a time,
     * because uploadFile resets both fields before each upload.
     */
    private volatile String uploadedUrl = "";
    private volatile boolean uploadDone = false;

    /**
     * 请求向七牛上传文件的相关信息
     * @param bookId bookId
     * @return upToken
     */
    private String requestUploadToken(String token, String bookId, String deviceKey) {
        // ServerConfig.getInterHost() is the start of the request URL. If it is empty, no request is
        // sent.
        if (TextUtils.isEmpty(ServerConfig.getInterHost())) {
            return "";
        }

        String upToken = "";

        // The request names the book, the upload command and the single key. The reply's data is a
        // JSON object that maps each requested key to its upload token.
        RequestBuilder builder = newBuilder();
        builder.addParam("token", token);
        builder.addParam("bid", bookId);
        builder.addParam("cmd", "upload");

        JSONArray keysArray = new JSONArray();
        keysArray.add(deviceKey);
        builder.addParam("keys", keysArray);

        String url =  ServerConfig.getInterHost() + servicePath;

        ApiResponse response = builder.execute(url);
        if (response != null) {
            String succCode = "success";
            if (succCode.equals(response.getStatus())) {
                JSONObject json = JSONObject.parseObject(response.getData());
                // A key missing from the reply gives null, which is turned into "" so callers only
                // need an isEmpty test.
                upToken = json.getString(deviceKey);
                upToken = (upToken != null) ? upToken : "";
            }
        }
        return upToken;
    }

    /**
     * 上传文件至七牛
     */
    public String uploadFile(String token, String bookId, @NonNull File file, String deviceKey) {
        // Without a token no upload is attempted and "" is returned at once.
        String upToken = requestUploadToken(token, bookId, deviceKey);
        if (TextUtils.isEmpty(upToken)) {
            return "";
        }

        // Reset before put so that a value left by an earlier call can neither end the wait early
        // nor be returned.
        uploadDone = false;
        uploadedUrl = "";
        newUploadManager().put(file, deviceKey, upToken, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo respInfo, org.json.JSONObject response) {
                // Only a successful reply records the key. A failure still sets uploadDone, so the
                // wait ends and "" is returned.
                if (respInfo != null && respInfo.isOK()) {
                    uploadedUrl = key;
                }
                uploadDone = true;
            }
        }, null);

        // Checks once a second with no timeout, so the loop ends only on completion or interrupt.
        // A call lasts until the first check after the callback has run.
        while (!uploadDone) {
            try {
                Thread.sleep(1000L); // 休眠1秒
            } catch (InterruptedException e) {
                // 保留中断状态并停止等待
                Thread.currentThread().interrupt();
                break;
            }
        }
        return uploadedUrl;  // 上传成功时返回文件的key
    }

    /**
     * @return 图片所在服务器的url
     */
    public String getImageUrl(String token, String bookId, String deviceKey, int w, int h) {
        if (TextUtils.isEmpty(ServerConfig.getInterHost())) {
            return "";
        }

        String url = "";

        RequestBuilder builder = newBuilder();
        builder.addParam("token", token);
        builder.addParam("cmd", "download");
        builder.addParam("bid", bookId);
        String param = "";
        // A param is added only when both sizes are nonzero. For example, w=200 and h=100 sends
        // "imageView2/2/w/200/h/100", while w=200 and h=0 sends no param.
        if (w != 0 && h != 0) {
            param = "imageView2/2/w/" + w + "/h/" + h;
            builder.addParam("param", param);
        }
        JSONArray keysArray = new JSONArray();
        keysArray.add(deviceKey);
        builder.addParam("keys", keysArray);

        String loadUrl = ServerConfig.getInterHost() + servicePath;

        ApiResponse response = builder.execute(loadUrl);
        if (response != null) {
            String succCode = "success";
            if (succCode.equals(response.getStatus())) {
                JSONObject json = JSONObject.parseObject(response.getData());
                // As with upload tokens, the data object is keyed by deviceKey, and a missing
                // entry becomes "".
                url = json.getString(deviceKey);
                url = (url != null) ? url : "";
            }
        }

        return url;
    }

    /**
     * 异步上传
     * @param token token
     * @param bookId bookId
     * @param file file
     * @param deviceKey deviceKey
     * @param handler handler
     */
    public void uploadFileAsync(String token, String bookId, @NonNull File file, String deviceKey, UpCompletionHandler handler) {
        String upToken = requestUploadToken(token, bookId, deviceKey);
        if (TextUtils.isEmpty(upToken)) {
            // The handler runs on the caller's thread before this method returns, with key "" and
            // null info and response, so it must accept nulls.
            handler.complete("", null, null);
            return;
        }

        // The outcome is reported only through the handler.
        newUploadManager().put(file, deviceKey, upToken, handler, null);
    }

    /**
     * @param localPath 本地存放的位置
     * @param downloadUrl 网络图片地址
     */
    @Nullable
    public boolean downloadFile(String localPath, String downloadUrl) {
        HttpURLConnection conn = null;
        try {
            // downloadUrl must be an absolute URL. A malformed one throws, is caught below, and
            // gives false.
            URL url = new URL(downloadUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                InputStream is = conn.getInputStream();
                try {
                    File file = new File(localPath);
                    // Parent directories are created only when the target file does not exist yet.
                    // An existing file is overwritten.
                    if (!file.exists()) {
                        String parent = file.getParent();
                        File directory = new File(parent);
                        boolean result = directory.exists() || directory.mkdirs();
                        if (!result) return false;
                    }

                    OutputStream os = new FileOutputStream(file);
                    try {
                        // Copies in 1024-byte chunks and flushes after each one.
                        byte[] buffer = new byte[1024];
                        int len = -1;
                        while ((len = is.read(buffer)) != -1) {
                            os.write(buffer, 0, len);
                            os.flush();
                        }
                    } finally {
                        os.close();
                    }
                } finally {
                    is.close();
                }

                return true;
            } else {
                Log.d(logTag, "网络图片请求失败");
                return false;
            }
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error, is printed and falls through
            // to return false.
            e.printStackTrace();
        } finally {
            // The connection is released on every path, including the early returns.
            if (conn != null) conn.disconnect();
        }
        return false;
    }

    /**
     * @param localPath 图片存放的位置
     * @param deviceKey 该图片的唯一标示key
     */
    public boolean downloadImage(String token, String bookId, String deviceKey, String localPath, int w, int h) {
        // Works in two steps: it resolves the key to a URL through the service, then fetches that
        // URL. An empty URL stops it before any download.
        String imageUrl = getImageUrl(token, bookId, deviceKey, w, h);
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }
        return downloadFile(localPath, imageUrl);
    }

    /**
     * 删除该服务器上的图片文件
     * @param deviceKey 该图片的唯一标示key
     */
    public boolean deleteFile(String token, String bookId, String deviceKey) {
        if (TextUtils.isEmpty(ServerConfig.getInterHost())) {
            return false;
        }

        boolean result = false;

        RequestBuilder builder = newBuilder();
        builder.addParam("token", token);
        builder.addParam("bid", bookId);
        builder.addParam("cmd", "delete");

        JSONArray keysArray = new JSONArray();
        keysArray.add(deviceKey);
        builder.addParam("keys", keysArray);

        String url = ServerConfig.getInterHost() + servicePath;

        ApiResponse response = builder.execute(url);
        if (response != null) {
            String succCode = "success";
            // Only the status "success" counts as deleted. Any other status gives false.
            if (response.getStatus().equals(succCode)) {
                result = true;
            }
        }

        return result;
    }


    /** 本机环境里上传主机就是本机服务 (shopUrl 即其根地址), 其余环境用七牛的默认主机. */
    private static UploadManager newUploadManager() {
        // Outside the local environment the SDK's default configuration is used.
        if (!ServerConfig.isLocalEnvironment()) return new UploadManager();
        String host = ServerConfig.shopUrl.replaceFirst("^http://", "").replaceFirst("/$", "");
        // That single host becomes a fixed zone, reached over plain HTTP.
        return new UploadManager(new Configuration.Builder().useHttps(false).zone(new FixedZone(new String[]{host})).build());
    }
}
