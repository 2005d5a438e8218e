/*
 * Posts table and manifest operations to a server base URL that the caller supplies: changing,
 * releasing and locking a table, and pre-inserting a manifest. Each public method builds its
 * parameters from createParams(), always adds the book id as bid, posts to a path under posUrl and
 * stores the reply in the inherited response field, replacing any earlier reply. All four methods
 * return an empty string on success and the server message on failure. preInsertManifest first
 * turns its transaction arrays into fastjson arrays through transactionsToJson and then nests them
 * in the manifest object.
 */
package com.melvaren.useragent.api;

import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.http.BaseRequest;
import com.melvaren.lib.common.http.RequestParams;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;

import java.util.Collections;

public class ManifestRequest extends BaseRequest {

    /**
     * Builds one fastjson object per transaction in array order, so the result has as many entries
     * as the input, and an empty array gives an empty JSONArray. If a JSONException occurs while
     * filling any object, the whole conversion is dropped and null is returned instead of a
     * partial array. preInsertManifest treats that null as a failure. warehouseID is read as a
     * field, while every other value comes from a getter.
     */
    private JSONArray transactionsToJson(Manifest.ManifestTransaction[] transactions) {
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        try {
            for (Manifest.ManifestTransaction mTran : transactions) {
                jsonObject = new JSONObject();

                jsonObject.put("productCategory", mTran.getProductCategory());
                jsonObject.put("productName", mTran.getProductName());
                jsonObject.put("productUnit", mTran.getProductUnit());
                jsonObject.put("productImageName", mTran.getProductImageName());
                jsonObject.put("warehouseID", mTran.warehouseID);
                jsonObject.put("productUnitUUID", mTran.getProductUnitUUID());
                jsonObject.put("productUUID", mTran.getProductUUID());
                jsonObject.put("productCategoryUUID", mTran.getProductCategoryUUID());
                jsonObject.put("productCount", mTran.getProductCount());
                jsonObject.put("productDiscount", mTran.getProductDiscount());
                jsonObject.put("productPrice", mTran.getProductPrice());
                jsonObject.put("unitDigits", mTran.getUnitDigits());
                jsonObject.put("operatorID", mTran.getOperatorID());

                // skuUUID
                JSONArray skuUUIDArray = new JSONArray();
                // Collections.addAll adds each SKU UUID as its own element, in the order
                // getSkuUUIDs returns them. The SKU values below are stored the same way under
                // skuValues.
                Collections.addAll(skuUUIDArray, mTran.getSkuUUIDs());
                jsonObject.put("skuUUIDs", skuUUIDArray);

                // skuValue
                JSONArray skuValueArray = new JSONArray();
                Collections.addAll(skuValueArray, mTran.getSkuValues());
                jsonObject.put("skuValues", skuValueArray);

                jsonArray.add(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return jsonArray;
    }

    /**
     * 更换关联桌台。
     * @param posUrl 服务端URL
     * @param bookId 账本id
     * @param oldTableId 旧的桌台id
     * @param newTableId 新的桌台id
     * @param manifestId 单据id
     * @return 成功返回空字符串，否则返回错误信息
     */
    public String changeTable(String posUrl, String bookId, long oldTableId, long newTableId, String manifestId) {

        RequestParams params = createParams();
        params.put("bid", bookId);
        // The new table id goes under tableID and the old one under oldTableID, so swapping the
        // two arguments moves the manifest in the opposite direction.
        params.put("tableID", newTableId);
        params.put("oldTableID", oldTableId);
        params.put("manifestID", manifestId);

        response = params.post(posUrl + "/book/table/change");

        // Only the exact status string success counts, and the literal-first equals also copes
        // with a null status. Any other status returns the server message, which callers must tell
        // apart from the empty success value.
        if ("success".equals(response.getStatus())) {
            return "";
        }
        return response.getMessage();
    }

    /**
     * 释放桌台。
     * @param posUrl 服务端URL
     * @param bookId 账本ID
     * @param tableId 桌台ID
     * @param thirdPartyOrderNo 第三方单据编号
     * @return 成功返回空字符串，否则返回错误信息
     */
    public String releaseTable(String posUrl, String bookId, long tableId, @Nullable String thirdPartyOrderNo) {
        RequestParams params = createParams();
        params.put("bid", bookId);
        params.put("tableID", tableId);
        // thirdPartOrderID is sent only when StringUtils.isNotEmpty accepts the order number, so a
        // null or empty value leaves the key out instead of sending a blank.
        if (StringUtils.isNotEmpty(thirdPartyOrderNo)) {
            params.put("thirdPartOrderID", thirdPartyOrderNo);
        }

        response = params.post(posUrl + "/book/table/release");

        if ("success".equals(response.getStatus())) {
            return "";
        }
        return response.getMessage();
    }

    /**
     * 锁定桌台
     * @param posUrl 服务端URL
     * @param bookId 账本ID
     * @param tableUsage 桌台使用情况描述对象
     * @return 成功返回空字符串，否则返回错误信息
     */
    public String lockTable(String posUrl, String bookId, TableUsage tableUsage) {
        RequestParams params = createParams();
        params.put("bid", bookId);
        // Every table detail comes from the TableUsage fields, and numOfCustomer is sent under the
        // short key num.
        params.put("tableID", tableUsage.tableID);
        params.put("orderID", tableUsage.orderID);
        params.put("operatorID", tableUsage.operatorID);
        params.put("num", tableUsage.numOfCustomer);

        response = params.post(posUrl + "/book/table/lock");

        if ("success".equals(response.getStatus())) {
            return "";
        }
        return response.getMessage();
    }

    /**
     * 预插入单据
     * @param posUrl 服务端URL
     * @param bookId 账本ID
     * @param transactions 当前交易明细
     * @param oldTransactions 原有交易明细
     * @param manifestType 单据类型
     * @param manifestTime 单据时间
     * @param manifestNum 单据编号
     * @param discount 折扣
     * @param remark 备注
     * @param manifestEraseZero 抹零金额
     * @param partyUUID 对应往来单位UUID
     * @param payAccountUUID 对应账户UUID
     * @param tableID 对应桌台ID
     * @param tableName 桌台名称
     * @return 成功返回空字符串，否则返回错误信息
     */
    public String preInsertManifest(String posUrl,
                                            String bookId,
                                            Manifest.ManifestTransaction[] transactions,
                                            Manifest.ManifestTransaction[] oldTransactions,
                                            int manifestType,
                                            int manifestTime,
                                            String manifestNum,
                                            double discount,
                                            String remark,
                                            double manifestEraseZero,
                                            String partyUUID,
                                            String payAccountUUID,
                                            long tableID,
                                            String tableName) {
        RequestParams params = createParams();
        params.put("bid", bookId);

        JSONObject manifestJSON = new JSONObject();
        JSONArray currentTrans;
        JSONArray oldTransJSON = new JSONArray();
        try {
            // The current transactions are always converted, but the old ones only when present.
            // For null or empty input, oldTransJSON stays the empty array created above, so
            // oldTransactions is still sent as [].
            currentTrans = transactionsToJson(transactions);
            if (oldTransactions != null && oldTransactions.length > 0) {
                oldTransJSON = transactionsToJson(oldTransactions);
            }
            // A null from either conversion is turned into a JSONException, so the catch below
            // handles it the same way as a real JSON error.
            if (currentTrans == null || oldTransJSON == null) {
                throw new JSONException("transfer transaction fail");
            }

            manifestJSON.put("trans", currentTrans);
            manifestJSON.put("manifestType", manifestType);
            manifestJSON.put("manifestTime", manifestTime);
            // The manifestNum argument is sent under the key manifestID.
            manifestJSON.put("manifestID", manifestNum);
            manifestJSON.put("discount", discount);
            manifestJSON.put("remark", remark);
            manifestJSON.put("eraseAmount", manifestEraseZero);
            manifestJSON.put("partyUUID", partyUUID);
            manifestJSON.put("payAccountUUID", payAccountUUID);
        } catch (JSONException e) {
            // On failure the exception's toString is returned and no request is sent, so response
            // keeps whatever an earlier call stored.
            return e.toString();
        }
        // The manifest object travels as one parameter, while tableID, tableName and the old
        // transactions sit beside it at the top level of the request.
        params.put("manifest", manifestJSON);
        params.put("tableID", tableID);
        params.put("tableName", tableName);
        params.put("oldTransactions", oldTransJSON);

        response = params.post(posUrl + "/book/manifest/preinsert");

        if ("success".equals(response.getStatus())) {
            return "";
        }

        return response.getMessage();
    }
}
