/*
 * Runs takeout category add, rename and delete requests on the IntentService worker thread and
 * reports each outcome by local broadcast. The static start methods pack the arguments into an
 * Intent whose action picks the operation, and onHandleIntent routes it to the matching handler.
 * Every handler follows the same path: it needs an available network and a SyncUserAgent as
 * current user, takes that user's token and current book id, calls CategoryApi, then rebroadcasts
 * the Intent it received with a boolean "result" extra added.
 */
package com.melvaren.lib.modservice.service.takeout;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.order.CategoryApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 和外卖分类同步相关服务。
 */

public class TakeoutCategoryService extends IntentService {

    /**
     * These action strings select the operation in onHandleIntent and are also the broadcast
     * actions listeners must register for, because the handlers rebroadcast the incoming Intent
     * with its action unchanged.
     */
    private static final String ACTION_INSERT = "action.insert";
    private static final String ACTION_UPDATE = "action.update";
    private static final String ACTION_DELETE = "action.delete";

    /**
     * 添加分类。
     *
     * @param categoryName 分类名称。
     */
    public static void startInsert(Context context, String source, String categoryName) {
        // The source goes under "key.index" and the name under "key.categoryNewName"; handleInsert
        // reads these same keys, so both sides must change together.
        Intent intent = new Intent(context, TakeoutCategoryService.class);
        intent.setAction(ACTION_INSERT);
        intent.putExtra("key.index", source);
        intent.putExtra("key.categoryNewName", categoryName);

        context.startService(intent);
    }

    /**
     * 更新分类名称。
     *
     * @param oldCategoryName 旧分类名称。
     * @param newCategoryName 新分类名称。
     */
    public static void startUpdate(Context context, String oldCategoryName,
                                   String newCategoryName, String oldSource) {

        Intent intent = new Intent(context, TakeoutCategoryService.class);
        intent.setAction(ACTION_UPDATE);
        intent.putExtra("key.categoryOldName", oldCategoryName);
        intent.putExtra("key.categoryNewName", newCategoryName);
        // The old source uses the same "key.index" key as startInsert, and the new name shares the
        // insert's name key.
        intent.putExtra("key.index", oldSource);

        context.startService(intent);
    }

    /**
     * 删除分类。
     *
     * @param categoryList 分类列表。
     */
    public static void startDelete(Context context, List<String> categoryList) {
        Intent intent = new Intent(context, TakeoutCategoryService.class);
        intent.setAction(ACTION_DELETE);
        // putStringArrayListExtra needs an ArrayList, so any List is copied first; a null list
        // fails here with a NullPointerException on the caller's thread.
        intent.putStringArrayListExtra("key.categoryNameList", new ArrayList<String>(categoryList));

        context.startService(intent);
    }

    public TakeoutCategoryService() {
        // The name labels the worker thread, on which IntentService handles queued intents one at
        // a time.
        super("TakeoutCategoryService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String action = intent.getAction();
        // Matching ignores case; a null or unknown action matches no branch, so nothing runs and
        // no broadcast is sent.
        if (ACTION_INSERT.equalsIgnoreCase(action)) {
            handleInsert(intent);
        } else if (ACTION_UPDATE.equalsIgnoreCase(action)) {
            handleUpdate(intent);
        } else if (ACTION_DELETE.equalsIgnoreCase(action)) {
            handleDelete(intent);
        }
    }

    /**
     * 添加分类。
     */
    private void handleInsert(Intent intent) {
        final String categoryName = intent.getStringExtra("key.categoryNewName");
        final String source = intent.getStringExtra("key.index");

        // result stays false when the network is down or the current user is not a SyncUserAgent,
        // so receivers get false without any API call being made.
        boolean result = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            final ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                final SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                final String token = syncUserAgent.getUserInfo().getToken();
                final String bookId = syncUserAgent.getCurrentBookId();

                CategoryApi categoryApi = new CategoryApi();
                result = categoryApi.addCategory(token, bookId, source, categoryName);
            }
        }

        // The rebroadcast Intent keeps its request extras, so a receiver can tell which category
        // name the result belongs to.
        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 更新分类名称。
     */
    private void handleUpdate(Intent intent) {
        final String oldCategoryName = intent.getStringExtra("key.categoryOldName");
        final String newCategoryName = intent.getStringExtra("key.categoryNewName");
        final String oldSource = intent.getStringExtra("key.index");

        boolean result = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            final ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                final SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                final String token = syncUserAgent.getUserInfo().getToken();
                final String bookId = syncUserAgent.getCurrentBookId();

                CategoryApi categoryApi = new CategoryApi();
                result = categoryApi.updateCategory(token, bookId, oldCategoryName, newCategoryName, oldSource);
            }
        }

        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * 删除分类。
     */
    private void handleDelete(Intent intent) {
        // The whole list goes to a single deleteCategories call, so the broadcast carries one
        // result for all names rather than one per name.
        ArrayList<String> categoryList = intent.getStringArrayListExtra("key.categoryNameList");

        boolean result = false;
        if (NetworkUtils.isNetworkAvailable(this)) {
            final ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                final SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                final String token = syncUserAgent.getUserInfo().getToken();
                final String bookId = syncUserAgent.getCurrentBookId();

                CategoryApi categoryApi = new CategoryApi();
                result = categoryApi.deleteCategories(token, bookId, categoryList);
            }
        }

        intent.putExtra("result", result);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


}
