/*
 * Serves book members through content URIs, where codes 1 to 4 stand for the member list,
 * cash-register members, a numeric member path and a member by user id. Each of query, insert,
 * update and delete switches on uriMatcher directly. Writes count as successful when
 * PermissionService returns 0 and then notify the members URI. query never returns null. It gives
 * an empty zero-column cursor when the manager is missing or no data is found, and otherwise a
 * cursor of 19 member columns filled in a fixed order.
 */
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
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

public class PermissionProvider extends BaseProvider {

    private UriMatcher uriMatcher;

    public PermissionProvider(Context context, String auth) {
        super(context);
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Here '#' matches only a numeric segment and '*' matches any segment. The segment matched
        // by code 4 is later passed to findMember and removeMember.
        uriMatcher.addURI(auth, "bookMembers", 1);
        uriMatcher.addURI(auth, "cashRegisters", 2);
        uriMatcher.addURI(auth, "bookMembers/#", 3);
        uriMatcher.addURI(auth, "bookMembers/userId/*", 4);
    }

    @Override
    public int matchUri(Uri uri) {
        return uriMatcher.match(uri);
    }

    @Override
    public int update(ServiceManager manager, Uri uri, ContentValues values, String select, String[] args) {
        if (manager == null) {
            return 0;
        }

        int result = 0;
        PermissionService permissionService = manager.getPermissionService();
        switch (uriMatcher.match(uri)) {
            case 1:
                BookMember member = ContentValuesConverter.valuesToBookMember(values);
                if (permissionService.modifyMember(member) != 0) {
                    return result;
                }
                result = 1;
                context.getContentResolver().notifyChange(ProviderContract.BookMemberUris.buildMembersUri
                        (packageName), null);
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public int delete(ServiceManager manager, Uri uri, String select, String[] args) {
        if (manager == null) {
            return 0;
        }

        int result = 0;
        PermissionService permissionService = manager.getPermissionService();

        switch (uriMatcher.match(uri)) {
            case 4:
                if (permissionService.removeMember(uri.getLastPathSegment()) != 0) {
                    return result;
                }

                result = 1;
                context.getContentResolver().notifyChange(ProviderContract.BookMemberUris.buildMembersUri
                        (packageName), null);

                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public Cursor query(ServiceManager manager, Uri uri, String[] proj, String sel, String[] args, String order) {
        // Starts as an empty zero-column cursor so early returns still hand back a non-null, empty
        // result.
        MatrixCursor cursor = new MatrixCursor(new String[0]);

        if (manager == null) {
            cursor.setNotificationUri(context.getContentResolver(), uri);
            return cursor;
        }

        PermissionService service = manager.getPermissionService();
        switch (uriMatcher.match(uri)) {
            case 1:
            case 2:
                String[] columns = new String[]{"_id", "userId", "avatarUrl", "nickname", "roleUUID",
                        "phone", "province", "city", "region", "street", "signature", "remarks", "post", "star",
                        "email", "extensionPhone", "weixin", "qq", "type"};

                BookMember[] members = null;
                // The match is worked out again here to choose the source: code 1 reads all
                // members and code 2 reads cash-register members.
                if (uriMatcher.match(uri) == 1) {
                    members = service.queryAllMembers();
                } else if (uriMatcher.match(uri) == 2) {
                    members = service.queryCashRegisterMembers();
                }

                // A null array returns the empty cursor without setting a notification URI.
                if (members == null) {
                    return cursor;
                }
                // Columns must stay in the same order as the builder.add calls below, because each
                // row is filled left to right.
                cursor = new MatrixCursor(columns);

                for (BookMember member : members) {
                    MatrixCursor.RowBuilder builder = cursor.newRow();
                    builder.add(member.getId());
                    builder.add(member.getUserId());
                    builder.add(member.getAvatarUrl());
                    builder.add(member.getNickname());
                    builder.add(member.getRoleUUID());
                    builder.add(member.getPhone());
                    builder.add(member.getProvince());
                    builder.add(member.getCity());
                    builder.add(member.getRegion());
                    builder.add(member.getStreet());
                    builder.add(member.getSignature());
                    builder.add(member.getRemarks());
                    builder.add(member.getPost());
                    builder.add(member.getStar());
                    builder.add(member.getEmail());
                    builder.add(member.getExtensionPhone());
                    builder.add(member.getWeixin());
                    builder.add(member.getQq());
                    builder.add(member.getType());
                }

                break;
            case 4:
                // The last path segment, such as u7 in bookMembers/userId/u7, is the lookup key.
                BookMember member = service.findMember(uri.getLastPathSegment());
                if (member == null) {
                    return cursor;
                }

                // Same 19 columns as the list case. Both copies must change together with their
                // add sequences.
                columns = new String[]{"_id", "userId", "avatarUrl", "nickname", "roleUUID",
                        "phone", "province", "city", "region", "street", "signature", "remarks", "post", "star",
                        "email", "extensionPhone", "weixin", "qq", "type"};
                cursor = new MatrixCursor(columns);

                MatrixCursor.RowBuilder builder = cursor.newRow();
                builder.add(member.getId());
                builder.add(member.getUserId());
                builder.add(member.getAvatarUrl());
                builder.add(member.getNickname());
                builder.add(member.getRoleUUID());
                builder.add(member.getPhone());
                builder.add(member.getProvince());
                builder.add(member.getCity());
                builder.add(member.getRegion());
                builder.add(member.getStreet());
                builder.add(member.getSignature());
                builder.add(member.getRemarks());
                builder.add(member.getPost());
                builder.add(member.getStar());
                builder.add(member.getEmail());
                builder.add(member.getExtensionPhone());
                builder.add(member.getWeixin());
                builder.add(member.getQq());
                builder.add(member.getType());

                break;
            default:
                break;
        }

        // Reached by the list and single-member cases and by unmatched URIs, so those cursors
        // reload on notifyChange.
        cursor.setNotificationUri(context.getContentResolver(), uri);

        return cursor;
    }

    @Override
    public Uri insert(ServiceManager manager, Uri uri, ContentValues values) {
        if (manager == null) {
            return null;
        }

        Uri result = null;
        PermissionService permissionService = manager.getPermissionService();
        switch (uriMatcher.match(uri)) {
            case 1:
                BookMember member = ContentValuesConverter.valuesToBookMember(values);
                if (permissionService.addMember(member) != 0) {
                    return null;
                }
                int id = member.getId();
                context.getContentResolver().notifyChange(ProviderContract.BookMemberUris.buildMembersUri
                        (packageName), null);
                result = ContentUris.withAppendedId(ProviderContract.BookMemberUris.buildMemberUri
                        (packageName), id);
                break;
            default:
                break;
        }
        return result;
    }
}
