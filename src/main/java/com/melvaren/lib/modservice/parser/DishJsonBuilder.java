/*
 * Turns a list of Cuisine dishes into a JSON array string for takeout use, with one object per
 * dish and a nested "skus" array. An optional SkuItem list is first indexed by skuId. Any spec
 * whose bound id matches an entry takes its price and stock from it. Unmatched specs fall back to
 * the dish's or product item's own price and a "*" count. A null cuisine list, or any exception
 * during the build, yields an empty string rather than a partial array, because the result is only
 * assigned after the last dish is added.
 */
package com.melvaren.lib.modservice.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.bean.takeout.SkuItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用于生成菜品的JSON数据
 */

public class DishJsonBuilder {

    /**
     * resource picks which bound id getBindID returns for dish and spec ids, and it is also
     * written into each dish as "resource". context is used only to resolve image URLs.
     */
    public static String buildDishJson(Context context, int resource, List<Cuisine> cuisines, ArrayList<SkuItem> skuItems) {
        String json = "";
        if (cuisines == null) {
            return json;
        }
        // Index by skuId so each spec can look up its override. If two SkuItems share an id, the
        // later one in the list wins. A null skuItems leaves the map empty, so every spec uses its
        // local price and a "*" count.
        HashMap<String, SkuItem> skuItemHashMap = new HashMap<>();
        if(skuItems != null){
            for (SkuItem skuItem:skuItems){
                skuItemHashMap.put(skuItem.skuId,skuItem);
            }
        }
        try {
            JSONArray dishArray = new JSONArray();
            Cuisine item = null;
            JSONArray propertiesArray;
            for (int i = 0, length = cuisines.size(); i < length; i++) {
                item = cuisines.get(i);
                JSONObject object = new JSONObject();
                object.put("boxNum", item.takeout.boxNum);//菜品打包盒数量
                object.put("boxPrice", item.takeout.boxPrice);//菜品打包盒价格
                object.put("categoryName", item.type);//分类名称
                // In the hidden-spec branch the same bound id is reused as the single spec's id
                // and lookup key, so the dish id and that spec id are identical.
                object.put("id", item.takeout.getBindID(resource));//菜品id
                object.put("imageUuid",item.imageName);
                // An empty image name writes an empty "image". Otherwise a new ImageManager is
                // created for each dish, and if create returns null the URL stays empty too.
                if(TextUtils.isEmpty(item.imageName)){
                    object.put("image","");
                }else {
                    ImageManager manager =  ImageManager.create(context);
                    String url = "";
                    if(manager != null){
                        url =  manager.getImageUrl(item.imageName);
                        Log.d("MMRTakeoutDataUtils","generateDishJson: 图片的地址 : " + url);
                    }else {
                        Log.d("MMRTakeoutDataUtils","generateDishJson: 图片的地址失败");
                    }
                    object.put("image",url);
                }

                // isSoldOut and sequence are always the string "0", and price is written as a
                // string. The box fields keep their model types.
                object.put("isSoldOut", "0");//菜品是否售罄
                object.put("name", item.name);//菜品名称
                object.put("price", String.valueOf(item.sellPrice));//菜品价格
                // cuisineProperty must itself be JSON array text. Anything else throws, which
                // aborts the whole build and returns "".
                if(!TextUtils.isEmpty(item.cuisineProperty)){
                    propertiesArray = new JSONArray(item.cuisineProperty);
                    object.put("properties",propertiesArray);
                }else {
                    object.put("properties",new JSONArray());
                }
                object.put("remark", item.memo);//菜品备注
                object.put("resource", resource);//菜品资源
                object.put("unitName", item.unit);//菜品单位
                object.put("sequence", "0");//菜品顺序


                ProductItem[] productItems = item.productItems;
                JSONArray skuArray = new JSONArray();
                // A dish with hidden specs and multi-unit disabled gets exactly one spec built
                // from the dish's own fields. Every other dish gets one spec per ProductItem, so
                // productItems must be non-null there, or the catch turns the whole result into
                // "".
                if (item.isSKUHidden && !item.isMultiUnitEnable) {
                    JSONObject skuObject = new JSONObject();//菜品规格对象

                    String skuId =  item.takeout.getBindID(resource);//得到sku服务的id
                    skuObject.put("barCode", item.productBarCode); //规格商品的条形码
                    skuObject.put("boxNum", item.takeout.boxNum); //规格打包盒数量
                    skuObject.put("boxPrice", item.takeout.boxPrice); //规格打包盒价格
                    skuObject.put("name",item.unit);//规格商品名称

                    skuObject.put("id",skuId);//规格商品的货号
                    SkuItem skuItem = skuItemHashMap.get(skuId);
                    if(skuItem != null){
                        skuObject.put("price", skuItem.price); //规格商品的售价
                    }else {
                        skuObject.put("price", item.sellPrice);//规格商品的售价
                    }

                    // Stock text other than "*" is parsed as a double, so "12" becomes 12.0. A
                    // missing match or "*" writes the string "*", so consumers see either a number
                    // or "*". A null or non-numeric stock throws and empties the whole result.
                    if(skuItem != null && !skuItem.stock.equals("*")){
                        skuObject.put("count", Double.parseDouble(skuItem.stock)); //规格商品的剩余数量
                    }else {
                        skuObject.put("count", "*"); //规格商品的剩余数量
                    }

                    skuArray.put(skuObject);

                } else {

                    for (ProductItem productItem : productItems) {

                        JSONObject skuObject = new JSONObject();
                        String skuId =  productItem.takeout.getBindID(resource);//得到sku服务的id
                        skuObject.put("barCode", productItem.itemBarCode); //规格商品的条形码
                        skuObject.put("boxNum", productItem.takeout.boxNum); //规格打包盒数量
                        skuObject.put("boxPrice", productItem.takeout.boxPrice); //规格打包盒价格

                        // Here each spec is named by the product item's display name, whereas the
                        // single-spec branch names its spec by the dish unit.
                        skuObject.put("name", productItem.getSkuValueDisplayName());//规格商品名称包括单位
                        skuObject.put("id", skuId);//规格商品的货号
                        SkuItem skuItem = skuItemHashMap.get(skuId);
                        if(skuItem != null){
                            skuObject.put("price", skuItem.price); //规格商品的售价
                        }else {
                            skuObject.put("price", productItem.itemPrice); //规格商品的售价
                        }
                        if(skuItem != null && !skuItem.stock.equals("*")){
                            skuObject.put("count", Double.parseDouble(skuItem.stock)); //规格商品的剩余数量
                        }else {
                            skuObject.put("count", "*"); //规格商品的剩余数量
                        }
                        skuArray.put(skuObject);
                    }
                }

                object.put("skus", skuArray);

                dishArray.put(object);
            }
            json = dishArray.toString();
        } catch (Exception e) {
            // ignore e
        }
        return json;
    }

}
