/*
 * Handles the decoded requests LocalWebServer passes in, one handler per table or order URI, each
 * acting on the current user's data through TableOperator or ReceiptPrinter. Results follow a
 * fixed contract: a String is an error message and a JSONObject means success. After a successful
 * change the handlers notify ProviderContract, and changeTable and preinsertManifest also
 * broadcast action.printManifest for MMRWebService's receiver to print a ticket.
 */
package com.melvaren.lib.webserver;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.TableUsage;
import com.melvaren.lib.modservice.manifest.ReceiptPrinter;
import com.melvaren.lib.modservice.manifest.TableOperator;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

class TableApiRouter {

    /**
     * This Context serves the user lookup, the provider notifications and the local broadcasts.
     */
    private Context context;

    TableApiRouter(@NonNull Context context) {
        this.context = context;
    }

    @NonNull
    Object dispatch(String uri, JSONObject data) {
        // The bid check runs before routing, so a request for another book is rejected whatever
        // its URI.
        final String localBid = data.getString("bid");
        if (!isBoundShop(localBid)) {
            return "收银机与店铺数据不匹配";
        }

        if ("/book/table/lock".equals(uri)) {
            return lockTable(data);
        } else if ("/book/table/change".equals(uri)) {
            return changeTable(data);
        } else if ("/book/table/release".equals(uri)) {
            return releaseTable(data);
        } else if ("/book/manifest/preinsert".equals(uri)) {
            return preinsertManifest(data);
        }

        // An unknown URI gets an empty JSONObject, which the server reports as success with code
        // 10000.
        return new JSONObject();
    }

    private boolean isBoundShop(String localBid) {
        ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
        // Only a SyncUserAgent supplies a current book id; any other user type makes every request
        // fail this check.
        if (userAgent instanceof SyncUserAgent) {
            final String bid = ((SyncUserAgent) userAgent).getCurrentBookId();
            return localBid.equals(bid);
        }

        return false;
    }

    /**
     * 锁定餐桌
     */
    private Object lockTable(JSONObject data) {
        TableUsage tableUsage = new TableUsage();

        // getLongValue gives 0 for a missing field, so an absent tableID is rejected the same way
        // as a non-positive one.
        long tableID = data.getLongValue("tableID");
        if (tableID <= 0) {
            return "请提供餐桌ID";
        }
        tableUsage.tableID = tableID;

        String orderID = data.getString("orderID");
        // A missing orderID is stored as an empty string rather than null.
        orderID = orderID == null ? "" : orderID;
        tableUsage.orderID = orderID;

        tableUsage.operatorID = data.getIntValue("operatorID");

        int diningNum = data.getIntValue("num");
        tableUsage.numOfCustomer = diningNum;

        //这里记录下单时间
        tableUsage.diningBeginTime = (int) (System.currentTimeMillis() / 1000);

        ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
        TableOperator tableOperator = new TableOperator(userAgent);
        // openTable signals success with a null or empty message; any text is returned as the
        // error and the data-changed notification is skipped.
        String result = tableOperator.openTable(tableUsage);

        // open failed
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        //open success
        ProviderContract.notifyDataChanged(context);

        return new JSONObject();
    }

    /**
     * 修改餐桌
     */
    private Object changeTable(JSONObject data) {
        // The source table is read from tableID and the destination from oldTableID; a missing or
        // non-positive value for either is rejected, while manifestID may be null.
        long fromTableID = data.getLongValue("tableID");
        long toTableID = data.getLongValue("oldTableID");
        String manifestUUID = data.getString("manifestID");
        if (fromTableID <= 0 || toTableID <= 0) {
            return "请提供餐桌ID";
        }

        ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
        TableOperator tableOperator = new TableOperator(userAgent);
        Intent pendingIntent = tableOperator.buildSwapIntent(fromTableID, toTableID, manifestUUID);
        // buildSwapIntent reports failure through its extra.desc text, and an empty value means
        // the swap went through.
        String result = pendingIntent.getStringExtra("extra.desc");

        // change failed
        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        ProviderContract.notifyDataChanged(context);
        // After a successful swap the same Intent, with whatever extras buildSwapIntent set, is
        // re-sent as action.printManifest so that MMRWebService prints a ticket for the moved
        // order.
        pendingIntent.setAction("action.printManifest");
        LocalBroadcastManager.getInstance(context).sendBroadcast(pendingIntent);
        return new JSONObject();
    }

    /**
     * 关闭餐桌
     */
    private Object releaseTable(JSONObject data) {
        long tableID = data.getLongValue("tableID");
        if (tableID <= 0) {
            return "请提供餐桌ID";
        }

        // The order id comes from thirdPartOrderID and is null when absent; it is passed through
        // unchanged.
        String orderID = data.getString("thirdPartOrderID");

        ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
        TableOperator tableOperator = new TableOperator(userAgent);
        String result = tableOperator.releaseTable(tableID, orderID);

        // release failed
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        //release success
        ProviderContract.notifyDataChanged(context);

        return new JSONObject();
    }

    /**
     * 下单
     */
    private Object preinsertManifest(JSONObject data) {
        long tableID = data.getLongValue("tableID");
        String tableName = data.getString("tableName");
        JSONObject manifestObject = data.getJSONObject("manifest");
        JSONArray oldTransArray = data.getJSONArray("oldTransactions");

        int manifestType = manifestObject.getIntValue("manifestType");
        ServiceAgent userAgent = UserManager.getInstance(context).getCurrentUser();
        // The manifest type from the payload is handed to ReceiptPrinter, and each setter below
        // copies one field of the manifest object; missing numbers default to 0 and missing
        // strings to null.
        ReceiptPrinter manifestBuilder = new ReceiptPrinter(userAgent, manifestType);

        manifestBuilder.setLinkedManifestId(tableID);

        double manifestDiscount = manifestObject.getDoubleValue("discount");
        manifestBuilder.applyDiscount(manifestDiscount);

        double manifestEraseAmount = manifestObject.getDoubleValue("eraseAmount");
        manifestBuilder.setEraseAmount(manifestEraseAmount);

        String manifestUUID = manifestObject.getString("manifestID");
        manifestBuilder.setManifestUuid(manifestUUID);

        long manifestTime = manifestObject.getLongValue("manifestTime");
        manifestBuilder.setDate(manifestTime);

        String partyUUID = manifestObject.getString("partyUUID");
        manifestBuilder.setPartnerUuid(partyUUID);

        String payAccountUUID = manifestObject.getString("payAccountUUID");
        manifestBuilder.setPayAccountUuid(payAccountUUID);

        String remark = manifestObject.getString("remark");
        manifestBuilder.setRemark(remark);

        JSONArray newTransArray = manifestObject.getJSONArray("trans");
        List<Manifest.ManifestTransaction> newTransactions = convertTransactions(newTransArray);
        // Only the new transactions from manifest.trans go into the order, and oldTransactions are
        // used only for the ticket.
        manifestBuilder.addTransactionsWithMode(newTransactions, true);

        Object built = manifestBuilder.submitLinked();
        // submitLinked returns an Object; anything other than a Manifest, including null, counts
        // as a failed order.
        Manifest manifest = built instanceof Manifest ? (Manifest) built : null;
        if (manifest == null) {
            return "下单失败!请重试.";
        }

        //下单成功
        ProviderContract.requestRemoteSync(context);

        // After a successful order a remote sync is requested and the old transactions are
        // converted for the print broadcast; the cast holds because convertTransactions returns an
        // ArrayList on both of its paths.
        ArrayList<Manifest.ManifestTransaction> oldTransactions =
            (ArrayList<Manifest.ManifestTransaction>) convertTransactions(oldTransArray);
        Intent intent = new Intent("action.printManifest");
        intent.putExtra("extra.manifest", manifest);
        intent.putParcelableArrayListExtra("extra.oldTransactions", oldTransactions);
        // No headInfo is set, so the receiver's ticket title is the table name alone.
        intent.putExtra("extra.tableName", tableName);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

        return new JSONObject();
    }

    private List<Manifest.ManifestTransaction> convertTransactions(JSONArray transArray) {
        // A missing array becomes an empty list, so callers can put the result into an Intent
        // without a null check.
        if (transArray == null) {
            return new ArrayList<>();
        }

        int length = transArray.size();
        List<Manifest.ManifestTransaction> transactions = new ArrayList<>(length);
        for (int index = 0; index < length; index++) {
            Manifest.ManifestTransaction transaction = new Manifest.ManifestTransaction();
            JSONObject tran = transArray.getJSONObject(index);

            // Each field is copied by name; getIntValue and getDoubleValue give 0 for absent keys
            // and getString gives null.
            transaction.setOperatorID(tran.getIntValue("operatorID"));
            transaction.setProductCategory(tran.getString("productCategory"));
            transaction.setProductCategoryUUID(tran.getString("productCategoryUUID"));
            transaction.setProductCount(tran.getDoubleValue("productCount"));
            transaction.setProductDiscount(tran.getDoubleValue("productDiscount"));
            transaction.setProductImageName(tran.getString("productImageName"));
            transaction.setProductName(tran.getString("productName"));
            transaction.setProductPrice(tran.getDoubleValue("productPrice"));
            transaction.setProductUUID(tran.getString("productUUID"));
            transaction.setProductUnit(tran.getString("productUnit"));
            transaction.setProductUnitUUID(tran.getString("productUnitUUID"));
            transaction.setUnitDigits(tran.getIntValue("unitDigits"));

            long wareHouseID = tran.getLongValue("warehouseID");
            transaction.warehouseID = wareHouseID;

            JSONArray skuArray = tran.getJSONArray("skuUUIDs");
            int length2 = skuArray.size();
            String[] skuUUIDs = new String[length2];
            for (int index2 = 0; index2 < length2; index2++) {
                // SKU UUIDs are copied in order into a fixed-size array of the JSON array's
                // length.
                skuUUIDs[index2] = skuArray.getString(index2);
            }
            transaction.setSkuUUIDs(skuUUIDs);

            skuArray = tran.getJSONArray("skuValues");
            length2 = skuArray.size();
            SKUValue[] skuValues = new SKUValue[length2];
            for (int index2 = 0; index2 < length2; index2++) {
                // Each SKU value is read back as JSON text and parsed into an SKUValue by
                // fastjson; for example, two entries produce a two-element array in the same
                // order.
                String object = skuArray.getString(index2);
                SKUValue value = JSONObject.parseObject(object, SKUValue.class);
                skuValues[index2] = value;
            }

            transaction.setSkuValues(skuValues);

            transactions.add(transaction);
        }

        return transactions;
    }


}
