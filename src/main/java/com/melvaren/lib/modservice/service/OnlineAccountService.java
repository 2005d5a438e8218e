/*
 * Fetches the current user's payment binding details and account status on an IntentService worker
 * thread and reports each outcome by broadcasting the request Intent locally. The binding query is
 * cache-first: a usable entry from ServicePreferences is broadcast at once, then CmbcPayApi is
 * consulted, and a changed result is saved back and broadcast, so a receiver may get one or two
 * broadcasts per request. onHandleIntent dispatches on the action string.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.AccountStatusRequest;
import com.melvaren.useragent.api.CmbcPayApi;
import com.melvaren.useragent.bean.MMRPayBindInfo;
import com.melvaren.useragent.result.AccountStatusResult;

public class OnlineAccountService extends IntentService {
    public OnlineAccountService() {
        super("OnlineAccountService");
    }

    public static void startQueryBindInfo(Context context) {
        Intent intent = new Intent(context, OnlineAccountService.class);
        intent.setAction("action.queryBindInfo");
        context.startService(intent);
    }

    private void handleQueryBindInfo(Intent intent) {
        boolean result = false;
        String resultDesc = "";
        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();
        do {
            boolean hasCache = false;
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncAgent = (SyncUserAgent) agent;
                String token = syncAgent.getUserInfo().getToken();
                String userId = syncAgent.getUserInfo().getUserId();
                String bookId = syncAgent.getCurrentBookId();

                MMRPayBindInfo localBind = ServicePreferences.getPayBindInfo(this, userId, bookId);
                // A cached entry counts as usable only with a non-empty bindId and merchantStatus
                // 0; it is broadcast at once as a success, and if weChatPayStatus and aliPayStatus
                // are both 0 as well, no network query follows.
                if (!TextUtils.isEmpty(localBind.bindId) && localBind.merchantStatus == 0) {
                    result = true;
                    hasCache = true;
                    intent.putExtra("extra.result", true);
                    intent.putExtra("extra.bindInfo", localBind);
                    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
                    if (localBind.weChatPayStatus == 0
                            && localBind.aliPayStatus == 0) {
                        return;
                    }
                }

                // This is reached with or without a cached broadcast; when offline, a second
                // broadcast reports failure after any cached success.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    result = false;
                    resultDesc = "请打开网络";
                    break;
                }

                CmbcPayApi payApi = new CmbcPayApi();
                MMRPayBindInfo netBind = payApi.queryBindInfo(token, bookId, userId);
                // A fresh result replaces the cache and is broadcast unless all four compared
                // fields equal the cached ones, in which case the earlier cached broadcast stands.
                if (netBind != null) {
                    // cached info is already up to date
                    if (hasCache && netBind.bindId.equals(localBind.bindId)
                            && netBind.merchantStatus == localBind.merchantStatus
                            && netBind.weChatPayStatus == localBind.weChatPayStatus
                            && netBind.aliPayStatus == localBind.aliPayStatus) {
                        return;
                    }
                    result = true;
                    intent.putExtra("extra.bindInfo", netBind);
                    ServicePreferences.savePayBindInfo(this, userId, bookId, netBind);
                    break;
                }

                // A failed lookup after a cached broadcast sends nothing more; with no cache it
                // reports failure with an empty resultDesc.
                if (hasCache) {
                    return;
                }

                result = false;
                break;
            }
            // Reached only when the current user is not a SyncUserAgent, because every path inside
            // the if leaves by break or return.
            result = false;
            resultDesc = "请先登录示例账号";
        } while (false);

        intent.putExtra("extra.result", result);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * extra.result holds the AccountStatusResult itself, which is null on failure or when no
     * SyncUserAgent is logged in; in that last case resultDesc stays empty, otherwise the
     * request's message or a fixed fallback explains the null.
     */
    private void handleAccountStatus(Intent intent) {
        String resultDesc = "";
        AccountStatusResult accountStatusResult = null;
        ServiceAgent agent = UserManager.getInstance(this).getCurrentUser();

        do {
            if (agent instanceof SyncUserAgent) {
                SyncUserAgent syncAgent = (SyncUserAgent) agent;

                String token = syncAgent.getUserInfo().getToken();
                String bookId = syncAgent.getCurrentBookId();

                AccountStatusRequest request = new AccountStatusRequest();
                accountStatusResult = request.requestAccountStatus(token, bookId);
                if (accountStatusResult == null) {
                    resultDesc = request.getResponse().getMessage();
                    if (TextUtils.isEmpty(resultDesc)) {
                        resultDesc = "查询支付通道状态失败";
                    }
                }
                break;
            }
        } while (false);

        intent.putExtra("extra.result", accountStatusResult);
        intent.putExtra("extra.resultDesc", resultDesc);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("action.queryAccountStatus".equals(action)) {
            handleAccountStatus(intent);
        } else if ("action.queryBindInfo".equals(action)) {
            handleQueryBindInfo(intent);
        }
    }
}
