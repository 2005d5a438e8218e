/*
 * Sends category changes for the store named by bid to the category endpoints under
 * ServerConfig.proxyUrl and returns true only when the reply code is 10000. Each method builds its
 * own request and leaves the reply in the inherited response field; no reply body is read.
 */
package com.melvaren.useragent.order;

import com.melvaren.lib.common.http.BaseApi;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.useragent.api.ServerConfig;

import java.util.List;

import org.json.JSONArray;

/**
 * 分类接口
 */

public class CategoryApi extends BaseApi {

    /**
     * key goes out as index and val as newName.
     */
    public boolean addCategory(String token, String bId, String key, String val) {
        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        params.add( "index", key);
        params.add( "newName", val);
        response = params.send( ServerConfig.proxyUrl + "category/add");
        int code = response.getCode() ;
        if( 10000 == code ){
            result = true;
        }
        return result;
    }

    /**
     * The category is identified by both oldName and index, with val sent as newName; unlike
     * addCategory, key is the last parameter here.
     */
    public boolean updateCategory(String token, String bId, String oldVal, String val, String key) {
        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        params.add( "oldName", oldVal);
        params.add( "newName", val);
        params.add( "index", key);
        response = params.send( ServerConfig.proxyUrl + "category/update");
        int code = response.getCode() ;
        if( 10000 == code ){
            result = true;
        }
        return result;
    }

    /**
     * The names are packed into one JSON array string, e.g. the list A, B is sent as
     * names=["A","B"]. An empty list still sends "[]". A null list throws inside the try, so false
     * comes back with no request sent.
     */
    public boolean deleteCategories(String token, String bId, List<String> dishNames ) {

        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        try {
            JSONArray names = new JSONArray();
            for (int index = 0; index < dishNames.size(); index++) {
                names.put(index, dishNames.get(index));
            }
            params.add("names", names.toString());
            response = params.send(ServerConfig.proxyUrl + "category/delete");
            int code = response.getCode();
            if (10000 == code ){
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }
}
