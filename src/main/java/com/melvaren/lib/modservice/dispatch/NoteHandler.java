package com.melvaren.lib.modservice.dispatch;

import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.CountManifest;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.SqlSelectionUtils;
import com.melvaren.lib.modservice.provider.ProviderContract;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 单据: manifest pages, await-pay and stashed (挂单) manifests, details and counting manifests.
 */
public class NoteHandler extends BaseProvider {

    /** 每页单据数 */
    private static final int PAGE_SIZE = 20;

    private static final int PAGE = 1, PAGE_OFFSET = 2, AWAIT_PAY = 3, DETAIL = 4, STASH = 5,
            STASH_ID = 6, STASH_COUNT = 7, ARAP_CHECK = 8, COUNTING = 9;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public NoteHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "manifests/page", PAGE);
        matcher.addURI(authority, "manifests/page/#", PAGE_OFFSET);
        matcher.addURI(authority, "manifests/awaitPay", AWAIT_PAY);
        matcher.addURI(authority, "manifests/detail/*", DETAIL);
        matcher.addURI(authority, "manifests/stash", STASH);
        matcher.addURI(authority, "manifests/stash/*", STASH_ID);
        matcher.addURI(authority, "manifests/stashCount", STASH_COUNT);
        matcher.addURI(authority, "manifests/arapCheck/*", ARAP_CHECK);
        // 盘点单: an offset lists them, anything else is one manifest id
        matcher.addURI(authority, "manifests/*", COUNTING);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    private static ManifestCondition condition(String json) {
        ManifestCondition condition = TextUtils.isEmpty(json) ? null : JSON.parseObject(json, ManifestCondition.class);
        return condition != null ? condition : new ManifestCondition();
    }

    @Override
    protected Cursor query(ServiceManager manager, Uri uri, String[] projection, String selection,
                           String[] selectionArgs, String sortOrder) {
        if (manager == null) {
            return null;
        }
        ManifestService service = manager.getManifestService();
        JSONObject where = SqlSelectionUtils.whereArgsToJson(selection, selectionArgs);
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case PAGE:
            case PAGE_OFFSET: {
                int offset = matchUri(uri) == PAGE ? 0 : Integer.parseInt(uri.getLastPathSegment());
                cursor = JsonRows.each("manifest", service.queryAllManifests(offset, PAGE_SIZE, condition(where.optString("condition"))));
                break;
            }
            case AWAIT_PAY:
                cursor = JsonRows.each("manifest", service.queryPreInsertManifests(where.optInt("offset", 0),
                        PAGE_SIZE, condition(where.optString("manifestCondition"))));
                break;
            case DETAIL: {
                String id = uri.getLastPathSegment();
                Manifest manifest = service.findManifest(id);
                if (manifest == null) {
                    manifest = service.findPreInsertManifest(id);
                }
                cursor = JsonRows.each("manifest", manifest == null ? new Manifest[0] : new Manifest[]{manifest});
                break;
            }
            case STASH:
                cursor = JsonRows.each("manifest", service.queryStashManifests(0, Integer.MAX_VALUE, new ManifestCondition()));
                break;
            case STASH_COUNT:
                cursor = new MatrixCursor(new String[]{"stashManifestCount"});
                cursor.addRow(new Object[]{service.calculateStashCount(false)});
                break;
            case ARAP_CHECK: {
                // "<id>|<type>"
                String[] idType = uri.getLastPathSegment().split("\\|");
                boolean done = idType.length == 2 && service.isAlreadyARAP(idType[0], Integer.parseInt(idType[1]));
                cursor = new MatrixCursor(new String[]{"isAlreadyArAp"});
                cursor.addRow(new Object[]{String.valueOf(done)});
                break;
            }
            case COUNTING: {
                String segment = uri.getLastPathSegment();
                List<CountManifest> list = new ArrayList<>();
                if (TextUtils.isDigitsOnly(segment)) {
                    ManifestCondition condition = new ManifestCondition();
                    condition.manifestTypes = new int[]{Manifest.TYPE_INVENTORY};
                    Manifest[] manifests = service.queryAllManifests(Integer.parseInt(segment), PAGE_SIZE, condition);
                    if (manifests != null) {
                        for (Manifest manifest : manifests) {
                            CountManifest countManifest = service.queryCountManifestInfo(manifest.id);
                            if (countManifest != null) {
                                list.add(countManifest);
                            }
                        }
                    }
                } else {
                    CountManifest countManifest = service.queryCountManifestInfo(segment);
                    if (countManifest != null) {
                        list.add(countManifest);
                    }
                }
                cursor = JsonRows.single("countManifest", list);
                break;
            }
            default:
                cursor = JsonRows.empty();
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), ProviderContract.ManifestUris.getContentUri(packageName));
        return cursor;
    }

    @Override
    protected int delete(ServiceManager manager, Uri uri, String where, String[] selectionArgs) {
        if (manager == null) {
            return 0;
        }
        ManifestService service = manager.getManifestService();
        int result = -1;
        switch (matchUri(uri)) {
            case PAGE: {
                // id=?,type=?
                JSONObject args = SqlSelectionUtils.whereArgsToJson(where, selectionArgs);
                result = service.removeManifest(args.optInt("type"), args.optString("id"));
                break;
            }
            case STASH_ID:
                result = service.deletePreInsert(uri.getLastPathSegment());
                break;
            default:
                break;
        }
        if (result != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.MANIFEST);
        mContext.getContentResolver().notifyChange(ProviderContract.ManifestUris.getContentUri(packageName), null);
        return 1;
    }
}
