/*
 * Talks to the bind endpoints under ServerConfig.proxyUrl. syncBind pulls the dish data for the
 * resource given by tType and maps it into lib model objects, while the three URL methods each
 * read a single url string from the reply body. Every call builds its own request with token and
 * bid, stores the reply in the inherited response field and reads the body only when the code is
 * 10000. syncBind fills a TakeSyncBean with SKU values, categories, units, dishes and a map from
 * dish to image URL; any parse error there discards the whole result. The URL methods return an
 * empty string rather than null when they fail.
 */
package com.melvaren.useragent.order;

import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseApi;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Unit;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.bean.takeout.TakeSyncBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeoutBindApi extends BaseApi {

    public TakeSyncBean syncBind(String token, String bid, int tType) {
        // imageMap is made up front so the dish loop can add to it; the other lists are created
        // only in the branch that parses them.
        TakeSyncBean result = new TakeSyncBean();
        result.imageMap = new HashMap<Cuisine, String>();
        RequestBuilder params = createRequest();
        params.add("token", token);
        params.add("bid", bid);
        params.add("resource", tType);
        response = params.send(ServerConfig.proxyUrl + "bind/sync");
        int code = response.getCode();
        try {
            if (10000 == code) {
                String body = response.getBody();
                JSONObject root = new JSONObject(body);
                // A positive sync value returns a new TakeSyncBean in place of the one above, so
                // neither the map made there nor any parsed list is handed back.
                if (root.optInt("sync") > 0) {
                    result = new TakeSyncBean();
                } else {
                    //加载 sku规格
                    result.skuType = new SKUType();
                    // Every SKU value is filed under this one fixed type name, which is repeated
                    // as each value's skuType.
                    result.skuType.setSkuTypeName("未分类规格");
                    result.skuValueList = new ArrayList<SKUValue>();
                    JSONArray skuJsonArray = root.optJSONArray("skus");
                    if (skuJsonArray != null) {
                        for (int index1 = 0; index1 < skuJsonArray.length(); index1++) {
                            JSONObject jsonObject = skuJsonArray.getJSONObject(index1);
                            SKUValue skuValue = new SKUValue();
                            // getString throws when a sku has no name, and the outer catch then
                            // makes the whole result null.
                            skuValue.setSkuValue(jsonObject.getString("name"));
                            skuValue.setSkuType("未分类规格");
                            result.skuValueList.add(skuValue);
                        }
                    }

                    //加载分类解析
                    result.categoryList = new ArrayList<Category>();
                    JSONArray categoryJson = root.optJSONArray("categories");
                    if (categoryJson != null) {
                        for (int index1 = 0; index1 < categoryJson.length(); index1++) {
                            JSONObject jsonObject = categoryJson.getJSONObject(index1);
                            Category category = new Category();
                            // Category names come from newName; a missing key fails the whole sync
                            // in the same way.
                            category.setName(jsonObject.getString("newName"));
                            result.categoryList.add(category);
                        }
                    }

                    //加载单位解析
                    result.unitList = new ArrayList<Unit>();
                    JSONArray unitJson = root.optJSONArray("units");
                    if (unitJson != null) {
                        for (int index1 = 0; index1 < unitJson.length(); index1++) {
                            JSONObject jsonObject = unitJson.getJSONObject(index1);
                            // Units are built from unitName alone, with the same all-or-nothing
                            // failure.
                            String tmp = jsonObject.getString("unitName");
                            Unit unit = new Unit();
                            unit.setName(tmp);
                            result.unitList.add(unit);
                        }
                    }

                    //加载菜单信息
                    result.cuisineList = new ArrayList<Cuisine>();
                    JSONArray cuisineJson = root.optJSONArray("dishes");
                    if (cuisineJson != null) {
                        for (int index1 = 0; index1 < cuisineJson.length(); index1++) {
                            JSONObject cuisineJo = cuisineJson.getJSONObject(index1);
                            Cuisine cuisine = new Cuisine();

                            // These optString calls pass a non-null fallback, so missing text
                            // fields become empty strings rather than null.
                            cuisine.type = cuisineJo.optString("categoryName", "");

                            // A missing isSoldOut reads as 0.
                            int status = cuisineJo.optInt("isSoldOut");

                            String tId = cuisineJo.optString("id", "");
                            // Status and bind id are stored under tType, so a dish keeps them
                            // separately for each resource it is synced from.
                            cuisine.takeout.setStatus(tType, status);
                            cuisine.takeout.setBindID(tType, tId);

                            cuisine.imageName = cuisineJo.optString("imageUuid", "");
                            // The image URL stays local and reaches the result only through
                            // imageMap once the dish is built.
                            String url = cuisineJo.optString("image");

                            cuisine.name = cuisineJo.optString("name", "");
                            String price = cuisineJo.optString("price", "");
                            // An empty or missing price leaves sellPrice at its Cuisine default; a
                            // non-numeric one throws and makes the whole result null.
                            if (!TextUtils.isEmpty(price))
                            {
                                cuisine.sellPrice = Double.parseDouble(price);
                            }

                            cuisine.memo = cuisineJo.optString("remark", "");

                            cuisine.unit = cuisineJo.optString("unitName");
                            JSONArray feature = cuisineJo.optJSONArray("properties");
                            if (feature != null) {
                                // properties is stored as its JSON text, or as an empty string
                                // when absent.
                                cuisine.cuisineProperty = feature.toString();
                            } else {
                                cuisine.cuisineProperty = "";
                            }

                            String boxNum = cuisineJo.optString("boxNum", "");
                            // boxNum and boxPrice arrive as text; empty values keep the defaults,
                            // while unparsable ones, e.g. "2.5" for boxNum, throw and make the
                            // result null.
                            if (!TextUtils.isEmpty(boxNum)) {
                                cuisine.takeout.boxNum = Integer.parseInt(boxNum);
                            }

                            String boxPrice = cuisineJo.optString("boxPrice", "");
                            if (!TextUtils.isEmpty(boxPrice)) {
                                cuisine.takeout.boxPrice = Double.parseDouble(boxPrice);
                            }

                            JSONArray skus = cuisineJo.optJSONArray("skus");
                            // Multi-unit is always switched off; the SKU count only decides
                            // whether SKUs are hidden and how box values and barcodes are filled.
                            cuisine.isMultiUnitEnable = false;
                            // Zero SKUs and one SKU both hide the SKU list, and neither builds a
                            // ProductItem array; only the single SKU passes its barcode to the
                            // dish.
                            if (skus == null || skus.length() <= 0) {
                                cuisine.isSKUHidden = true;
                            } else if (skus.length() == 1) {
                                cuisine.isSKUHidden = true;
                                JSONObject skuItem = skus.getJSONObject(0);
                                cuisine.productBarCode = skuItem.optString("barCode", "");
                                // A single SKU overrides the box values parsed from the dish. A
                                // missing boxNum or boxPrice keeps the dish value.
                                cuisine.takeout.boxNum = skuItem.optInt("boxNum", cuisine.takeout.boxNum);
                                cuisine.takeout.boxPrice = skuItem.optDouble("boxPrice", cuisine.takeout.boxPrice);
                            } else {
                                cuisine.isSKUHidden = false;
                                // Two or more SKUs become one ProductItem each, in reply order.
                                ProductItem[] productItems = new ProductItem[skus.length()];
                                for (int index5 = 0; index5 < productItems.length; index5++) {
                                    ProductItem productItem = new ProductItem();

                                    JSONObject skuJson = skus.getJSONObject(index5);
                                    productItem.itemBarCode = skuJson.optString("barCode", "");
                                    String price1 = skuJson.optString("price", "");
                                    // A SKU without price yields parseDouble(""), which throws, so
                                    // the whole result becomes null.
                                    productItem.itemPrice = Double.parseDouble(price1);

                                    // Unlike the single-SKU case, a missing boxNum here reads as 0
                                    // rather than the dish's value, while a missing boxPrice still
                                    // falls back to the dish's boxPrice.
                                    productItem.takeout.boxNum = skuJson.optInt("boxNum");
                                    productItem.takeout.boxPrice = skuJson.optDouble("boxPrice", cuisine.takeout.boxPrice);

                                    String productSkuId = skuJson.optString("id");
                                    // Each item copies the dish's sold-out status for tType and
                                    // takes its own sku id as bind id.
                                    productItem.takeout.setStatus(tType, cuisine.takeout.getStatus(tType));
                                    productItem.takeout.setBindID(tType, productSkuId);

                                    productItem.productSkuValue = skuJson.optString("name", "");
                                    productItems[index5] = productItem;
                                }
                                cuisine.productItems = productItems;
                            }

                            //加到列表中
                            result.cuisineList.add(cuisine);
                            // A dish enters imageMap only when it has both an imageUuid and an
                            // image URL, e.g. a dish with an image but an empty imageUuid is
                            // listed without a map entry.
                            if (!TextUtils.isEmpty(cuisine.imageName) && !TextUtils.isEmpty(url)) {
                                result.imageMap.put(cuisine, url);
                            }
                        }
                    }
                }
            } else {
                // Any code other than 10000 gives null, unlike the fresh bean returned for a
                // positive sync.
                result = null;
            }
        } catch (Exception e) {
            // Also reached by any throw inside the loops, so partly parsed lists are never
            // returned.
            result = null;
        }
        return result;
    }

    /**
     * Returns "" when the code isn't 10000, when the body doesn't parse or when it has no url key.
     */
    public String getMtUnbindUrl(String token, String bid) {
        String url = "";
        RequestBuilder params = createRequest();
        params.add("token", token);
        params.add("bid", bid);
        response = params.send(ServerConfig.proxyUrl + "bind/mtUnbind");
        int code = response.getCode();
        if (10000 == code){
            String body = response.getBody();
            try {
                JSONObject j = new JSONObject(body);
                url = j.optString("url");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Catches only JSONException; otherwise it gives "" in the same cases as getMtUnbindUrl.
     */
    public String getElmBindUrl( String token, String bid) {
        String url = "";
        RequestBuilder params = createRequest() ;
        params.add( "token", token) ;
        params.add( "bid", bid) ;
        response = params.send( ServerConfig.proxyUrl + "bind/elmBind") ;
        int code = response.getCode() ;
        if( 10000 == code ){
            String body = response.getBody() ;
            try {
                JSONObject j = new JSONObject( body);
                url = j.optString( "url");
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Works like getMtUnbindUrl but also sends bName; a missing url key yields "".
     */
    public String getMtBindUrl( String token, String bid, String bName) {
        String url = "";
        RequestBuilder params = createRequest();
        params.add( "token", token);
        params.add( "bid", bid);
        params.add( "bName", bName);
        response = params.send( ServerConfig.proxyUrl + "bind/mtBind");
        int code = response.getCode();
        if( 10000 == code ){
            String body = response.getBody();
            try {
                JSONObject j = new JSONObject( body);
                url = j.optString( "url");
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
}
