package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 往来与储值卡报表: the receivable / payable manifests of one contact, stored-value card balances
 * and card records.
 */
public class ReportHandler extends BaseProvider {

    private static final int RECEIVABLE = 1, PAYABLE = 2, CARD_BALANCE = 3, CARD_MANIFESTS = 4,
            CARD_MANIFEST = 5, CARD_BALANCE_ONE = 6;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public ReportHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "manifests/receivable/*", RECEIVABLE);
        matcher.addURI(authority, "manifests/payable/*", PAYABLE);
        matcher.addURI(authority, "cards/balance", CARD_BALANCE);
        matcher.addURI(authority, "cards/balance/*", CARD_BALANCE_ONE);
        matcher.addURI(authority, "cards/manifest", CARD_MANIFESTS);
        matcher.addURI(authority, "cards/manifest/*", CARD_MANIFEST);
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
        ManifestService service = manager.getManifestService();
        MatrixCursor cursor;
        Uri notifyUri = ProviderContract.ManifestUris.getContentUri(packageName);
        switch (matchUri(uri)) {
            case RECEIVABLE:
                cursor = JsonRows.each("manifest", service.queryReceivableManifests(uri.getLastPathSegment()));
                break;
            case PAYABLE:
                cursor = JsonRows.each("manifest", service.queryPayableManifests(uri.getLastPathSegment()));
                break;
            case CARD_BALANCE:
                cursor = JsonRows.single("cardBalance", service.queryAllCardBalances());
                notifyUri = ProviderContract.ManifestUris.getCardBalanceUri(packageName);
                break;
            case CARD_BALANCE_ONE: // one card's balance, read as a double by CardBalancePresenter (loader 304)
                cursor = new MatrixCursor(new String[]{"cardBalance"});
                cursor.addRow(new Object[]{service.queryStoredValueBalance(uri.getLastPathSegment())});
                notifyUri = ProviderContract.ManifestUris.getCardBalanceUri(packageName);
                break;
            case CARD_MANIFESTS:
                cursor = JsonRows.single("cardManifest", service.queryAllCardManifests());
                notifyUri = ProviderContract.ManifestUris.getCardManifestUri(packageName);
                break;
            case CARD_MANIFEST:
                cursor = JsonRows.single("cardManifest", service.queryCardManifests(uri.getLastPathSegment()));
                notifyUri = ProviderContract.ManifestUris.getCardManifestUri(packageName);
                break;
            default:
                cursor = JsonRows.empty();
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), notifyUri);
        return cursor;
    }
}
