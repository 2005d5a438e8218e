/*
 * Exposes the module's data through one ContentProvider that forwards query, insert, update,
 * delete and getType to a handler chosen by a UriRouter for the given Uri. The router and package
 * name are static and built once in onCreate, with every handler given the authority derived from
 * the package name. Every provider instance in the process therefore reuses the same handler set.
 * When the router yields no handler, calls return null or 0 instead of failing. delete and update
 * notify observers on the request Uri, while insert notifies on the Uri the handler returns.
 */
package com.melvaren.lib.modservice.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.melvaren.lib.modservice.dispatch.AccountProvider;
import com.melvaren.lib.modservice.dispatch.SettingsProvider;
import com.melvaren.lib.modservice.dispatch.PermissionProvider;
import com.melvaren.lib.modservice.dispatch.CalculateProvider;
import com.melvaren.lib.modservice.dispatch.CardDiscountProvider;
import com.melvaren.lib.modservice.dispatch.CategoryProvider;
import com.melvaren.lib.modservice.dispatch.ContactsProvider;
import com.melvaren.lib.modservice.dispatch.CounterPartyProvider;
import com.melvaren.lib.modservice.dispatch.JournalHandler;
import com.melvaren.lib.modservice.dispatch.UriRouter;
import com.melvaren.lib.modservice.dispatch.UriHandler;
import com.melvaren.lib.modservice.dispatch.MemberHandler;
import com.melvaren.lib.modservice.dispatch.NoteHandler;
import com.melvaren.lib.modservice.dispatch.OrderHandler;
import com.melvaren.lib.modservice.dispatch.PrinterProvider;
import com.melvaren.lib.modservice.dispatch.QuotaHandler;
import com.melvaren.lib.modservice.dispatch.ReportHandler;
import com.melvaren.lib.modservice.dispatch.SettingHandler;
import com.melvaren.lib.modservice.dispatch.TemplateHandler;
import com.melvaren.lib.modservice.dispatch.UserHandler;
import com.melvaren.lib.modservice.dispatch.VendorHandler;
import com.melvaren.lib.modservice.dispatch.WalletHandler;
import com.melvaren.lib.modservice.dispatch.WarehouseProvider;

public class MMRContentProvider extends ContentProvider {
    /**
     * Static, so it survives across provider instances. The data methods assume onCreate has
     * already filled it, which Android does before dispatching calls to a provider.
     */
    private static UriRouter uriRouter = null;
    /**
     * Used only as the "already initialized" marker, together with uriRouter.
     */
    private static String packageName = null;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Observers on the request Uri are notified even when no handler matched or nothing was
        // deleted, so listeners may refresh with no change.
        UriHandler subHandler = uriRouter.route(uri);
        int count = 0;
        if (subHandler != null) {
            count = subHandler.delete(uri, selection, selectionArgs);
        }

        //通知观察者
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns null for a Uri that the router maps to no handler.
        UriHandler subHandler = uriRouter.route(uri);
        String type = null;
        if (subHandler != null) {
            type = subHandler.getType(uri);
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // 1 路由到对应的操作类进行数据库插入操作
        UriHandler subHandler = uriRouter.route(uri);
        Uri u = null;
        if (subHandler != null) {
            u = subHandler.insert(uri, values);
        }
        // 2 通知观察者
        if (u != null) {
            // Only a successful insert notifies, and it notifies the new row's Uri returned by the
            // handler rather than the request Uri.
            Context context = this.getContext();
            context.getContentResolver().notifyChange(u, null);
        }
        return u;
    }

    @Override
    public boolean onCreate() {
        // Builds the router only when either static is missing. A second provider instance in the
        // same process keeps the first one's handlers, including the context they were created
        // with.
        if (TextUtils.isEmpty(packageName) || uriRouter == null) {
            packageName = this.getContext().getPackageName();
            // Every handler below receives this same authority string derived from the package
            // name.
            String authority = ProviderContract.getAuthority(packageName);

            uriRouter = new UriRouter();
            uriRouter.addHandler(new CalculateProvider(this.getContext(), authority));
            uriRouter.addHandler(new VendorHandler(this.getContext(), authority));
            uriRouter.addHandler(new QuotaHandler(this.getContext(), authority));
            uriRouter.addHandler(new CategoryProvider(this.getContext(), authority));
            uriRouter.addHandler(new NoteHandler(this.getContext(), authority));
            uriRouter.addHandler(new OrderHandler(this.getContext(), authority));
            uriRouter.addHandler(new WalletHandler(this.getContext(), authority));
            uriRouter.addHandler(new MemberHandler(this.getContext(), authority));
            uriRouter.addHandler(new SettingsProvider(this.getContext(), authority));
            uriRouter.addHandler(new PermissionProvider(this.getContext(), authority));
            uriRouter.addHandler(new ReportHandler(this.getContext(), authority));
            uriRouter.addHandler(new SettingHandler(this.getContext(), authority));
            uriRouter.addHandler(new TemplateHandler(this.getContext(), authority));
            uriRouter.addHandler(new CounterPartyProvider(this.getContext(), authority));
            uriRouter.addHandler(new ContactsProvider(this.getContext(), authority));
            uriRouter.addHandler(new AccountProvider(this.getContext(), authority));
            uriRouter.addHandler(new CardDiscountProvider(this.getContext(), authority));
            uriRouter.addHandler(new WarehouseProvider(this.getContext(), authority));
            uriRouter.addHandler(new JournalHandler(this.getContext(), authority));
            uriRouter.addHandler(new UserHandler(this.getContext(), authority));
            uriRouter.addHandler(new PrinterProvider(this.getContext(), authority));
        }
        // Always reports success, including when setup was skipped because the statics already
        // existed.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // 路由到对应的操作类进行查询
        UriHandler subHandler = uriRouter.route(uri);
        // A query with no matching handler returns a null cursor.
        Cursor cursor = null;
        if (subHandler != null) {
            cursor = subHandler.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        return cursor;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        // Follows the same notification rule as delete: the request Uri is notified whatever the
        // count.
        UriHandler subHandler = uriRouter.route(uri);
        int count = 0;
        if (subHandler != null) {
            count = subHandler.update(uri, values, selection, selectionArgs);
        }

        //通知观察者
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

}
