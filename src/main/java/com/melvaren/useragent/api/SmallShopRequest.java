/*
 * Wraps the shop server calls: merchant sign-up, address lookup, QR code, shop sync, shelf
 * changes, product summaries, and order pull, delivery, completion and cancellation. Each call
 * builds a request with newBuilder, runs it synchronously against ServerConfig.shopUrl or
 * ServerConfig.waimaiUrl, and keeps the reply in the response field from BaseRequest. Replies come
 * back in three forms: a SmallShopResult, a parsed list, or an error string where "" means
 * success. Success is mostly the status "success"; pullOrders checks the code 10000 instead. Lists
 * are parsed with org.json, except in pullOrders, which maps orders through fastjson.
 */
package com.melvaren.useragent.api;

import android.text.TextUtils;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.useragent.bean.AddressBean;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;
import com.melvaren.useragent.bean.smallshop.SmallShopOrder;
import com.melvaren.useragent.bean.smallshop.SmallShopProductItem;
import com.melvaren.useragent.result.SmallShopResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmallShopRequest extends BaseRequest {

    /**
     * 入驻小店
     */
    public SmallShopResult regMerchant(OpenSmallShopParamBean paramBean, String bookId, String adminId, String token) {
        // Every field of paramBean is sent as given, with no checks here.
        RequestBuilder builder = newBuilder();
        // 店铺名称
        builder.addParam("name", paramBean.shopName);
        // 营业开始时间
        builder.addParam("openTime", paramBean.openTime);
        // 营业结束时间
        builder.addParam("closedTime", paramBean.closedTime);
        // 省份id
        builder.addParam("provinceId", paramBean.provinceId);
        // 省名称
        builder.addParam("province", paramBean.province);
        // 城市id
        builder.addParam("cityId", paramBean.cityId);
        // 城市名称
        builder.addParam("city", paramBean.city);
        // 区域id
        builder.addParam("districtId", paramBean.districtId);
        // 区域名称
        builder.addParam("district", paramBean.district);
        // 街道id
        builder.addParam("streetId", paramBean.streetId);
        // 街道名称
        builder.addParam("street", paramBean.street);
        // 具体地址
        builder.addParam("detail", paramBean.detailAddress);
        // 负责人
        builder.addParam("manager", paramBean.manager);
        // 联系方式
        builder.addParam("tel", paramBean.phone);

        // Book, admin and token are sent after the shop details.
        builder.addParam("bookId", bookId);
        builder.addParam("adminId", adminId);
        builder.addParam("token", token);

        response = builder.execute(ServerConfig.shopUrl +"admin/regMerchant");

        SmallShopResult result = new SmallShopResult();

        // A null reply returns the result at its defaults. On failure only the message is copied.
        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Marks an order as shipped with a carrier name and tracking number.
     */
    public SmallShopResult deliverOrder(String token, String orderId, String deliveryCompany, String deliveryNo) {
        RequestBuilder builder = newBuilder();
        builder.addParam("token", token);
        builder.addParam("orderId", orderId);
        builder.addParam("deliveryCompany", deliveryCompany);
        builder.addParam("deliveryNo", deliveryNo);
        response = builder.execute(ServerConfig.shopUrl + "order/deliveryOrder");

        SmallShopResult result = new SmallShopResult();
        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    public List<AddressBean> getAddressList(String parentId, String token) {
        RequestBuilder builder = newBuilder();

        builder.addParam("parentId", parentId);
        builder.addParam("token", token);

        // Returns the child regions of parentId, such as the cities of a province.
        response = builder.execute(ServerConfig.shopUrl + "address/getAddressList");

        List<AddressBean> addressList = new ArrayList<>();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                String addressStr = response.getData();
                try {
                    // The data is a JSON array of objects, and missing id or name fields become
                    // "". A parse error stops the loop and returns the entries read so far. A
                    // failed or null reply returns an empty list.
                    JSONArray jsonArray = new JSONArray(addressStr);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        String id = object.optString("id", "");
                        String name = object.optString("name", "");

                        AddressBean bean = new AddressBean(id, name);
                        addressList.add(bean);
                    }
                } catch (JSONException e) {
                    // ignore...
                }
            }
        }

        return addressList;
    }

    public SmallShopResult getQrCode(String adminId, String bookId, String token) {
        RequestBuilder builder = newBuilder();

        builder.addParam("adminId", adminId);
        builder.addParam("bookId", bookId);
        builder.addParam("token", token);
        // appType carries the version code from ServerConfig.getVersionCode().
        builder.addParam("appType", ServerConfig.getVersionCode());

        response = builder.execute(ServerConfig.shopUrl + "admin/getQrCode");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
                String data = response.getData();
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    result.qrCode = jsonObject.optString("qrCode", "");
                    result.name = jsonObject.optString("name", "");
                } catch (JSONException e) {
                    // A successful status with unparsable data is turned into a failure with a
                    // local message.
                    result.success = false;
                    result.message = "数据解析错误";
                }
            } else {
                result.success = false;
                // Unlike most methods here, a failure also copies the server's code.
                result.code = response.getCode();
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * Returns "" on success and an error message otherwise.
     */
    public String completeOrder(String token, String orderId) {
        String error = "";

        // If the token or the order id is empty, no request is made and a local message is
        // returned instead.
        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(orderId)) {
            RequestBuilder builder = newBuilder();
            builder.addParam("token", token);
            builder.addParam("orderId", orderId);

            response = builder.execute(ServerConfig.shopUrl + "order/completeOrder");
            if (!"success".equals(response.getStatus())) {
                error = response.getMessage();
            }
        } else {
            error = "参数有误";
        }

        return error;
    }

    /**
     * 同步小店基本信息
     */
    public SmallShopResult syncShop(String bookId, String userId, String token) {
        RequestBuilder builder = newBuilder();

        builder.addParam("bookId", bookId);
        builder.addParam("userId", userId);
        builder.addParam("token", token);
        builder.addParam("appType", ServerConfig.getVersionCode());

        // Unlike the shopUrl calls, shop sync goes to waimaiUrl.
        response = builder.execute(ServerConfig.waimaiUrl + "shop/sync");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }
        return result;
    }

    public List<SmallShopOrder> pullOrders(String bookId, String token) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bookId", bookId);
        builder.addParam("token", token);
        builder.addParam("appType", ServerConfig.getVersionCode());

        response = builder.execute(ServerConfig.shopUrl + "order/pullOrder");

        // Stays null when the code is not 10000 or the data is empty, so callers must tell null
        // apart from an empty list.
        List<SmallShopOrder> orders = null;

        if (response.getCode() == 10000) {
            String data = response.getData();
            if (!TextUtils.isEmpty(data)) {
                // The data must be a JSON array whose items fastjson can bind to SmallShopOrder.
                orders = com.alibaba.fastjson.JSONArray.parseArray(data, SmallShopOrder.class);
            }
        }

        return orders;
    }

    public SmallShopResult putOnShelf(String bookId, String token, String skuList) {
        RequestBuilder builder = newBuilder();

        builder.addParam("bookId", bookId);
        builder.addParam("token", token);
        builder.addParam("skuList", skuList);
        builder.addParam("appType", ServerConfig.getVersionCode());

        // skuList is passed through as one string.
        response = builder.execute(ServerConfig.waimaiUrl + "shop/putOn");

        SmallShopResult result = new SmallShopResult();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                result.success = true;
                // On success the raw data string is handed back to the caller unparsed.
                result.data = response.getData();
            } else {
                result.success = false;
                result.message = response.getMessage();
            }
        }

        return result;
    }

    /**
     * bindId is sent under the param name goodsId.
     */
    public ArrayList<SmallShopProductItem> getProductSummary(String bookId, String token, String bindId) {
        RequestBuilder builder = newBuilder();
        builder.addParam("bookId", bookId);
        builder.addParam("token", token);
        builder.addParam("goodsId", bindId);

        response = builder.execute(ServerConfig.waimaiUrl + "shop/summary");

        // A failed or null reply returns an empty list. A missing "summary" array also returns an
        // empty list.
        ArrayList<SmallShopProductItem> result = new ArrayList<>();

        if (response != null) {
            String successCode = "success";
            if (successCode.equals(response.getStatus())) {
                String data = response.getData();
                try {
                    JSONObject obj = new JSONObject(data);
                    JSONArray jsonArray = obj.optJSONArray("summary");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            SmallShopProductItem productItem = new SmallShopProductItem();
                            productItem.itemId = object.optLong("bindId", 0);
                            productItem.inventory = object.optInt("inventory", 0);
                            productItem.onShelf = object.optInt("onShelf", 0);
                            // Prices arrive in hundredths and are divided by 100, so 1250 becomes
                            // 12.5. Missing fields become 0.
                            productItem.price = object.optDouble("price", 0) / 100d;
                            productItem.salePrice = object.optDouble("salePrice", 0) / 100d;
                            result.add(productItem);
                        }
                    }
                } catch (JSONException e) {
                    // Malformed data returns null rather than a partial list.
                    result = null;
                }
            }
        }

        return result;
    }

    /**
     * 取消订单
     */
    public String cancelOrder(String token, String orderId, String reason) {
        // Follows the same contract as completeOrder: "" on success, otherwise the server's
        // message, or a local message when the token or orderId is empty.
        String error = "";

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(orderId)) {
            RequestBuilder builder = newBuilder();
            builder.addParam("token", token);
            builder.addParam("orderId", orderId);
            // The reason is sent as given, even when it is empty.
            builder.addParam("reason", reason);

            response = builder.execute(ServerConfig.shopUrl + "order/cancelOrder");
            if (!"success".equals(response.getStatus())) {
                error = response.getMessage();
            }
        } else {
            error = "参数有误";
        }

        return error;
    }
}
