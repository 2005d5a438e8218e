/*
 * Bridges content-provider calls on the "cardDiscount" path to the card discount service, carrying
 * discount records as a JSON array string in a column named "CardDiscount". Insert and update
 * parse that array, apply each record, and only report success when every record succeeded;
 * otherwise they fall through to the BaseProvider handling. Delete reads the array out of the
 * selection instead, and query returns all discounts serialized into a single cell. Successful
 * writes mark data as changed through ChangeTracker and notify content observers.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.modcore.CardDiscountService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.CardDiscount;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

public class CardDiscountProvider extends BaseProvider {

    /**
     * Holds a single pattern with code 0; any other path matches as UriMatcher.NO_MATCH (-1) and
     * goes to the default branches.
     */
    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public CardDiscountProvider(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "cardDiscount", 0);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    /**
     * Returns the number of records updated when all of them succeed; in every other case the
     * value from super.update replaces it.
     */
    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        if (serviceManager != null) {
            CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
            switch (matchUri(uri)){
                case 0:
                    // The case has no trailing break, so a missing "CardDiscount" key, unparsable
                    // JSON or a partial failure all flow into the default branch below.
                    if(values.containsKey("CardDiscount")){
                        String cardDiscountString = values.getAsString("CardDiscount");
                        List<CardDiscount> CardDiscountList = null;
                        try {
                            // A parse exception is swallowed and leaves the list null, which skips
                            // the loop and lets control reach super.update.
                            CardDiscountList = JSONObject.parseArray(cardDiscountString,CardDiscount.class);
                        } catch (Exception e) {
                            // 解析失败时交由父类处理
                        }

                        if(CardDiscountList!= null){
                            // Counts records for which updateCardDiscount returned 0, the
                            // service's success status.
                            result = 0;
                            for(CardDiscount cardDiscount: CardDiscountList){
                                int resultCard = cardDiscountService.updateCardDiscount(cardDiscount);
                                if(resultCard == 0) result++;
                            }

                            // All-or-nothing check: with 3 records of which 2 succeed, result is
                            // 2, not 3, so control falls through and super.update decides the
                            // result; an empty array gives 0 == 0 and is treated as full success.
                            if(result == CardDiscountList.size()){
                                ChangeTracker.markDataChanged(1);
                                mContext.getContentResolver().notifyChange(uri,null);
                                break;
                            }

                        }
                    }
                default:
                    result = super.update(serviceManager,uri,values,selection,selectionArgs);
                    break;
            }
        }

        return result;
    }

    /**
     * Deletes the discounts whose UUIDs are listed in the "CardDiscount" member built from the
     * selection, returning how many deletions returned 0.
     */
    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        if (serviceManager != null) {
            CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
            switch (matchUri(uri)){
                case 0:
                    // The selection and its arguments are folded into a JSON object; getString
                    // throws when "CardDiscount" is absent, which lands in the catch below.
                    org.json.JSONObject jsonObject = SqlSelectionUtils.whereArgsToJson(selection,selectionArgs);
                    try{
                        List<CardDiscount> cardDiscountList = JSONObject.parseArray(jsonObject.getString("CardDiscount"),CardDiscount.class);
                        for(CardDiscount cardDiscount: cardDiscountList){
                            String cardId = cardDiscount.UUID;
                            // Entries without a UUID are skipped and are not counted.
                            if(TextUtils.isEmpty(cardId))continue;
                            //删除指定uuid会员优惠信息
                            int resultCard = cardDiscountService.deleteCardDiscount(cardId);

                            if(resultCard == 0)result++;
                        }

                        // Observers of the package's card discount URI are notified even when
                        // nothing was deleted.
                        mContext.getContentResolver().notifyChange(ProviderContract.CardDiscountUris.cardDiscountUri(mContext.getPackageName()),null);

                        if(result > 0){
                            ChangeTracker.markDataChanged(1);
                        }
                        // Only reached without an exception; on any exception the partial count is
                        // discarded and super.delete supplies the result.
                        break;
                    }catch (Exception e){
                        // 解析失败时交由父类处理
                    }

                default:
                    result = super.delete(serviceManager,uri,selection,selectionArgs);
                    break;
            }
        }
        return result;
    }


    /**
     * Returns null for a null service manager or an unmatched URI; otherwise a one-row, one-column
     * cursor holding every discount as a JSON array string.
     */
    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = null;
        if (serviceManager != null) {
            CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
            switch (matchUri(uri)){
                case 0:
                    List<CardDiscount> cardDiscountList = cardDiscountService.findAllCardDiscounts();
                    String strCardDiscountList = JSONObject.toJSONString(cardDiscountList);
                    cursor = new MatrixCursor(new String[]{"CardDiscount"});
                    cursor.newRow().add(strCardDiscountList);
                    cursor.setNotificationUri(mContext.getContentResolver(),uri);
                    // A cursor keeps one notification URI, so this call replaces the one set just
                    // above.
                    cursor.setNotificationUri(mContext.getContentResolver(),ProviderContract.CardDiscountUris.cardDiscountUri(mContext.getPackageName()));
                    break;
                default:
                    break;
            }
        }
        return cursor;
    }

    /**
     * On full success, returns the request URI with the count of added records appended, e.g.
     * ".../cardDiscount" with 3 records becomes ".../cardDiscount/3"; otherwise the result comes
     * from super.insert.
     */
    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        Uri resultUri = null;
        if (serviceManager == null) {
        } else {
            CardDiscountService cardDiscountService = serviceManager.getCardDiscountService();
            switch (matchUri(uri)) {
                case 0:
                    if (values.containsKey("CardDiscount")) {
                        String cardDiscountString = values.getAsString("CardDiscount");
                        List<CardDiscount> cardDiscountList = null;
                        try {
                            cardDiscountList = JSONObject.parseArray(cardDiscountString,CardDiscount.class);
                        } catch (Exception e) {
                            // 解析失败时交由父类处理
                        }

                        if (cardDiscountList!= null) {
                            int result = 0;
                            for(CardDiscount cardDiscount: cardDiscountList){
                                String newUUID = cardDiscountService.addCardDiscount(cardDiscount);

                                // A record counts as added when addCardDiscount returns a
                                // non-empty UUID.
                                if(!TextUtils.isEmpty(newUUID)){
                                    result++;
                                }
                            }

                            if(result == cardDiscountList.size()){
                                ChangeTracker.markDataChanged(1);
                                mContext.getContentResolver().notifyChange(uri,null);
                                resultUri = Uri.withAppendedPath(uri,String.valueOf(result));
                                break;
                            }
                        }
                    }
                // Reached for unmatched URIs and, by fall-through, when the key is missing,
                // parsing fails or any record was not added.
                default:
                    resultUri = super.insert(serviceManager, uri, values);
                    break;
            }
        }

        return resultUri;
    }


}
