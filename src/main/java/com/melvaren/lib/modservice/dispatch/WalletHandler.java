package com.melvaren.lib.modservice.dispatch;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.UserManager;

import org.json.JSONObject;

/**
 * 钱箱: adjusting the balance of an account and clearing the cash box.
 */
public class WalletHandler extends BaseProvider {

    private static final int CASH_BOX = 1, CASH_BOX_CLEAR = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public WalletHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "cashBox", CASH_BOX);
        matcher.addURI(authority, "cashBox/clear", CASH_BOX_CLEAR);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection,
                         String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }
        ManifestService service = manager.getManifestService();
        long now = System.currentTimeMillis() / 1000;
        int result = -1;
        switch (matchUri(uri)) {
            case CASH_BOX: {
                // 调整余额: fromAccountUUID = ? , transferAmount = ? , remark = ?
                JSONObject where = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs);
                double amount = where.optDouble("transferAmount", 0);
                if (amount != 0) {
                    // ManifestService.addIncomeExpenses takes the kind: 0 income, 1 expense
                    int type = amount > 0 ? 0 : 1;
                    result = service.addIncomeExpenses(type, Math.abs(amount), now, where.optString("remark"),
                            where.optString("fromAccountUUID"), 0, operatorId());
                }
                break;
            }
            case CASH_BOX_CLEAR: {
                // 清空钱箱: the amount leaves the cash box, recorded under the operator who cleared it
                Double amount = values == null ? null : values.getAsDouble("transferAmount");
                if (amount != null && amount > 0) {
                    result = service.addIncomeExpenses(Manifest.TYPE_EXTRA_EXPENSES, amount, now,
                            values.getAsString("remark"), service.getCashBoxAccountId(), 0,
                            values.getAsString("fromAccountUUID"));
                }
                break;
            }
            default:
                break;
        }
        if (result != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        mContext.getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(packageName), null);
        mContext.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildBalanceUri(packageName), null);
        return 1;
    }

    private String operatorId() {
        UserInfo user = UserManager.getInstance(mContext).getCurrentUserInfo();
        return user == null ? "" : user.getUserId();
    }
}
