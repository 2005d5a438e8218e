/*
 * Exposes account data through content URIs: the constructor maps each path under the given
 * authority to one of the integer codes below, and query, insert, update and delete switch on
 * matchUri to pick the matching AccountService call. A write counts as successful when the service
 * returns 0. It then reports 1, or a result Uri, to the caller and calls notifyChange on the
 * balance, accounts or cash-box URIs so observers reload. Queries build a MatrixCursor that holds
 * either one row per Account, with columns in the order fillRow writes them, or a single JSON cell
 * for the extra income and expense lists. BaseProvider supplies the ServiceManager and brackets
 * each call with the current user's begin and end calls.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.AccountService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Account;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.json.JSONObject;

public class AccountProvider extends BaseProvider {
    /**
     * 账户
     */
    private final int uriAccount = 0;
    /**
     * 账户，使用uuid
     */
    private final int uriAccountUuid = 1;
    /**
     * 账户期初余额修改
     */
    private final int uriModifyBeginBalance = 2;
    /**
     * 账户转账
     */
    private final int uriTransferAccount = 3;
    /**
     * 增加现金子账户
     */
    private final int uriAddCashSubAccount = 4;
    /**
     * 额外收入账户
     */
    private final int uriExtraIncome = 5;
    /**
     * 额外支出账户
     */
    private final int uriExtraExpense = 6;

    /**
     * Built per instance because the authority comes from the constructor. A path not registered
     * here matches as UriMatcher.NO_MATCH (-1), which no switch below handles, so the method's
     * starting result is returned.
     */
    private UriMatcher uriMatcher;

    public AccountProvider(Context context, String auth) {
        super(context);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(auth, "account", uriAccount);
        uriMatcher.addURI(auth, "account/transferAccount/", uriTransferAccount);
        uriMatcher.addURI(auth, "account/modifyAccountBeginBalance/", uriModifyBeginBalance);
        uriMatcher.addURI(auth, "account/addCashSubAccount", uriAddCashSubAccount);
        uriMatcher.addURI(auth, "account/extraIncome", uriExtraIncome);
        uriMatcher.addURI(auth, "account/extraExpense", uriExtraExpense);
        // The '*' matches any single segment, so account/uuid/<id> lands here and query later
        // reads that segment with getLastPathSegment.
        uriMatcher.addURI(auth, "account/uuid/*", uriAccountUuid);
    }

    /**
     * Appends the 21 account values in exactly the order of the columns array in query.
     * MatrixCursor.RowBuilder fills columns left to right, so adding, removing or reordering a
     * value here without changing that array shifts every later column.
     */
    private void fillRow(Account account, MatrixCursor.RowBuilder row) {
        row.add(account.getAccountDomain());
        row.add(account.getAccountName());
        row.add(account.getAccountType());
        row.add(account.getAccountMemo());
        row.add(account.getAccountProperty());
        row.add(account.getAccountCode());
        row.add(account.getAccountCategoryPath());
        row.add(account.getBindGoodsSchema());
        row.add(account.getBindGoodsDomain());
        row.add(account.getBindGoodsName());
        row.add(account.getBindGoodsType());
        row.add(account.getBindGoodsUnit());
        row.add(account.getBindGoodsCode());
        row.add(account.getBalanceGoodsAmount());
        row.add(account.getBalanceGoodsPrice());
        row.add(account.getBalanceTime());
        row.add(account.getBalanceGoodsCurrency());
        row.add(account.getUuid());
        row.add(account.getAccountMark());
        row.add(account.getAccountCurrency());
        row.add(account.getAccountParentUUID());
    }

    @Override
    public int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues value, String where, String[] args) {
        if (serviceManager == null) {
            return 0;
        }

        int result = 0;
        AccountService accountService = serviceManager.getAccountService();
        switch (matchUri(uri)) {
            case uriModifyBeginBalance:
                // For a begin-balance change the inputs come from the selection and its args, not
                // from ContentValues. whereArgsToJson turns them into a JSONObject, and optString
                // and optDouble fall back to an empty string and NaN for missing keys.
                JSONObject jsonObject = SqlSelectionUtils.whereArgsToJson(where, args);
                if (accountService.changeAccountBeginningBalance(jsonObject.optString("fromAccountUUID"), jsonObject.optDouble(
                        "transferAmount"), jsonObject.optString("remark")) == 0) {
                    result = 1;
                    // A begin-balance change touches both the balance and the account listings, so
                    // both URIs are notified.
                    context.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildBalanceUri
                            (packageName), null);
                    context.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildAccountsUri
                            (packageName), null);
                }
                break;
            case uriAccount:
                // Rebuilds a full Account from the values. A null result skips modifyAccount and
                // leaves result at 0.
                Account account = ContentValuesConverter.valuesToAccount(value);
                if (account != null && accountService.modifyAccount(account) == 0) {
                    result = 1;
                    context.getContentResolver().notifyChange(ProviderContract.CashBox
                            .buildUri(packageName), null);
                }
                break;
            case uriTransferAccount:
                // Unlike the begin-balance case, transfers read their fields from ContentValues.
                // Both UUIDs must be non-empty before transferBetweenAccounts is called.
                String fromAccount = value.getAsString("fromAccountUUID");
                String toAccount = value.getAsString("toAccountUUID");
                double transferAmount = value.getAsDouble("transferAmount");
                String remark = value.getAsString("remark");
                if (!TextUtils.isEmpty(fromAccount) && !TextUtils.isEmpty(toAccount) && accountService.transferBetweenAccounts
                        (fromAccount, toAccount, transferAmount, remark) == 0) {
                    result = 1;
                    context.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildBalanceUri
                            (packageName), null);
                    context.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildAccountsUri
                            (packageName), null);
                }
                break;
        }

        return result;
    }

    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String where, String[] args) {
        if (serviceManager == null) {
            return 0;
        }

        int result = 0;
        AccountService accountService = serviceManager.getAccountService();
        String accountUUID = uri.getLastPathSegment();
        if (!TextUtils.isEmpty(accountUUID) && accountService.removeAccount(accountUUID) == 0) {
            result = 1;
            context.getContentResolver().notifyChange(ProviderContract.CashBox
                    .buildUri(packageName), null);
        }
        return result;
    }

    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] proj, String sel, String[] args, String
            order) {
        if (serviceManager == null) {
            return null;
        }

        MatrixCursor cursor = null;

        AccountService accountService = serviceManager.getAccountService();
        String[] columns = {"AccountDomain", "AccountName", "AccountType", "AccountMemo", "AccountProperty",
                "AccountCode", "AccountCategoryPath", "BindGoodsSchema", "BindGoodsDomain",
                "BindGoodsName", "BindGoodsType", "BindGoodsUnit", "BindGoodsCode", "BalanceGoodsAmount",
                "BalanceGoodsPrice", "BalanceTime", "BalanceGoodsCurrency", "Uuid", "AccountMark",
                "AccountCurrency", "AccountParentUUID"};
        switch (matchUri(uri)) {
            case uriExtraIncome:
            case uriExtraExpense:
                // Income and expense share this branch: the income URI passes true and the expense
                // URI passes false to queryExtraIncomeExpenseAccounts.
                boolean includeInner = matchUri(uri) == uriExtraIncome;
                Account[] accounts = accountService.queryExtraIncomeExpenseAccounts(includeInner);
                if (accounts == null || accounts.length == 0) {
                    return null;
                }
                // The whole array is serialized by fastjson into one cell of a one-column, one-row
                // cursor, so callers parse JSON instead of reading the 21 columns.
                cursor = new MatrixCursor(new String[]{"Account"});
                cursor.newRow().add(JSON.toJSONString(accounts));
                break;
            case uriAccount:
                Account[] accountArr = accountService.queryAllAccounts();
                if (accountArr == null || accountArr.length == 0) {
                    return null;
                }

                // One row per account, filled by fillRow in the column order above.
                cursor = new MatrixCursor(columns);
                for (Account account : accountArr) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    fillRow(account, builder);
                }

                break;
            case uriAccountUuid:
                String accountUUID = uri.getLastPathSegment();
                if (TextUtils.isEmpty(accountUUID)) {
                    return null;
                }

                // The cursor is created before the lookup. If no account is found, null is
                // returned and this cursor is dropped.
                cursor = new MatrixCursor(columns);
                Account account = accountService.queryAccount(accountUUID);
                if (account == null) {
                    return null;
                }

                MatrixCursor.RowBuilder builder = cursor.newRow();
                fillRow(account, builder);

                break;
        }

        if (null == cursor) {
            return null;
        }

        // Registers the requested URI so that a notifyChange on it tells this cursor's observers
        // to reload.
        cursor.setNotificationUri(context.getContentResolver(), uri);
        return cursor;
    }

    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues value) {
        if (serviceManager == null) {
            return null;
        }

        Uri result = null;
        AccountService accountService = serviceManager.getAccountService();
        switch (matchUri(uri)) {
            case uriAddCashSubAccount: {
                // Missing keys fall back to a null name and a beginning balance of 0.
                String cashSubAccountName = value.containsKey("AccountName") ? value.getAsString("AccountName") : null;
                double beginningBalance = value.containsKey("beginningBalance") ? value.getAsDouble
                        ("beginningBalance") : 0d;
                if (accountService.createCashSubAccount(cashSubAccountName, beginningBalance) == 0) {
                    context.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildBalanceUri
                            (packageName), null);
                    context.getContentResolver().notifyChange(ProviderContract.ManifestUris.buildAccountsUri
                            (packageName), null);
                    // Success returns the request URI itself rather than a URI that carries an id.
                    result = uri;
                }
                break;
            }
            case uriAccount:
                Account account = ContentValuesConverter.valuesToAccount(value);
                if (accountService.insertAccount(account) == 0) {
                    // The id is read from the Account after insertAccount returns and appended to
                    // the account URI. For example, id 42 gives that URI with /42 on the end.
                    int _accountId = account.getId();
                    context.getContentResolver().notifyChange(ProviderContract.CashBox
                            .buildUri(packageName), null);
                    result = ContentUris.withAppendedId(ProviderContract.ProductUriProvider
                            .buildAccountUri(packageName), _accountId);
                }
                break;
        }
        return result;
    }
}
