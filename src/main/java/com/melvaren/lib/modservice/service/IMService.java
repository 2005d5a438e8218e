/*
 * Runs the instant-messaging client for the current user as both a started and a bound service. On
 * each start command, ImLoginTask fetches NIM account pairs for the user's book, saves them,
 * refreshes the member cache and logs in. The member cache maps NIM account ids to BookMember
 * records and feeds the UserInfoProvider that supplies names and avatars to the IM library. When a
 * local broadcast reports a successful push and ChangeTracker holds pending changes,
 * SyncNotifyTask messages the other members of the book. Incoming push messages for the current
 * book become local broadcasts or an account-book refresh.
 */
package com.melvaren.lib.modservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modservice.bean.AccountUserInfo;
import com.melvaren.lib.modservice.parser.ChangeTracker;
import com.melvaren.lib.modservice.parser.ImClient;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.LegacyServiceAgent;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.SyncRequest;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网易IM后台服务
 * <ul>
 * <li>1.提供IM对外接口</li>
 * <li>2.接收消息，派发给业务逻辑服务</li>
 * </ul>
 */

public class IMService extends Service implements ImClient.MessageListener {
    /**
     * Plain flag for callers; this class itself only resets it, in onDestroy.
     */
    private boolean syncing = false;

    /**
     * Binder returned from onBind; clients in the same process use getService to call the service
     * directly.
     */
    public class LocalBinder extends Binder {
        public IMService getService() {
            return IMService.this;
        }
    }

    private LocalBinder mLocalBinder = new LocalBinder();

    public static void startIMService(Context context) {
        Intent intent = new Intent(context, IMService.class);
        context.startService(intent);
    }

    /**
     * Does nothing when connection is null; flags pass straight to bindService.
     */
    public static void bindIMService(Context context, ServiceConnection connection, int flags) {
        if (connection != null) {
            Intent intent = new Intent(context, IMService.class);
            context.bindService(intent, connection, flags);
        }
    }

    public static void unbindIMService(Context context, ServiceConnection connection) {
        if (connection != null) {
            context.unbindService(connection);
        }
    }

    public static void stopIMService(Context context) {
        Intent intent = new Intent(context, IMService.class);
        context.stopService(intent);
    }

    /**
     * Keyed by NIM account id, not by user id. MemberQueryTask fills it on a background thread
     * while the UserInfoProvider reads it on the main thread, and the concurrent map lets both
     * share it. Later queries overwrite entries, but nothing here removes them.
     */
    private Map<String, BookMember> memberMap = new ConcurrentHashMap<String, BookMember>();

    private QuerySuccessCallback querySuccessListener = null;

    public static interface QuerySuccessCallback {
        public void onQuerySuccess();
    }

    /**
     * refreshReceiver starts no second task of a type while the earlier one has not finished.
     */
    private SyncNotifyTask manifestSyncTask = null;
    private SyncNotifyTask settingSyncTask = null;
    private ImLoginTask loginTask = null;
    private MemberQueryTask memberQueryTask = null;

    /**
     * Reacts only to the three registered actions, and only when extra.result is true.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {



        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (("action.backgroundPushingSuccess".equals(action)
                    || "action.refreshAccountBook".equals(action)
                    || "action.pushAllAccountBooks".equals(action))
                    && intent.getBooleanExtra("extra.result", false)) {
                // A manifest notification starts only when ChangeTracker has manifest changes and
                // no earlier manifest task is pending or running. Otherwise this broadcast does
                // nothing for that kind; the setting check below follows the same rule.
                if (ChangeTracker.hasManifestChange() && (manifestSyncTask == null ||
                        manifestSyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    manifestSyncTask = new SyncNotifyTask(10001);
                    manifestSyncTask.execute();
                }

                if (ChangeTracker.hasSettingChange() && (settingSyncTask == null ||
                        settingSyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
                    settingSyncTask = new SyncNotifyTask(10002);
                    settingSyncTask.execute();
                }
            }
        }
    };

    private UserInfoProvider userInfoProvider = new UserInfoProvider() {

        private int getResourceId(String res, String defType) {
            return IMService.this.getResources().getIdentifier(res, defType,
                    IMService.this.getPackageName());
        }

        private int getAvatarResId(String pUrl) {
            String targetRes = "avatar_default";
            if (!TextUtils.isEmpty(pUrl) && pUrl.startsWith("file://")) {
                targetRes = pUrl.substring("file://".length())
                        .replaceAll("\\..*", "");
            }
            // getIdentifier returns 0 when no drawable has that name.
            return getResourceId(targetRes, "drawable");
        }

        @Override
        public Bitmap getAvatarForMessageNotifier(String account) {
            // Members not in the cache get the default avatar.
            int resId = memberMap.containsKey(account) ? getAvatarResId(memberMap
                    .get(account).getAvatarUrl()) : getResourceId(
                    "avatar_default", "drawable");
            BitmapDrawable drawable = (BitmapDrawable) IMService.this
                    .getResources().getDrawable(resId);
            return drawable.getBitmap();
        }

        @Override
        public int getDefaultIconResId() {
            return getResourceId("avatar_default", "drawable");
        }

        @Override
        public Bitmap getTeamIcon(String teamId) {
            return null;
        }

        @Override
        public UserInfoProvider.UserInfo getUserInfo(String account) {
            AccountUserInfo userInfo = null;
            if (memberMap.containsKey(account)) {
                String uName = memberMap.get(account).getDisplayName();
                String uIcon = memberMap.get(account).getAvatarUrl();
                // The icon field carries the drawable resource id as decimal text, not a URL.
                String uIconId = "" + getAvatarResId(uIcon);
                userInfo = new AccountUserInfo(account, uName, uIconId);
            } else {
                // Accounts not in the cache still get an entry, with a placeholder name and no
                // icon.
                userInfo = new AccountUserInfo(account, "未知", null);
            }

            return userInfo;
        }

        @Override
        public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
            return memberMap.containsKey(account) ? memberMap.get(account).getDisplayName() : "未知";
        }

    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mLocalBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // 注册本地广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.backgroundPushingSuccess");
        intentFilter.addAction("action.refreshAccountBook");
        intentFilter.addAction("action.pushAllAccountBooks");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);

        // Incoming messages and user-info requests from the IM library are routed to this instance
        // until onDestroy calls ImClient.release.
        ImClient.setMessageListener(this);
        ImClient.setUserInfoProvider(userInfoProvider);

        accountObserver = new AccountBookObserver();
        // notifyForDescendants is true, so changes to any URI under the account-book URI also
        // refresh the member cache.
        getContentResolver().registerContentObserver(ProviderContract.AccountBook.getUri(getPackageName()),
                true, accountObserver);

    }

    private class AccountBookObserver extends ContentObserver {

        AccountBookObserver() {
            // The Handler is created on the thread running onCreate, so onChange, and the
            // AsyncTask it starts, run there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            refreshMembers();
        }
    }

    private AccountBookObserver accountObserver;

    @Override
    public void onDestroy() {
        // Releases the IM client, then cancels every background task. cancel(true) may interrupt
        // doInBackground, and a cancelled AsyncTask does not run onPostExecute, so no login,
        // notification or listener call follows destruction.
        ImClient.release();

        if (loginTask != null) {
            loginTask.cancel(true);
        }
        if (manifestSyncTask != null) {
            manifestSyncTask.cancel(true);
        }
        if (settingSyncTask != null) {
            settingSyncTask.cancel(true);
        }
        if (memberQueryTask != null) {
            memberQueryTask.cancel(true);
        }
        setSyncing(false);

        // Both were registered in onCreate; leaving either registered would keep this instance
        // reachable after destruction.
        getContentResolver().unregisterContentObserver(accountObserver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command logs in again with a null callback, which replaces any callback a
        // bound client set through startLogin.
        startLogin(null);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The callback is stored in ImClient before the task runs, and onLoginResult reads it back
     * from there. Any previous login task is cancelled, so only the newest one reaches its result
     * step.
     */
    public void startLogin(ImClient.LoginCallback callback) {
        ImClient.setLoginCallback(callback);
        // 登陆
        if (loginTask != null) {
            loginTask.cancel(true);
        }
        loginTask = new ImLoginTask();
        loginTask.execute();
    }

    /**
     * Cancels any running query, so only the latest one updates the map and calls the listener.
     */
    public void refreshMembers() {
        if (memberQueryTask != null) {
            memberQueryTask.cancel(true);
        }
        memberQueryTask = new MemberQueryTask();
        memberQueryTask.execute();
    }

    /**
     * Called on the main thread after a successful member query; null turns it off.
     */
    public void setQuerySuccessListener(QuerySuccessCallback callback) {
        this.querySuccessListener = callback;
    }

    /**
     * Push messages are JSON objects carrying bookId and type, and only those for a sync user's
     * current book are handled. Example: type 10001 sends action.newManifest, type 10002 starts an
     * account-book refresh, and other types are ignored.
     */
    @Override
    public void onPushMessage(String message) {
        ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
        if (userAgent instanceof SyncUserAgent) {
            String bookId = ((SyncUserAgent) userAgent).getCurrentBookId();

            int notifyType = 0;

            Log.d("IMService", "收到通知: " + message);

            try {
                JSONObject msgInfo = new JSONObject(message);
                if (bookId.equals(msgInfo.optString("bookId"))) {
                    // getInt throws when type is missing or not a number; the catch below only
                    // logs it.
                    notifyType = msgInfo.getInt("type");
                    switch (notifyType) {
                        case 10001:
                            Intent intent = new Intent("action.newManifest");
                            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                            break;
                        case 10002:
                            // Falls into default, which only breaks.
                            MMRDataService.startRefreshAccountBook(this);
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                Log.e("IMService", "通知解析失败: " + message);
            }

        }
    }

    /**
     * Messages are only logged, and only for sync users.
     */
    @Override
    public void onMessages(List<String> messages) {
        ServiceAgent userAgent = UserManager.getInstance(this).getCurrentUser();
        if (userAgent instanceof SyncUserAgent) {
            for (String imMessage : messages) {
                Log.d("IMService", "收到消息: " + imMessage);
            }
        }

    }

    /**
     * 消息包装
     *
     * @param content 信息内容
     * @param type    信息类型
     * @return 加了信息头的信息
     */
    private String wrapMessage(String content, int type) {
        // 获取相关信息
        UserManager userManager = UserManager.getInstance(this);
        com.melvaren.lib.modcore.model.UserInfo userInfo = userManager.getCurrentUserInfo();
        // Requires the current user to be a SyncUserAgent, or the cast fails. The book name stays
        // empty when no service manager is available.
        SyncUserAgent agent = (SyncUserAgent) (userManager.getCurrentUser());
        String bookName = "";
        ServiceManager serviceManager = agent.getServiceManager();
        if (serviceManager != null) {
            bookName = serviceManager.getBookService().getBookInfo().getBookName();
        }

        JSONObject msg = new JSONObject();
        try {
            msg.put("content", content);
            // isManager is true for anyone PermissionManager does not report as staff.
            msg.put("isManager", !PermissionManager.isStaff());
            msg.put("type", type);
            msg.put("userID", userInfo.getUserId());
            msg.put("userName", userInfo.getDisplayName());
            msg.put("bookId", agent.getCurrentBookId());
            msg.put("bookName", bookName);
        } catch (JSONException e) {
            Log.i("IMService", "msg wrap fail");
        }

        return msg.toString();
    }

    /**
     * 登陆
     */
    private class ImLoginTask extends AsyncTask<Void, Void, HashMap<String, String>> {


        /**
         * Runs on the background thread. It returns an empty map unless the user is a sync user
         * with user info, a non-empty token and a non-empty current book id. In that case it
         * fetches the server's NIM account map and saves it, so later getNimAccountId lookups can
         * resolve user ids.
         */
        protected HashMap<String, String> fetchLoginMap(Void... params) {
            HashMap<String, String> loginMap = new HashMap<String, String>();
            ServiceAgent userAgent = UserManager.getInstance(IMService.this).getCurrentUser();
            if (userAgent instanceof SyncUserAgent) {
                SyncUserAgent agent = (SyncUserAgent) userAgent;
                com.melvaren.lib.modcore.model.UserInfo userInfo = agent.getUserInfo();
                if (userInfo != null) {
                    String token = userInfo.getToken();
                    if (!TextUtils.isEmpty(token)) {
                        String shopId = agent.getCurrentBookId();
                        if (!TextUtils.isEmpty(shopId)) {
                            loginMap = new SyncRequest().getNimList(token, shopId);
                            ServicePreferences.saveNimAccounts(IMService.this, loginMap);
                        }
                    }
                }
            }

            return loginMap;
        }

        /**
         * Runs on the main thread. The member refresh starts only after the accounts were saved,
         * so members can be keyed by their NIM ids.
         */
        protected void onLoginResult(HashMap<String, String> response) {
            super.onPostExecute(response);

            refreshMembers();

            com.melvaren.lib.modcore.model.UserInfo userInfo = UserManager.getInstance(IMService.this).getCurrentUserInfo();
            if (userInfo != null) {
                // The map is keyed by user id, and each value holds two comma-separated parts.
                String currentAccount = response.get(userInfo.getUserId());
                if (currentAccount == null) {
                    ImClient.LoginCallback listener = ImClient.getLoginCallback();
                    if (listener != null) {
                        listener.onLocalNoAccount();
                    }
                } else {
                    // The parts go to ImClient.login in swapped order. Example: the value p,q logs
                    // in with (q, p). Values with any other number of parts skip login without
                    // notice.
                    String[] accountArr = currentAccount.split(",");
                    if (accountArr.length == 2) {
                        ImClient.login(accountArr[1], accountArr[0]);
                    }
                }

            }
        }

        @Override
        protected HashMap<String, String> doInBackground(Void... params) {
            return fetchLoginMap(params);
        }

        @Override
        protected void onPostExecute(HashMap<String, String> stringStringHashMap) {
            onLoginResult(stringStringHashMap);
        }
    }

    /**
     * 成员信息查询
     */
    private class MemberQueryTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Each member is stored under the NIM account id saved by ImLoginTask for its user id.
         * Members of several books with the same user id share one entry, and the last one written
         * wins.
         */
        private void cacheMembers(BookMember[] members) {
            for (BookMember m : members) {
                String userId = m.getUserId();
                String nimId = ServicePreferences.getNimAccountId(IMService.this, userId);
                memberMap.put(nimId, m);
                Log.d("IMService", "获取到店员信息：userId + " + userId);
            }
        }

        /**
         * Legacy users have no sync books and get false. Otherwise every book's members are read
         * between beginRead and endRead, and endRead runs even when a query throws. A
         * RuntimeException from any book returns false, though members from earlier books stay
         * cached.
         */
        protected Boolean loadMembers(Void... params) {
            ServiceAgent userAgent = UserManager.getInstance(IMService.this).getCurrentUser();
            if (userAgent instanceof LegacyServiceAgent) {
                return false;
            }
            boolean success = false;
            userAgent.beginRead();
            try {
                SyncUserAgent syncUserAgent = (SyncUserAgent) userAgent;
                List<String> bookIds = syncUserAgent.listBookIds();
                for (String bookId : bookIds) {
                    ServiceManager serviceManager = syncUserAgent.getServiceManager(bookId);
                    PermissionService permissionService = serviceManager.getPermissionService();
                    BookMember[] members = permissionService.queryAllMembers();
                    cacheMembers(members);
                }
                success = true;
            } catch (RuntimeException er) {
                Log.e("IMService", er.getMessage());
            } finally {
                userAgent.endRead();
            }

            return success;
        }

        /**
         * The listener is called only on success, and on the main thread.
         */
        protected void onMembersLoaded(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                Log.d("IMService", "Successfully query all users‘ bookMember into mBookMemberMap.");
                if (querySuccessListener != null) {
                    querySuccessListener.onQuerySuccess();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return loadMembers(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            onMembersLoaded(aBoolean);
        }
    }

    /**
     * 数据同步通知
     */
    private class SyncNotifyTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Start empty and are replaced by the queries in prepareNotification.
         */
        BookMember[] ownMembers = new BookMember[0];
        BookMember[] otherMembers = new BookMember[0];

        /**
         * Stays empty for notify types other than 10001 and 10002.
         */
        String message = "";

        private int notifyType = 0;

        public SyncNotifyTask(int notifyType) {
            this.notifyType = notifyType;
        }

        /**
         * Queries the current book's own members and its cash-register members, then builds the
         * JSON message for the type. Success is true only if all of that finished without a
         * RuntimeException.
         */
        protected Boolean prepareNotification(Void... params) {
            ServiceAgent userAgent = UserManager.getInstance(IMService.this).getCurrentUser();
            userAgent.beginRead();
            boolean success = false;
            try {
                ServiceManager serviceManager = userAgent.getServiceManager();
                PermissionService permissionService = serviceManager.getPermissionService();
                ownMembers = permissionService.queryAllMembers();
                otherMembers = permissionService.queryCashRegisterMembers();
                switch (notifyType) {
                    case 10001:
                        message = wrapMessage("您有新的货单变更数据未同步，请及时同步数据", 10001);
                        break;
                    case 10002:
                        message = wrapMessage("基础设置发生改变，请及时同步数据", 10002);
                        Log.d("IMService", "基础设置发生改变，发出notification");
                        break;
                }
                success = true;
            } catch (RuntimeException er) {
                Log.e("IMService", er.getMessage());
            } finally {
                userAgent.endRead();
            }

            return success;
        }

        /**
         * Sends the same message to each member in both lists except the current user and members
         * with an empty user id, addressed by the NIM id saved for each user id. ChangeTracker is
         * cleared only after sending, and only when the query succeeded and user info exists. A
         * failed run therefore leaves the changes pending for the next broadcast.
         */
        protected void notifyMembers(Boolean result) {
            super.onPostExecute(result);
            if (result) {
                com.melvaren.lib.modcore.model.UserInfo uInfo = UserManager.getInstance(IMService.this).getCurrentUserInfo();
                if (uInfo != null) {
                    String currentId = uInfo.getUserId();
                    for (BookMember member : ownMembers) {
                        String userId = member.getUserId();
                        if (StringUtils.isNotEmpty(userId) && !currentId.equals((userId))) {
                            ImClient.sendMessage(ServicePreferences.getNimAccountId(IMService.this, userId), message);
                        }
                    }
                    for (BookMember member : otherMembers) {
                        String userId = member.getUserId();
                        if (StringUtils.isNotEmpty(userId) && !currentId.equals(userId)) {
                            ImClient.sendMessage(ServicePreferences.getNimAccountId(IMService.this, userId), message);
                        }
                    }
                    ChangeTracker.clearChanges();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            return prepareNotification(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            notifyMembers(aBoolean);
        }
    }

    /**
     * Looks up by NIM account id, not user id, and returns null when that account is not cached.
     */
    public BookMember getMember(String nimAccount) {
        return memberMap.get(nimAccount);
    }

    public UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    public void setSyncing(boolean syncing) {
        this.syncing = syncing;
    }

    public boolean isSyncing() {
        return syncing;
    }
}
