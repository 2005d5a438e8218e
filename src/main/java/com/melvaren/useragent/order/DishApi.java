/*
 * Calls the dish endpoints under ServerConfig.proxyUrl to put dishes on or off sale, delete them
 * and fetch price and stock summaries by SKU. Each method starts its own request with token and
 * bid, sends it, keeps the reply in the inherited response field and treats only code 10000 as
 * success. List arguments travel as JSON text: plain lists become a JSON array string, and
 * deleteDishes first turns its SparseArray into a JSON object through toJson. getDishAbstracts is
 * the only method that parses the reply body into beans.
 */
package com.melvaren.useragent.order;

import android.util.SparseArray;

import com.melvaren.lib.common.http.BaseApi;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.bean.takeout.DishesBean;
import com.melvaren.useragent.bean.takeout.SkuItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品相关的 API
 */

public class DishApi extends BaseApi {

    /**
     * 上架菜品
     * @param token
     * @param bId
     * @param type
     * @param json
     * @return
     */
    public boolean putOnDishes(String token, String bId, int type, String json) {
        // json is sent unchanged as dishes, so the caller must pass already serialized text; type
        // goes out as resource.
        boolean result = false;
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bId);
        params.add( "resource", type);
        params.add( "dishes", json);
        response = params.send( ServerConfig.proxyUrl + "dish/putOn") ;
        int code = response.getCode() ;
        if( 10000 == code ){
            result = true;
        }
        return result;
    }

    /**
     * 下架菜品
     * @param token
     * @param bId
     * @param type
     * @param dishes 菜品 id 列表
     * @return
     */
    public boolean putOffDishes(String token, String bId, int type, List<String> dishes) {
        boolean result = false;
        try {
            RequestBuilder params = createRequest();
            params.add("token", token);
            params.add("bid", bId);
            params.add("resource", type);
            // Ids are copied in list order into a JSON array, e.g. ["11","12"], and sent as its
            // string form under dishIds. A null list throws inside the try and yields false
            // without any request.
            JSONArray names = new JSONArray();
            for (int index = 0; index < dishes.size(); index++) {
                names.put(index, dishes.get(index));
            }
            params.add("dishIds", names.toString());
            response = params.send(ServerConfig.proxyUrl + "dish/putOff");
            int code = response.getCode();
            if (10000 == code) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 删除菜品
     * @param token
     * @param bId
     * @param dishes map 结构, 例如{1:[sku1, sku2], 2:[sku3, sku4]}
     * @return
     */
    public boolean deleteDishes(String token, String bId, SparseArray<List<String>> dishes) {
        boolean result = false;
        // A null from toJson means the conversion failed; then nothing is sent and false is
        // returned.
        JSONObject json = toJson( dishes);
        if( null != json)
        {
            String jsonStr = json.toString();
            RequestBuilder params = createRequest();
            params.add( "token", token);
            params.add( "bid", bId);
            params.add( "dishIds", jsonStr);
            response = params.send( ServerConfig.proxyUrl + "dish/delete");
            int code = response.getCode();
            if( 10000 == code ){
                result = true;
            }
        }
        return result;
    }

    /**
     * 根据SKU获取菜品摘要
     * @param token
     * @param bId
     * @param resource
     * @param skuIds
     * @return
     */
    public ArrayList<DishesBean> getDishAbstracts( String token, String bId, int resource, List<String> skuIds ) {
        String urlStr = ServerConfig.proxyUrl + "dish/abstracts" ;
        // null covers a failed request, a body without a dishAbstracts array and any parse error;
        // a present but empty array gives an empty list.
        ArrayList<DishesBean> result = null;
        try {
            RequestBuilder params = createRequest();
            params.add("token", token);
            params.add("bid", bId);
            JSONArray names = new JSONArray();
            for (int index = 0; index < skuIds.size(); index++) {
                names.put(index, skuIds.get(index));
            }
            params.add("dishIds", names.toString());
            params.add("resource", resource);
            response = params.send(urlStr);
            int code = response.getCode();
            if (10000 == code) {
                String body = response.getBody();
                JSONObject root = new JSONObject(body);
                JSONArray dishAbstractArray = root.optJSONArray("dishAbstracts");
                if (dishAbstractArray != null) {
                    result = new ArrayList<DishesBean>();
                    for (int index1 = 0; index1 < dishAbstractArray.length(); index1++) {
                        // optJSONObject returns null for a non-object entry, and the next reads
                        // then throw, so one bad entry makes the whole result null through the
                        // catch.
                        JSONObject dishAbstract = dishAbstractArray.optJSONObject(index1);
                        DishesBean dishesBean = new DishesBean();
                        // A missing price reads as NaN from optDouble, for dishes and SKUs alike.
                        dishesBean.price = dishAbstract.optDouble( "price");
                        dishesBean.dishId = dishAbstract.optString( "dishId");
                        // skuItemList is always created, so a dish without skuAbstracts has an
                        // empty list rather than null.
                        dishesBean.skuItemList = new ArrayList<SkuItem>();
                        //解析具体sku
                        JSONArray skuAbstractArray = dishAbstract.optJSONArray( "skuAbstracts");
                        if( null != skuAbstractArray)
                        {
                            for( int index2 = 0; index2 < skuAbstractArray.length(); index2++)
                            {
                                JSONObject skuAbstract = skuAbstractArray.optJSONObject( index2);
                                SkuItem skuItem = new SkuItem();
                                skuItem.price = skuAbstract.optDouble( "price");
                                // stock is kept as a string, not parsed into a number.
                                skuItem.stock = skuAbstract.optString( "stock");
                                skuItem.skuId = skuAbstract.optString( "skuId");

                                //添加到列表中
                                dishesBean.skuItemList.add( skuItem);
                            }
                        }

                        result.add( dishesBean);
                    }
                }
            }
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

    /**
     * Turns each SparseArray entry into a JSON property keyed by the int's decimal text, e.g.
     * {1:[a,b], 2:[c]} becomes {"1":["a","b"],"2":["c"]}. keyAt walks the entries in ascending key
     * order, and get looks each value up again by that key. An empty SparseArray gives {}, and a
     * JSONException gives null, which makes deleteDishes skip the request.
     */
    private JSONObject toJson( SparseArray<List<String>> sparseArray) {
        JSONObject result = new JSONObject();
        try {
            for (int index = 0; index < sparseArray.size(); index++) {
                int key = sparseArray.keyAt(index);
                result.put(String.valueOf(key), new JSONArray(sparseArray.get(key)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }
}
