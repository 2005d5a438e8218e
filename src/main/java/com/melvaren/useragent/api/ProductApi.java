/*
 * Downloads the goods list from the base-data service and turns each entry belonging to the
 * requested book into a Product. The reply code is not checked: only non-empty data is parsed. A
 * list is returned in every case, empty when nothing could be read.
 */
package com.melvaren.useragent.api;

import android.text.TextUtils;

import com.melvaren.lib.common.net.BaseApi;
import com.melvaren.lib.common.net.HttpConnector;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductApi extends BaseApi {

    /**
     * 获取指定帐簿下的货品
     *
     * @param token  登录的token
     * @param bookId 帐簿Id
     * @return products 货品列表
     */
    public List<Product> fetchProducts(String token, String bookId) {

        HttpConnector cnctor = createConnector();
        cnctor.addParam("token", token);
        cnctor.addParam("bid", bookId);
        response = cnctor.request(ServerConfig.basedataUrl + "goods");
        String result = response.getData();
        // Created before parsing, so the method never returns null.
        List<Product> products = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject object = new JSONObject(result);
                JSONArray goods = object.getJSONArray("goods");
                for (int i = 0; i < goods.length(); i++) {
                    Product product = new Product();
                    JSONObject jsonObject = goods.getJSONObject(i);
                    String currBookId = jsonObject.optString("bookId");
                    // Entries whose bookId differs from the requested one are skipped. bookId must
                    // not be null when the reply has goods.
                    if (bookId.equals(currBookId)) {
                        // optDouble yields NaN for a missing key, so absent beginAmount, beginNum
                        // or goodsSellPrice arrive as NaN, while missing strings become empty.
                        product.setInventoryPrice(jsonObject.optDouble("beginAmount"));
                        product.setInventoryCount(jsonObject.optDouble("beginNum"));
                        product.productBarCode = jsonObject.optString("goodsBarCode");
                        product.categoryUUID = jsonObject.optString("goodsCategoryUuid");
                        product.memo = jsonObject.optString("goodsMemo");
                        product.productMerchantCode = jsonObject.optString("goodsMerchantCode");
                        product.name = jsonObject.optString("goodsName");
                        product.sellPrice = jsonObject.optDouble("goodsSellPrice");
                        product.type = jsonObject.optString("goodsType");
                        product.unit = jsonObject.optString("goodsUnit");
                        product.unitUUID = jsonObject.optString("goodsUnitUuid");
                        product.uuid = jsonObject.optString("goodsUuid");
                        products.add(product);
                    }
                }
            } catch (JSONException e) {
                // A parse error stops the loop but keeps products added before it, so the result
                // can be a partial list.
                e.printStackTrace();
            }
        }
        return products;
    }
}
