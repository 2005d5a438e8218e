/*
 * Sends one location report as a form post to the data server's GPS collector endpoint: the
 * caller's book, user, device model, address parts and coordinates. machineId and source come from
 * ServerConfig rather than from the caller. When ServerConfig.usesLocalServer() is true, every
 * field sent and the reply code are written to the debug log. The result is true only for reply
 * code 10000.
 */
package com.melvaren.useragent.api;

import android.util.Log;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.HttpHelper;

/**
 * GPS 位置采集请求。
 */
public class GpsRequest extends BaseRequest {

    public boolean collectGps(String bookId, String userId, String model, String country, String province, String city,
                              String district, String street, String detail, String longitude, String latitude) {
        HttpHelper httpHelper = createHttpHelper();
        httpHelper.setFormPost(true);
        httpHelper.addParam("bookId", bookId);
        httpHelper.addParam("userId", userId);
        httpHelper.addParam("machineId", ServerConfig.appId);
        httpHelper.addParam("country", country);
        httpHelper.addParam("province", province);
        httpHelper.addParam("city", city);
        httpHelper.addParam("district", district);
        httpHelper.addParam("street", street);
        httpHelper.addParam("detail", detail);
        httpHelper.addParam("longitude", longitude);
        httpHelper.addParam("latitude", latitude);
        // source joins ServerConfig.extraInfo and platformId with no separator.
        httpHelper.addParam("source", ServerConfig.extraInfo + ServerConfig.platformId);
        httpHelper.addParam("model", model);

        response = httpHelper.request(ServerConfig.dataUrl + "gps/collector");

        // Logging runs after the request so the reply code can be included, and only under the
        // local-server configuration.
        if (ServerConfig.usesLocalServer()) {
            Log.d("GPSCollector", "bookId: " + bookId +
                    " | userId: " + userId +
                    " | machineId: " + ServerConfig.appId +
                    " | country: " + country +
                    " | province: " + province +
                    " | city: " + city +
                    " | district: " + district +
                    " | street: " + street +
                    " | detail: " + detail +
                    " | longitude: " + longitude +
                    " | latitude: " + latitude +
                    " | source: " + ServerConfig.extraInfo + ServerConfig.platformId +
                    " | model: " + model +
                    " | success: " + response.getCode());
        }

        return response.getCode() == 10000;
    }
}
