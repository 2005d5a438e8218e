package com.melvaren.lib.modservice.dispatch;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 成员角色: the roles and their permissions. Members themselves are served by PermissionProvider.
 */
public class MemberHandler extends BaseProvider {

    private static final int ROLES = 1, ROLE = 2;

    private final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public MemberHandler(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "roles", ROLES);
        matcher.addURI(authority, "roles/*", ROLE);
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
        PermissionService service = manager.getPermissionService();
        MatrixCursor cursor;
        switch (matchUri(uri)) {
            case ROLES:
                cursor = JsonRows.each("role", service.queryAllRoles());
                break;
            case ROLE: {
                Role role = service.findRole(uri.getLastPathSegment());
                cursor = JsonRows.each("role", role == null ? new Role[0] : new Role[]{role});
                break;
            }
            default:
                cursor = JsonRows.empty();
                break;
        }
        cursor.setNotificationUri(mContext.getContentResolver(), ProviderContract.Roles.getContentUri(packageName));
        return cursor;
    }

    /** 保存角色 (roleUUID, roleName, role JSON) */
    @Override
    protected int update(ServiceManager manager, Uri uri, ContentValues values, String selection,
                         String[] selectionArgs) {
        if (manager == null || values == null || matchUri(uri) != ROLES) {
            return 0;
        }
        Role role = ContentValuesConverter.valuesToRole(values);
        if (values.containsKey("roleUUID")) {
            role.roleUUID = values.getAsString("roleUUID");
        }
        if (values.containsKey("roleName")) {
            role.roleName = values.getAsString("roleName");
        }
        if (manager.getPermissionService().saveRole(role) != 0) {
            return 0;
        }
        ChangeTracker.markChanged(ChangeTracker.SETTING);
        mContext.getContentResolver().notifyChange(ProviderContract.Roles.getContentUri(packageName), null);
        return 1;
    }

    @Override
    protected Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        return update(manager, uri, values, null, null) == 1 ? ContentUris.withAppendedId(uri, 0) : null;
    }
}
