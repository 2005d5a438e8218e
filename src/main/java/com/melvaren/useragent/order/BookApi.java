/*
 * Wraps the store order-taking endpoints under ServerConfig.proxyUrl. Each public method builds a
 * request from createRequest, adds token and bid plus its own fields, and sends it to one book
 * path. It stores the reply in the inherited response field before reading its code, and only a
 * code of 10000 counts as success; any other code gives false or null. The setters and
 * registerBook report just that success flag, while getBookInfo, isAutoReceive and getBinds also
 * parse the JSON body. The methods don't depend on each other, and each call overwrites response,
 * so it holds only the latest reply.
 */
package com.melvaren.useragent.order;

import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseApi;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.bean.takeout.BookQueryBean;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商店接单相关的 API
 */

public class BookApi extends BaseApi {

    /**
     * 获取商店接单信息
     * @param token
     * @param bId
     * @return
     */
    public BookQueryBean getBookInfo(String token, String bId) {
        // Stays null unless the code is 10000 and bookInfo parses, so callers get null both for a
        // failed request and for an empty or malformed body.
        BookQueryBean result = null;
        RequestBuilder params = createRequest();
        params.add("token", token);
        params.add("bid", bId);
        response = params.send( ServerConfig.proxyUrl + "book/queryBook") ;
        int code = response.getCode() ;
        if( 10000== code ){
            try {
                // An empty or null body skips parsing and leaves the result null.
                if( !TextUtils.isEmpty( response.getBody()) ) {
                    // If bookInfo is missing, optJSONObject gives null and toString throws; the
                    // catch below turns that into a null result. Otherwise the object is turned to
                    // text and parsed again into a separate JSONObject.
                    String bookInfo = new JSONObject( response.getBody()).optJSONObject( "bookInfo").toString();
                    JSONObject jsonObject = new JSONObject( bookInfo);
                    result = new BookQueryBean();
                    // optInt and optString fall back to 0 and an empty string, so a bookInfo
                    // without these keys still yields a bean, e.g. {"bookInfo":{}} gives
                    // openStatus 0 and openTime "".
                    result.openStatus = jsonObject.optInt( "openStatus");
                    result.openTime = jsonObject.optString( "openTime");
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * 注册商店到卖家中心中心
     * @param token
     * @param bId
     * @param bName
     * @param bAddress
     * @param latitude
     * @param longitude
     * @param phone
     * @return
     */
    public boolean registerBook(String token, String bId, String bName, String bAddress, String latitude, String longitude, String phone) {

        // All seven values are sent as given, with latitude and longitude as strings; no field is
        // checked locally, and the reply body is not read.
        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        params.add( "bName", bName);
        params.add( "bAddress", bAddress);
        params.add( "latitude", latitude);
        params.add( "longitude", longitude);
        params.add( "phone", phone);
        response = params.send( ServerConfig.proxyUrl + "book/register") ;
        int code = response.getCode() ;
        if( 10000 == code ){
            result = true;
        }
        return result;
    }

    /**
     * 设置自动接单
     * @param token
     * @param bId
     * @param auto
     * @return
     */
    public boolean setAutoReceive( String token, String bId, boolean auto) {
        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        // The flag goes over the wire as 1 for on and 0 for off.
        params.add( "status", auto ? 1 : 0);
        response = params.send( ServerConfig.proxyUrl + "book/autoReceive") ;
        int code = response.getCode() ;
        if( 10000== code ){
            result = true;
        }
        return result;
    }

    /**
     * 查询是否自动接单
     * @param token
     * @param bId
     * @return
     */
    public boolean isAutoReceive(String token, String bId) {
        // false comes back for a failed request, an unparsable body and an auto value of 0 alike,
        // so the result alone can't tell "off" from an error.
        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        response = params.send( ServerConfig.proxyUrl + "book/queryAuto") ;
        int code = response.getCode() ;
        if( 10000== code ){
            try {
                JSONObject j = new JSONObject( response.getBody());
                // A missing auto key reads as 0; any non-zero value, e.g. 2, counts as on.
                int auto = j.optInt( "auto");
                result = ( 0 != auto);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 设置营业时间
     * @param token
     * @param bId
     * @param time
     * @return
     */
    public boolean setBusinessTime(String token, String bId, String time) {
        boolean result = false;
        String url = ServerConfig.proxyUrl + "book/setTime";
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        // time is passed through as given, with no local check of its format.
        params.add( "time", time);
        response = params.send( url);
        int code = response.getCode();
        if( 10000== code ){
            result = true;
        }
        return result;
    }

    /**
     * 修改营业状态
     * @param token
     * @param bId
     * @param operate
     * @return
     */
    public boolean setOperate(String token, String bId, boolean operate) {
        boolean result = false;
        String url = ServerConfig.proxyUrl + "book/operate";
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        // true sends operate=1 and false sends operate=0.
        params.add( "operate", operate ? 1 : 0);
        response = params.send( url);
        int code = response.getCode() ;
        if( 10000== code ){
            result = true;
        }
        return result;
    }

    /**
     * 查询绑定
     * @param token
     * @param bId
     * @return
     */
    public ArrayList<TakeoutBindBean> getBinds(String token, String bId) {

        // null means the request failed or the body didn't parse; an empty binds array gives an
        // empty list instead.
        ArrayList<TakeoutBindBean> result = null;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        response = params.send( ServerConfig.proxyUrl + "book/binds");
        int code = response.getCode();
        if( 10000== code ){
            try {
                result = new ArrayList<TakeoutBindBean>();
                String body = response.getBody() ;
                JSONObject root = new JSONObject( body);
                // getJSONArray throws when binds is absent or not an array, and the catch turns
                // that into null rather than an empty list.
                JSONArray binds = root.getJSONArray( "binds");
                for( int index = 0; index < binds.length(); index++)
                {
                    JSONObject bind = binds.getJSONObject( index);
                    TakeoutBindBean takeoutBindBean = new TakeoutBindBean();
                    // A bind without type reads as 0 and one without syncTimes as 1, e.g. {}
                    // becomes type 0, syncTimes 1.
                    takeoutBindBean.type = bind.optInt( "type", 0);
                    takeoutBindBean.syncTimes = bind.optInt( "syncTimes", 1);
                    result.add( takeoutBindBean);
                }
            } catch (Exception e) {
                // Drops any binds added before the failing element, so the result is all or
                // nothing.
                result = null;
            }
        }
        return result;
    }
}
