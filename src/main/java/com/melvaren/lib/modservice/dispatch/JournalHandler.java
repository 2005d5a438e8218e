package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 账户流水: the transactions of one account, a page at a time with the in/out totals, and the
 * removal of an extra income or expense record (其他收支).
 */
public class JournalHandler extends BaseProvider {

    private static final int PAGE_SIZE = 20;
    /** 交易方向: 收入 / 支出 (the core reads 0 as both, above 0 as money in, below 0 as money out) */
    private static final int DIRECTION_IN = 1, DIRECTION_OUT = -1;
    /** 所有支付方式 */
    private static final int ALL_PAY_METHODS = -1;

    private static final int TRANSACTIONS = 1, OTHER_CASH = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public JournalHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "accountTransactions", TRANSACTIONS);
        matcher.addURI(authority, "accountTransactions/otherCash", OTHER_CASH);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    @Override
    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        if (manager == null) {
            return null;
        }
        if (matchUri(uri) != TRANSACTIONS) {
            return JsonRows.empty();
        }
        // offset=?,accountUUID=?
        JSONObject where = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs);
        String accountUUID = where.optString("accountUUID");
        int offset = where.optInt("offset", 0);
        ManifestService service = manager.getManifestService();
        List<AccountTransaction> in = new ArrayList<>();
        List<AccountTransaction> out = new ArrayList<>();
        service.queryManifestPayRecords(DIRECTION_IN, ALL_PAY_METHODS, accountUUID, null, null, in);
        service.queryManifestPayRecords(DIRECTION_OUT, ALL_PAY_METHODS, accountUUID, null, null, out);
        double inAmount = 0;
        double outAmount = 0;
        for (AccountTransaction transaction : in) {
            inAmount += transaction.getAmount();
        }
        for (AccountTransaction transaction : out) {
            outAmount -= transaction.getAmount();
        }
        List<AccountTransaction> all = new ArrayList<>(in);
        all.addAll(out);
        // 新的在前
        Collections.sort(all, new Comparator<AccountTransaction>() {
            @Override
            public int compare(AccountTransaction a, AccountTransaction b) {
                return Long.compare(b.getManifestTime(), a.getManifestTime());
            }
        });
        List<AccountTransaction> page = offset >= all.size() ? new ArrayList<AccountTransaction>()
                : all.subList(offset, Math.min(all.size(), offset + PAGE_SIZE));
        MatrixCursor cursor = new MatrixCursor(new String[]{"inAmount", "outAmount", "accountTransaction"});
        cursor.addRow(new Object[]{inAmount, outAmount, JSON.toJSONString(page)});
        cursor.setNotificationUri(mContext.getContentResolver(), ProviderContract.ManifestUris.getContentUri(packageName));
        return cursor;
    }

    @Override
    protected int delete(ServiceManager manager, Uri uri, String where, String[] selectionArgs) {
        if (manager == null || matchUri(uri) != OTHER_CASH) {
            return 0;
        }
        // id=?,type=?
        JSONObject args = SqlSelectionUtils.whereArgsToJson(where, selectionArgs);
        if (manager.getManifestService().removeManifest(args.optInt("type"), args.optString("id")) != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        mContext.getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(packageName), null);
        mContext.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildBalanceUri(packageName), null);
        return 1;
    }
}
