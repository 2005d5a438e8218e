/*
 * Maps contact URIs onto the contacts service, converting ContentValues to Contacts for writes and
 * building MatrixCursor rows for reads. Reads can list all contacts, fetch one by UUID or return
 * every relationship as JSON, with each contact's relationships also stored as a JSON string in
 * its row. Writes report success with their own codes: 1 for update and delete, a URI for insert.
 * Successful writes notify the package's contacts URI; update also notifies the per-UUID URI.
 */
package com.melvaren.lib.modservice.dispatch;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.melvaren.lib.modcore.ContactsService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * Description   : 往来单位
 */
public class ContactsProvider extends BaseProvider {

    /**
     * Codes 4 (add or update by phone), 1 (list), 2 (by uuid) and 3 (all relationships) are
     * registered.
     */
    private UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

    public ContactsProvider(Context context, String authority) {
        super(context);
        matcher.addURI(authority, "contactsAddOrUpdateByPhone", 4);
        matcher.addURI(authority, "contacts", 1);
        matcher.addURI(authority, "contacts/uuid/*", 2);
        matcher.addURI(authority, "contacts/relationship", 3);
    }

    @Override
    public int matchUri(Uri uri) {
        return matcher.match(uri);
    }

    /**
     * The URI and selection are not consulted; the whole record, including its UUID, comes from
     * the values.
     */
    @Override
    protected int update(ServiceManager serviceManager, Uri uri, ContentValues values,
                         String selection, String[] selectionArgs) {
        if (serviceManager == null) {
            return 0;
        }
        ContactsService contactsService = serviceManager.getContactsService();
        Contacts contacts = ContentValuesConverter.valuesToContacts(values);
        int error = contactsService.updateContacts(contacts);

        if (error == 0) {
            ContentResolver resolver = mContext.getContentResolver();
            resolver.notifyChange(ProviderContract.ContactUris.contactsUri(packageName), null);
            resolver.notifyChange(Uri.withAppendedPath(ProviderContract.ContactUris.contactUuidUri(packageName), contacts.getUuid()), null);
            // Success is reported as 1 rather than the service's 0, while any non-zero status is
            // passed through unchanged.
            return 1;
        }
        return error;
    }

    /**
     * The URI is not matched; its last segment is always taken as the uuid, so "contacts/uuid/abc"
     * deletes "abc".
     */
    @Override
    protected int delete(ServiceManager serviceManager, Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        if (serviceManager != null) {
            ContactsService contactsService = serviceManager.getContactsService();
            String uuid = uri.getLastPathSegment();
            if (TextUtils.isEmpty(uuid)) {
                // Status codes: -1002 when the URI has no last segment, -1003 when the uuid is
                // unknown, 1 on success, and 0 when the delete itself fails or the service manager
                // is null.
                return -1002;
            }
            if (contactsService.containsContacts(uuid)) {
                if (contactsService.deleteContacts(uuid) == 0) {
                    result = 1;
                    mContext.getContentResolver().notifyChange(ProviderContract.ContactUris.contactsUri(packageName), null);
                }
            } else {
                result = -1003;
            }
        }

        return result;
    }

    /**
     * Returns null for a null service manager, unlike the empty cursor returned on other miss
     * paths.
     */
    @Override
    protected Cursor query(ServiceManager serviceManager, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = new MatrixCursor(new String[]{});
        if (serviceManager == null) {
            return null;
        } else {
            ContactsService contactsService = serviceManager.getContactsService();
            switch (matchUri(uri)) {
                case 1:
                    Contacts[] contactsArray = contactsService.findAllContacts();
                    if (contactsArray != null) {
                        // The column order must match the rowBuilder.add sequence below; case 2
                        // repeats the same list and order.
                        String[] columns = new String[]{
                                "uuid",
                                "avatar",
                                "name",
                                "phone",
                                "relationships",
                                "gender",
                                "birthday",
                                "company",
                                "companyAddress",
                                "memo",
                                "cardId",
                                "cardStatus",
                                "cardDiscount",
                                "address"};
                        cursor = new MatrixCursor(columns);
                        String combineRelationship = null;
                        for (Contacts contacts : contactsArray) {
                            MatrixCursor.RowBuilder rowBuilder = ((MatrixCursor) cursor).newRow();
                            rowBuilder.add(contacts.getUuid());
                            rowBuilder.add(contacts.getAvatar());
                            rowBuilder.add(contacts.getName());
                            rowBuilder.add(contacts.getPhone());
                            // The relationships collection is stored as a JSON array string in a
                            // single column.
                            combineRelationship = JSONArray.toJSONString(contacts.getRelationships());

                            rowBuilder.add(combineRelationship);
                            rowBuilder.add(contacts.getGender());
                            rowBuilder.add(contacts.getBirthday());
                            rowBuilder.add(contacts.getCompany());
                            rowBuilder.add(contacts.getCompanyAddress());
                            rowBuilder.add(contacts.getMemo());
                            rowBuilder.add(contacts.cardID);
                            rowBuilder.add(contacts.cardStatus);
                            rowBuilder.add(contacts.cardDiscount);
                            rowBuilder.add(contacts.address);
                        }

                        ((MatrixCursor) cursor).setNotificationUri(mContext.getContentResolver(), uri);
                    }
                    break;
                case 2:
                    String uuid = uri.getLastPathSegment();
                    // An empty uuid returns the empty cursor without a notification URI.
                    if (TextUtils.isEmpty(uuid)) {
                        break;
                    }
                    Contacts contacts = contactsService.findContactsByUuid(uuid);
                    if (contacts != null) {
                        String[] columns = new String[]{
                                "uuid",
                                "avatar",
                                "name",
                                "phone",
                                "relationships",
                                "gender",
                                "birthday",
                                "company",
                                "companyAddress",
                                "memo",
                                "cardId",
                                "cardStatus",
                                "cardDiscount",
                                "address"};
                        cursor = new MatrixCursor(columns);
                        MatrixCursor.RowBuilder rowBuilder = ((MatrixCursor) cursor).newRow();
                        rowBuilder.add(contacts.getUuid());
                        rowBuilder.add(contacts.getAvatar());
                        rowBuilder.add(contacts.getName());
                        rowBuilder.add(contacts.getPhone());
                        String combineRelationship = JSONArray.toJSONString(contacts.getRelationships());
                        rowBuilder.add(combineRelationship);
                        rowBuilder.add(contacts.getGender());
                        rowBuilder.add(contacts.getBirthday());
                        rowBuilder.add(contacts.getCompany());
                        rowBuilder.add(contacts.getCompanyAddress());
                        rowBuilder.add(contacts.getMemo());
                        rowBuilder.add(contacts.cardID);
                        rowBuilder.add(contacts.cardStatus);
                        rowBuilder.add(contacts.cardDiscount);
                        rowBuilder.add(contacts.address);

                    }
                    ((MatrixCursor) cursor).setNotificationUri(mContext.getContentResolver(), uri);
                    break;

                case 3:
                    // Returns one row with one column holding every relationship as a JSON array;
                    // no notification URI is set.
                    String allRelationship = JSONArray.toJSONString(contactsService.findAllRelationships());
                    String[] columns = new String[]{"allRelationship"};
                    cursor = new MatrixCursor(columns);
                    MatrixCursor.RowBuilder rowBuilder = ((MatrixCursor) cursor).newRow();
                    rowBuilder.add(allRelationship);
                    break;

                default:
                    break;
            }

        }
        return cursor;
    }

    /**
     * Code 4 always returns directly, giving null when the service returns an empty id; a failed
     * code 1 add and unmatched URIs go to super.insert.
     */
    @Override
    protected Uri insert(ServiceManager serviceManager, Uri uri, ContentValues values) {
        Uri result = null;
        if (serviceManager != null) {
            ContactsService contactsService = serviceManager.getContactsService();
            switch (matchUri(uri)) {
                case 1:
                    Contacts contacts = ContentValuesConverter.valuesToContacts(values);
                    int addReturnIndex = contactsService.addContacts(contacts);
                    if (addReturnIndex == 0) {
                        mContext.getContentResolver().notifyChange(ProviderContract.ContactUris.contactsUri(packageName), null);
                        // The appended id is the uuid string's hashCode, so it can be negative,
                        // e.g. ".../-123"; it is computed from the uuid text, not read from
                        // storage.
                        int id = contacts.getUuid().hashCode();
                        return ContentUris.withAppendedId(ProviderContract.ContactUris.contactIdUri(packageName), id);
                    }
                    break;
                case 4:
                    String contactsId = contactsService.addOrUpdateContactsByPhone(ContentValuesConverter.valuesToContacts(values));
                    if (!TextUtils.isEmpty(contactsId)) {
                        mContext.getContentResolver().notifyChange(ProviderContract.ContactUris.contactsUri(packageName), null);
                        // The returned URI is just the service's id string parsed as a Uri, not a
                        // path under the authority.
                        result = Uri.parse(contactsId);
                    }
                    return result;
                default:
                    break;
            }
            result = super.insert(serviceManager, uri, values);


        }
        return result;
    }
}
