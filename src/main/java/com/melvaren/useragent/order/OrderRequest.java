/*
 * Wraps the order endpoints of a proxy server. Each public method builds a request from a token
 * and business id plus call-specific parameters, sends it to a path under ServerConfig.proxyUrl,
 * and compares the returned code with 10000. Query methods pass the response data to parseOrders,
 * which turns each JSON order into an OrderManifest holding both its raw fields and a Manifest
 * built for the local manifest model. Action methods only report whether the code matched. Every
 * call overwrites the inherited response field, so it holds the result of the latest request made
 * through this instance.
 */
package com.melvaren.useragent.order;

import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestBuilder;
import com.melvaren.lib.modcore.model.Fee;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestInfo;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.useragent.bean.takeout.OrderManifest;
import com.melvaren.useragent.api.ServerConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; newRequest and the response field it writes come from
 * BaseRequest.
 */
public class OrderRequest extends BaseRequest {
    // 解析订单信息
    private List<OrderManifest> parseOrders(String json) {
        // This list is returned even when parsing throws, so callers get every order finished
        // before the first failure. Empty or null json yields an empty list, never null.
        List<OrderManifest> orderManifests = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray orders = jsonObject.optJSONArray("orders");
                // A missing orders array leaves orders null, so the length call throws and the
                // catch below returns the still-empty list.
                for (int i = 0; i < orders.length(); i++) {
                    OrderManifest orderManifest = new OrderManifest();
                    Manifest manifest = new Manifest();
                    manifest.setType(1);
                    JSONObject order = orders.getJSONObject(i);
                    // 来源
                    orderManifest.resource = order.optInt("resource");
                    // Source 1 maps to thirdPartType 2 and source 2 to thirdPartType 3, each with
                    // its own daySeq prefix; for example, source 1 with a server daySeq of "15"
                    // ends up as "MT15". Any other source sets neither value.
                    if (orderManifest.resource == 1) {
                        manifest.thirdPartType = 2;
                        orderManifest.daySeq = "MT";
                    } else if (orderManifest.resource == 2) {
                        manifest.thirdPartType = 3;
                        orderManifest.daySeq = "EL";
                    }
                    // 下单时间
                    String ctime = order.optString("ctime");
                    // ctime is parsed both as int and as long, so it must be numeric and fit an
                    // int. A missing ctime is an empty string, and the NumberFormatException ends
                    // parsing of this order and all later ones.
                    manifest.setOperateTime(Integer.parseInt(ctime));
                    manifest.setDateInSecond(Long.parseLong(ctime));
                    // 期望送达时间
                    String deliveryTime = order.optString("deliveryTime");
                    // deliveryTime is optional: an empty value leaves the field at its default
                    // instead of throwing.
                    if (!TextUtils.isEmpty(deliveryTime)) {
                        orderManifest.deliveryTime = Long.parseLong(deliveryTime);
                    }
                    // 当日流水号
                    String daySeq = order.optString("daySeq");
                    // Appends to the source prefix set above, so this must run after the resource
                    // branch.
                    orderManifest.daySeq += daySeq;
                    // 第三方订单号
                    orderManifest.orderIdView = order.optString("orderIdView");
                    // The same values go into both objects: OrderManifest keeps the raw order, and
                    // Manifest carries it into the manifest model.
                    manifest.thirdPartOrderId = orderManifest.orderIdView;
                    // 收货人地址
                    orderManifest.recipientAddress = order.optString("recipientAddress");
                    manifest.consigneeAddress = orderManifest.recipientAddress;
                    // 收货人姓名
                    orderManifest.recipientName = order.optString("recipientName");
                    manifest.consigneeName = orderManifest.recipientName;
                    // 收货人电话
                    orderManifest.recipientPhone = order.optString("recipientPhone");
                    manifest.consigneePhone = orderManifest.recipientPhone;
                    // 是否第三方配送
                    orderManifest.isThirdShipping = "1".equalsIgnoreCase(order.optString("isThirdShipping").trim());
                    // 物流代码
                    String logisticsCode = order.optString("logisticsCode");
                    // Optional like deliveryTime. The payType, shippingFee, packageFee, total and
                    // originalPrice fields below are parsed with no empty check, so each must be
                    // present and numeric or the whole parse stops.
                    if (!TextUtils.isEmpty(logisticsCode)) {
                        orderManifest.logisticsCode = Integer.parseInt(logisticsCode);
                    }
                    // 订单ID
                    orderManifest.orderId = order.optString("orderId");
                    // 付款方式
                    orderManifest.payType = Integer.parseInt(order.optString("payType"));
                    // 门店地址
                    orderManifest.poiAddress = order.optString("poiAddress");
                    // 门店名称
                    orderManifest.poiName = order.optString("poiName");
                    // 门店电话
                    orderManifest.poiPhone = order.optString("poiPhone");
                    // 配送费
                    orderManifest.sendFee = Double.parseDouble(order.optString("shippingFee"));
                    // 餐盒费
                    orderManifest.boxFee = Double.parseDouble(order.optString("packageFee"));
                    // 状态
                    orderManifest.status = order.optString("status");
                    // 总价
                    orderManifest.total = Double.parseDouble(order.optString("total"));
                    // 原价
                    orderManifest.originalPrice = Double.parseDouble(order.optString("originalPrice"));
                    // 退款状态
                    orderManifest.refundStatus = order.optString("refundStatus");
                    // 退换货售后状态
                    orderManifest.backStatus = order.optString("backStatus");
                    // 退款缘由
                    JSONObject refundReasonObject = order.optJSONObject("refundReason");
                    // refundReason is a nested object. When it is absent, all four refund and
                    // complaint reason fields keep their defaults; backReason below follows the
                    // same rule.
                    if (refundReasonObject != null) {
                        orderManifest.refundReason = refundReasonObject.optString("refundReason");
                        orderManifest.refundDealReason = refundReasonObject.optString("refundDealReason");
                        orderManifest.complaintReason = refundReasonObject.optString("complaintReason");
                        orderManifest.complaintDealReason = refundReasonObject.optString("complaintDealReason");
                    }
                    // 退换货缘由
                    JSONObject backReasonObject = order.optJSONObject("backReason");
                    if (backReasonObject != null) {
                        orderManifest.backReason = backReasonObject.optString("backReason");
                        orderManifest.backDealReason = backReasonObject.optString("backDealReason");
                        orderManifest.backComplaintReason = backReasonObject.optString("backComplaintReason");
                        orderManifest.backComplaintDealReason = backReasonObject.optString("backComplaintDealReason");
                    }
                    // 退换货时间
                    String backTime = order.optString("backTime");
                    // backTime is read as text and parsed again with a second JSONObject. Any
                    // timestamp key missing inside it reads as 0 through optLong, while text that
                    // is not valid JSON throws and stops the parse.
                    if (!TextUtils.isEmpty(backTime)) {
                        JSONObject backTimeObject = new JSONObject(backTime);
                        // 申请退换货时间
                        orderManifest.backTime = backTimeObject.optLong("backTime");
                        // 同意退货时间
                        orderManifest.backAgreeTime = backTimeObject.optLong("agreeTime");
                        // 拒绝申请时间
                        orderManifest.backRejectTime = backTimeObject.optLong("rejectBackTime");
                        // 取消售后申请时间
                        orderManifest.backCancelTime = backTimeObject.optLong("cancelTime");
                        // 申诉时间
                        orderManifest.backComplaintTime = backTimeObject.optLong("complaintTime");
                        // 同意申诉时间
                        orderManifest.backAgreeComplaintTime = backTimeObject.optLong("agreeComplaintTime");
                        // 拒绝申诉时间
                        orderManifest.backRejectComplaintTime = backTimeObject.optLong("rejectComplaintTime");
                        // 取消申诉时间
                        orderManifest.backCancelComplaintTime = backTimeObject.optLong("cancelComplaintTime");
                    }
                    // 退款时间
                    String refundTime = order.optString("refundTime");
                    // Same two-step parse as backTime. Both objects use the keys agreeTime and
                    // cancelTime, but each is read into its own set of fields.
                    if (!TextUtils.isEmpty(refundTime)) {
                        JSONObject refundTimeObject = new JSONObject(refundTime);
                        // 申请退款时间
                        orderManifest.refundTime = refundTimeObject.optLong("refundTime");
                        // 同意退款时间
                        orderManifest.agreeTime = refundTimeObject.optLong("agreeTime");
                        // 拒绝申请时间
                        orderManifest.rejectRefundTime = refundTimeObject.optLong("rejectRefundTime");
                        // 取消售后申请时间
                        orderManifest.cancelTime = refundTimeObject.optLong("cancelTime");
                        // 申诉时间
                        orderManifest.complaintTime = refundTimeObject.optLong("complaintTime");
                        // 同意申诉时间
                        orderManifest.agreeComplaintTime = refundTimeObject.optLong("agreeComplaintTime");
                        // 拒绝申诉时间
                        orderManifest.rejectComplaintTime = refundTimeObject.optLong("rejectComplaintTime");
                        // 取消申诉时间
                        orderManifest.cancelComplaintTime = refundTimeObject.optLong("cancelComplaintTime");
                    }


                    // Maps skuId to skuName for this order. It is filled only when a new line is
                    // created and its skuId is non-empty.
                    orderManifest.skuUUidNameMap = new HashMap<>();
                    // 详情
                    JSONArray details = order.optJSONArray("detail");
                    // Holds transactions in the order their merge key first appears; a merged line
                    // adds to an existing entry rather than appending a new one.
                    List<Manifest.ManifestTransaction> AllTransaction = new ArrayList<>();
                    // SKU ID加特征值到商品明细的映射
                    Map<String, Manifest.ManifestTransaction> tempSKUList = new HashMap<>();
                    // A missing detail array throws here, so this order is never added and parsing
                    // of later orders stops.
                    for (int j = 0; j < details.length(); j++) {
                        JSONObject detailObject = details.getJSONObject(j);
                        // 折扣
                        double foodDiscount = Double.parseDouble(detailObject.optString("foodDiscount"));
                        // 食物id
                        String foodId = detailObject.optString("foodId");
                        // 食物名称
                        String foodName = detailObject.optString("foodName");
                        // 单价
                        String price = detailObject.optString("price");
                        // 数量
                        String quantity = detailObject.optString("quantity");
                        // SKUId
                        String skuId = detailObject.optString("skuId");
                        //SKU中文描述
                        String skuName = detailObject.optString("skuName");
                        // 单位
                        String unit = detailObject.optString("unit");
                        //特征值字符串
                        String foodProperty = detailObject.optString("foodProperty");

                        //获取商品数量
                        double productCount = Double.parseDouble(quantity);
                        //如果是详情中有相同的产品进行数量叠加 否则就新建产品明细
                        //当SKUID相同且特征值相同时候叠加
                        String key = skuId + foodProperty;
                        // Lines merge when skuId and foodProperty are identical. For example,
                        // skuId "12" with property "hot" gives key "12hot"; a first line of
                        // quantity 1 and a second of quantity 2 leave one transaction with count
                        // 3.
                        if (tempSKUList.containsKey(key)) {
                            Manifest.ManifestTransaction manifestTransaction = tempSKUList.get(key);
                            manifestTransaction.productCount += productCount;
                            // Recomputes the total from the first line's unit price. With price
                            // 5.0 and count 3 this gives 15.0; a later line's own price and
                            // discount are not used.
                            manifestTransaction.setProductRealPrice(manifestTransaction.productPrice * manifestTransaction.productCount);
                        } else {
                            Manifest.ManifestTransaction transaction = new Manifest.ManifestTransaction();
                            transaction.setProductUUID(foodId);
                            // The line total is price times quantity, for example 5.5 × 2 = 11.0.
                            // foodDiscount is stored separately and is not applied to this total.
                            transaction.setProductRealPrice(Double.parseDouble(price) * productCount);
                            transaction.setProductPrice(Double.parseDouble(price));
                            transaction.setProductCount(productCount);
                            transaction.setProductName(foodName);
                            transaction.setProductUnit(unit);
                            transaction.setProductDiscount(foodDiscount);
                            transaction.setProductSKUUUID(skuId);
                            // 规格名与单位不同时设置SKU（饿了么订单除外）
                            if (!unit.equals(skuName) && orderManifest.resource != 2) {
                                SKUValue skuValue = new SKUValue("", skuName);
                                transaction.setSkuValues(new SKUValue[]{skuValue});
                            }
                            //设置特征值
                            transaction.property = foodProperty;
                            // Registers the new line under its key so that later duplicates merge
                            // into this same object, which is already in AllTransaction.
                            tempSKUList.put(key, transaction);
                            AllTransaction.add(transaction);

                            if (!TextUtils.isEmpty(skuId)) {
                                orderManifest.skuUUidNameMap.put(skuId, skuName);
                            }
                        }
                    }
                    // Converts to an array only after all detail lines are merged, so the counts
                    // and totals in the manifest are final.
                    manifest.setManifestTransactions(AllTransaction.toArray(new Manifest.ManifestTransaction[0]));

                    //订单详情备注和发票
                    String manifestRemark = "";
                    String caution = order.optString("caution");
                    // The raw caution is stored before the newline prefix is added, so
                    // orderManifest.caution never starts with that prefix.
                    orderManifest.caution = caution;
                    if (!TextUtils.isEmpty(caution)) {
                        caution = "\n" + caution;
                    }
                    // 是否开发票
                    String hasInvoiced = order.optString("hasInvoiced");
                    String invoiceTitle = order.optString("invoiceTitle");
                    String invoiceDescription = "";
                    // Only the exact string "1" adds the invoice line. The invoice title is
                    // included even when it is empty.
                    if ("1".equals(hasInvoiced)) {
                        invoiceDescription = "\n发票：" + invoiceTitle + "\n";
                    }
                    // Builds the remark as source label, order number, then caution and invoice
                    // lines. For example, orderIdView "A1", caution "no ice" and invoice title "X"
                    // give the label followed by "A1\nno ice\n发票：X\n". With any other
                    // thirdPartType the remark is only the invoice text.
                    if (manifest.thirdPartType == 2) {
                        manifestRemark = "美团外卖 订单编号:" + orderManifest.orderIdView + caution;
                    } else if (manifest.thirdPartType == 3) {
                        manifestRemark = "饿了么外卖 订单编号:" + orderManifest.orderIdView + caution;
                    }
                    manifestRemark += invoiceDescription;
                    manifest.setManifestRemark(manifestRemark);

                    // 设置订单折扣
                    manifest.setDiscount(1);
                    // 用于存储daySeq
                    manifest.setPlateNumber(orderManifest.daySeq);

                    // 餐盒费和配送费
                    List<Fee> fees = new ArrayList<>();
                    // Only non-zero fees are listed. For example, boxFee 2.0 with sendFee 0 yields
                    // a single 餐盒费 entry, and both at zero yield an empty array.
                    if (orderManifest.boxFee != 0) {
                        Fee fee = new Fee();
                        fee.accountName = "餐盒费";
                        fee.amount = orderManifest.boxFee;
                        fees.add(fee);
                    }
                    if (orderManifest.sendFee != 0) {
                        Fee fee = new Fee();
                        fee.accountName = "配送费";
                        fee.amount = orderManifest.sendFee;
                        fees.add(fee);
                    }
                    manifest.fees = fees.toArray(new Fee[0]);

                    // The manifest is marked as paid for every pay type. payType 1 selects the
                    // cash-on-delivery label, and any other value selects the online label.
                    manifest.hasManifestPayed = true;
                    if (orderManifest.payType == 1) {
                        manifest.manifestPayMethod = "货到付款";
                    } else {
                        manifest.manifestPayMethod = "在线支付";
                    }
                    // The order is added only after every field has parsed, so a failure part-way
                    // through leaves it out of the returned list.
                    orderManifest.manifest = manifest;
                    orderManifests.add(orderManifest);
                }
            } catch (Exception e) {
                // Logs only the exception message; the orders parsed before the failure are still
                // returned below.
                Log.d("OrderRequest", "parseToOrderManifest: " + e.getMessage());
            }
        }
        return orderManifests;
    }

    /**
     * 根据业务ID拉取已完成订单
     * @param token 令牌
     * @param bid   业务ID
     */
    public List<OrderManifest> pullCompleteOrders(String token, String bid) {
        // Sends only the token and business id. The parsed data is returned only when the response
        // code equals 10000.
        String url = ServerConfig.proxyUrl + "order/pullComplete";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        response = builder.request(url);
        // Null means a non-matching response code, while an empty list means the code matched but
        // nothing parsed. Callers can tell these apart.
        if (10000 == response.getCode()) {
            return parseOrders(response.getData());
        }
        return null;
    }

    /**
     * 根据条件查询记录
     * @param token         令牌
     * @param bid           业务ID
     * @param orderStatus   订单状态
     * @param limit         条数
     * @param offset        偏移量
     */
    public List<OrderManifest> queryOrders(String token, String bid, int orderStatus, int limit, int offset) {
        // Status, limit and offset go to the server unchanged as paging and filter parameters;
        // they are not validated here.
        String url = ServerConfig.proxyUrl + "order/query";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("limit", limit);
        builder.addParam("offset", offset);
        builder.addParam("status", orderStatus);
        response = builder.request(url);
        if (10000 == response.getCode()) {
            return parseOrders(response.getData());
        }
        return null;
    }

    /**
     * 根据订单ID查询记录
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源  1:美团 2：饿了么
     * @param orderIds      订单ID集合
     * @return 订单信息
     */
    public List<OrderManifest> queryOrdersByIds(String token, String bid, int resource, List<String> orderIds) {
        String url = ServerConfig.proxyUrl + "order/queryOrderByIds";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        // The ids are sent as one JSON array string, for example ["a","b"], rather than as
        // repeated parameters.
        JSONArray jsonArray = new JSONArray(orderIds);
        builder.addParam("orderIds", jsonArray.toString());
        response = builder.request(url);
        if (10000 == response.getCode()) {
            return parseOrders(response.getData());
        }
        return null;
    }

    /**
     * 同意退款
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     */
    public boolean agreeRefund(String token, String bid, int resource, String orderId) {
        // Like the other action methods, this returns only whether the code equals 10000 and
        // discards the response data.
        String url = ServerConfig.proxyUrl + "order/agreeRefund";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        response = builder.request(url);
        return 10000 == response.getCode();
    }

    /**
     * 拒绝退款
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     * @param reason        原因
     */
    public boolean rejectRefund(String token, String bid, int resource, String orderId, String reason) {
        // The reason text is sent as given, with no check for empty text.
        String url = ServerConfig.proxyUrl + "order/rejectRefund";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        builder.addParam("reason", reason);
        response = builder.request(url);
        return 10000 == response.getCode();
    }

    /**
     * 拉取退单
     * @param token         令牌
     * @param bid           业务ID
     * @return 退单信息
     */
    public List<ManifestInfo> pullBackOrders(String token, String bid) {
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        // Back orders are read as plain ManifestInfo objects with only an order id and type,
        // rather than going through parseOrders.
        response = builder.request(ServerConfig.proxyUrl + "order/pullBack");
        if (10000 == response.getCode()) {
            String json = response.getData();
            if (!TextUtils.isEmpty(json)) {
                // 解析中途出错时返回已解析的部分
                List<ManifestInfo> manifestInfos = null;
                try {
                    JSONObject object = new JSONObject(json);
                    JSONArray orders = object.optJSONArray("orders");
                    // The list is created only after the outer object parses. Malformed json
                    // therefore returns null rather than an empty list.
                    manifestInfos = new ArrayList<>();
                    // A missing orders array ends the loop at once, giving an empty list.
                    for (int i = 0; orders != null && i < orders.length(); i++) {
                        ManifestInfo manifestInfo = new ManifestInfo();
                        JSONObject jsonObject = orders.getJSONObject(i);
                        int resource = jsonObject.optInt("resource");
                        manifestInfo.thirdPartOrderId = jsonObject.optString("orderId");
                        // Shifts the source by one to match the thirdPartType mapping in
                        // parseOrders: source 1 becomes 2 and source 2 becomes 3.
                        manifestInfo.thirdPartType = resource + 1;
                        manifestInfos.add(manifestInfo);
                    }
                    return manifestInfos;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only after a JSONException inside the loop, returning the entries added
                // before it.
                return manifestInfos;
            }
        }
        // Reached when the code does not match or the data is empty.
        return null;
    }


    /**
     * 同意接单
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     */
    public boolean confirmOrder(String token, String bid, int resource, String orderId) {
        String url = ServerConfig.proxyUrl + "order/confirm";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        response = builder.request(url);
        return 10000 == response.getCode();
    }

    /**
     * 取消订单
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     * @param reason        原因
     */
    public boolean cancelOrder(String token, String bid, int resource, String orderId, String reason) {
        String url = ServerConfig.proxyUrl + "order/cancel";
        // The reasonCode is picked by substring: reason text containing either courier phrase
        // sends 2004, and any other text sends 2007. reason must be non-null, since contains is
        // called on it before any request is made.
        String reasonCode = reason.contains("配送员取餐慢") || reason.contains("配送员丢餐") ? String.valueOf(2004) : String.valueOf(2007);
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        builder.addParam("reason", reason);
        builder.addParam("reasonCode", reasonCode);
        response = builder.request(url);
        return 10000 == response.getCode();
    }

    /**
     * 获取订单数
     * @param token         令牌
     * @param bid           业务ID(餐厅ID)
     * @return 订单数
     */
    public int getOrderCount(String token, String bid) {
        // Returns the count from the response data. A failed request, a non-matching code, missing
        // data or a missing count key all give 0, so 0 does not separate no orders from a failure.
        try {
            RequestBuilder builder = newRequest();
            builder.addParam("token", token);
            builder.addParam("bid", bid);
            response = builder.request(ServerConfig.proxyUrl + "order/count");
            if (10000 == response.getCode()) {
                String json = response.getData();
                JSONObject jsonObject = new JSONObject(json);
                // getInt throws when the key is absent or not numeric, and the catch below turns
                // that into 0.
                return jsonObject.getInt("count");
            }
        } catch (Exception e) {
            return 0;
        }
        return 0;
    }


    /**
     * 开始配送
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     * @param type          配送方式
     */
    public boolean startDelivering(String token, String bid, int resource, String orderId, String type) {
        // Shares its body with finishDelivering and cancelDelivering; only the path differs. The
        // type string is passed through without checks.
        String url = ServerConfig.proxyUrl + "order/delivering";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        builder.addParam("type", type);
        response = builder.request(url);
        return 10000 == response.getCode();
    }

    /**
     * 订单完成配送
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     * @param type          配送方式
     */
    public boolean finishDelivering(String token, String bid, int resource, String orderId, String type) {
        // Same parameters as startDelivering, sent to the finish path.
        String url = ServerConfig.proxyUrl + "order/deliveringFinish";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        builder.addParam("type", type);
        response = builder.request(url);
        return 10000 == response.getCode();
    }

    /**
     * 取消订单配送
     * @param token         令牌
     * @param bid           业务ID
     * @param resource      订单来源
     * @param orderId       订单ID
     * @param type          配送方式
     */
    public boolean cancelDelivering(String token, String bid, int resource, String orderId, String type) {
        // Same parameters as startDelivering, sent to the cancel path.
        String url = ServerConfig.proxyUrl + "order/deliveringCancel";
        RequestBuilder builder = newRequest();
        builder.addParam("token", token);
        builder.addParam("bid", bid);
        builder.addParam("resource", resource);
        builder.addParam("orderId", orderId);
        builder.addParam("type", type);
        response = builder.request(url);
        return 10000 == response.getCode();
    }
}
