/*
 * Runs account and shop-member operations off the main thread and reports each outcome by local
 * broadcast. Static starter methods pack an action string and extras into an intent and start the
 * service. IntentService then hands each intent, one after another, to onHandleIntent on its
 * worker thread, which dispatches to a handler. Handlers call UserManager or the current
 * SyncUserAgent, write the outcome as extras into the same intent, and rebroadcast it through
 * LocalBroadcastManager, so a receiver listens for the action it started. Register, login, join
 * and user-info refresh stop sync services before the handler and restart background sync after
 * it; logout and migrate only stop them.
 */
package com.melvaren.lib.modservice.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.melvaren.lib.common.net.ApiResponse;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.parser.ServicePreferences;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.ControlRequest;
import com.melvaren.useragent.bean.MMRMember;
import com.melvaren.useragent.bean.MMRMemberConfig;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import java.util.ArrayList;

/**
 * Every request is queued by IntentService and handled on one worker thread, so two handlers never
 * run at the same time inside this service.
 */
public class UserService extends IntentService {

    /**
     * The same LocalBinder instance is returned to every client that binds. Work requested through
     * intents does not depend on any binding.
     */
    private LocalBinder binder = new LocalBinder();

    /**
     * 用户操作
     */
    private static final String ACTION_AUTO_REGISTER = "action.autoRegister";
    /**
     * Handled by handleSwitchLocalUser, which always reports success and replies under
     * EXTRA_SWITCH_USER_RESULT rather than EXTRA_RESULT.
     */
    private static final String ACTION_SWITCH_LOCAL_USER = "action.switchLocalUser";
    /**
     * Shared by password login and token login; handleLogin chooses between them by whether
     * EXTRA_TOKEN is empty.
     */
    private static final String ACTION_LOGIN = "action.login";
    private static final String ACTION_USER_REGISTER = "action.userRegister";
    private static final String ACTION_REQUEST_RESET_PWD_CODE = "action.requestResetPwdCode";
    private static final String ACTION_CHECK_RESET_PWD_CODE = "action.checkResetPwdCode";
    private static final String ACTION_RESET_PWD = "action.resetPwd";
    /**
     * Sends a registration verification code; EXTRA_USER_VOICE picks voice delivery and defaults
     * to false when absent.
     */
    private static final String ACTION_REQUEST_REGIST_CODE = "action.requestRegistCode";
    private static final String ACTION_JOIN_ACCOUNT_BOOK = "action.joinAccountBook";
    private static final String ACTION_UPDATE_USER_INFO = "action.updateUserInfo";
    private static final String ACTION_REQUEST_USER_INFO = "action.requestUserInfo";
    /**
     * Matched in onHandleIntent with equalsIgnoreCase, unlike every other action, so a differently
     * cased action string still reaches handleValidateUser.
     */
    private static final String ACTION_VALIDATE_USER = "action.validateUser";
    /**
     * Replies with EXTRA_RESULT set to UserManager.isAutoRegisterEnabled(); nothing else is read
     * from the intent.
     */
    private static final String ACTION_MUST_REGISTER = "action.mustRegister";

    /**
     * The string value differs from the constant name. Both this action and
     * ACTION_QUERY_CASH_REGISTER_STATUS go to handleQueryBookMemberStatus, which reads the action
     * back to decide which member type to skip.
     */
    private static final String ACTION_QUERY_COMPONENT_STATUS = "action.queryBookMemberStatus";
    private static final String ACTION_QUERY_CASH_REGISTER_STATUS = "action.queryCashRegisterStatus";
    private static final String ACTION_CHANGE_BOOK_MEMBER_STATUS = "action.changeBookMemberStatus";
    private static final String ACTION_REMOVE_BOOK_MEMBER = "action.removeBookMember";
    private static final String ACTION_INVITE = "action.invite";

    /**
     * Reply carries the MMRMember profile under EXTRA_PROFESSIONAL_STATUS when one is returned.
     */
    private static final String ACTION_CHECK_MMR_MEMBER_STATUS = "action.checkMMRMemberStatus";

    /**
     * Only handled when the network is available; offline, handleCheckMMRMemberConfig returns
     * before broadcasting, so no reply arrives.
     */
    private static final String ACTION_CHECK_MMR_MEMBER_CONFIG = "action.checkMMRMemberConfig";

    /**
     * 同步操作
     */
    private static final String ACTION_LOGOUT = "action.logout";
    /**
     * Reply uses EXTRA_MIGRATE_RESULT for the outcome, not EXTRA_RESULT.
     */
    private static final String ACTION_MIGRATE = "action.migrate";

    /**
     * 扩展数据
     */
    public static final String EXTRA_RESULT_DESCRIPTION = "extra.resultDescription";
    /**
     * Boolean success flag for most replies. Login, register, local-user switch and migrate report
     * under their own keys instead.
     */
    public static final String EXTRA_RESULT = "extra.result";
    public static final String EXTRA_USER_INFO = "extra.userInfo";
    /**
     * Carries the target member for remove and status changes, the account id for token login, and
     * the previous user id for migration.
     */
    public static final String EXTRA_USER_ID = "extra.userId";
    public static final String EXTRA_QR_CODE = "extra.qrCode";
    public static final String EXTRA_PROFESSIONAL_STATUS = "extra.professionalStatus";
    /**
     * Filled by the reset-code check with the string UserManager.getPassword returned, and
     * expected back as input by ACTION_RESET_PWD.
     */
    public static final String EXTRA_CHECK_CODE = "extra.checkCode";

    /**
     * 登录信息
     */
    public static final String EXTRA_USER_NAME = "extra.userName";
    public static final String EXTRA_USER_PASSWORD = "extra.userPassword";
    /**
     * A non-empty value here routes ACTION_LOGIN to token login; empty or absent means password
     * login.
     */
    public static final String EXTRA_TOKEN = "extra.token";

    /**
     * Holds the LoginResult object itself, including the error message set when name or password
     * is empty.
     */
    public static final String EXTRA_LOGIN_RESULT = "extra.loginResult";
    public static final String EXTRA_MIGRATE_RESULT = "extra.migrateResult";

    /**
     * Parcelable list of BookMember, present only when the member query succeeded.
     */
    public static final String EXTRA_BOOK_MEMBER_LIST = "extra.bookMemberList";

    public static final String EXTRA_USER_REGISTER_RESULT = "extra.userRegisterResult";
    public static final String EXTRA_SWITCH_USER_RESULT = "extra.switchUserResult";

    public static final String EXTRA_USER_VOICE = "extra.userVoice";
    /**
     * Optional registration code, and the code to verify for a password reset. When absent at
     * registration, the code-less register path is taken.
     */
    public static final String EXTRA_CODE = "extra.code";
    public static final String EXTRA_SMS_CODE = "extra.smsCode";
    /**
     * True asks setBookRole to close the member; a missing extra reads as false.
     */
    public static final String EXTRA_DISABLE_BOOK_MEMBER = "extra.disableBookMember";
    public static final String EXTRA_PHONE = "extra.phone";

    /**
     * The reply carries the auto-registered UserInfo, or null when any user already exists.
     */
    public static void startAutoRegister(Context context) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_AUTO_REGISTER);
        context.startService(intent);
    }

    public static void startUpdateUserInfo(Context context, UserInfo userInfo) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_UPDATE_USER_INFO);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        context.startService(intent);
    }

    /**
     * Shorthand for a reset-password code sent by the non-voice channel (isVoice false).
     */
    public static void startResetPwdCode(Context context, String userMobile) {
        startRequestResetPwdCode(context, userMobile, false);
    }

    public static void startValidateUser(Context context, String userName, String userPassword) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_VALIDATE_USER);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_USER_PASSWORD, userPassword);
        context.startService(intent);
    }

    public static void startResetPwd(Context context, String userMobile, String userPassword, String checkCode) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_RESET_PWD);
        intent.putExtra(EXTRA_USER_NAME, userMobile);
        intent.putExtra(EXTRA_USER_PASSWORD, userPassword);
        intent.putExtra(EXTRA_CHECK_CODE, checkCode);
        context.startService(intent);
    }

    public static void startRequestRegistCode(Context context, String userMobile, boolean isMustByVoice) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_REQUEST_REGIST_CODE);
        intent.putExtra(EXTRA_USER_NAME, userMobile);
        intent.putExtra(EXTRA_USER_VOICE, isMustByVoice);
        context.startService(intent);
    }

    public static void startLogin(Context context, String userName, String userPassword) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_LOGIN);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_USER_PASSWORD, userPassword);
        context.startService(intent);
    }

    /**
     * Sends the same ACTION_LOGIN as startLogin, so receivers cannot tell the two login kinds
     * apart by action alone.
     */
    public static void startLoginWithToken(Context context, String userName, String userId, String token) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_LOGIN);
        intent.putExtra(EXTRA_USER_NAME, userName);
        // token 同时作为密码传入，以通过登录时的非空检查
        intent.putExtra(EXTRA_USER_PASSWORD, token);
        // The user id is read only on the token path; password login ignores it.
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_TOKEN, token);
        context.startService(intent);
    }

    public static void startChangeBookMemberStatus(Context context, String userId, boolean isDisabled) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_CHANGE_BOOK_MEMBER_STATUS);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_DISABLE_BOOK_MEMBER, isDisabled);
        context.startService(intent);
    }

    /**
     * Stops ManifestOperateService and asks MMRDataService to stop background sync. onHandleIntent
     * calls this before any handler that can change or drop the current account, so sync is halted
     * while the user may change.
     */
    private void stopSyncServices() {
        stopService(ManifestOperateService.createIntent(this));
        MMRDataService.startStopSyncBackground(this);
    }

    public static void startQueryBookMemberStatus(Context context) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_QUERY_COMPONENT_STATUS);
        context.startService(intent);
    }

    public static void startRemoveBookMember(Context context, String userId) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_REMOVE_BOOK_MEMBER);
        intent.putExtra(EXTRA_USER_ID, userId);
        context.startService(intent);
    }

    public static void startRequestUserInfo(Context context) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_REQUEST_USER_INFO);
        context.startService(intent);
    }

    /**
     * When code is null no EXTRA_CODE is added, getStringExtra then yields null and userRegister
     * takes the code-less register call. An empty string is still added and takes the code path.
     */
    public static void startUserRegister(Context context, String userName, String userPassword, String code) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_USER_REGISTER);
        intent.putExtra(EXTRA_USER_NAME, userName);
        intent.putExtra(EXTRA_USER_PASSWORD, userPassword);
        if (code != null) {
            intent.putExtra(EXTRA_CODE, code);
        }
        context.startService(intent);
    }

    public static void startRequestResetPwdCode(Context context, String userMobile, boolean isVoice) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_REQUEST_RESET_PWD_CODE);
        intent.putExtra(EXTRA_USER_NAME, userMobile);
        intent.putExtra(EXTRA_USER_VOICE, isVoice);
        context.startService(intent);
    }

    /**
     * Uses the same action as the SMS variant. If an intent carried both codes,
     * handleJoinAccountBook would prefer the QR code.
     */
    public static void startJoinAccountBookByQr(Context context, String qrCode) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_JOIN_ACCOUNT_BOOK);
        intent.putExtra(EXTRA_QR_CODE, qrCode);
        context.startService(intent);
    }

    public static void startJoinAccountBookBySms(Context context, String smsCode) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_JOIN_ACCOUNT_BOOK);
        intent.putExtra(EXTRA_SMS_CODE, smsCode);
        context.startService(intent);
    }

    /**
     * Reuses the member query handler; the different action makes it skip members of type 0
     * instead of type 1.
     */
    public static void queryCashRegisterStatus(Context context) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_QUERY_CASH_REGISTER_STATUS);
        context.startService(intent);
    }

    public static void startInvite(Context context, String phone) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_INVITE);
        intent.putExtra(EXTRA_PHONE, phone);
        context.startService(intent);
    }

    public static void startLogout(Context context) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_LOGOUT);
        context.startService(intent);
    }

    /**
     * The reply carries the check code returned for this phone and code, to pass later into
     * startResetPwd.
     */
    public static void startCheckResetPwdCode(Context context, String phone, String code) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_CHECK_RESET_PWD_CODE);
        intent.putExtra(EXTRA_USER_NAME, phone);
        intent.putExtra(EXTRA_CODE, code);
        context.startService(intent);
    }

    public static void startCheckMMRMemberConfig(Context context) {
        Intent intent = new Intent(context, UserService.class);
        intent.setAction(ACTION_CHECK_MMR_MEMBER_CONFIG);
        context.startService(intent);
    }

    /**
     * The string names IntentService's worker thread.
     */
    public UserService() {
        super("UserService");
    }

    /**
     * Overrides IntentService's binding so clients receive the LocalBinder instead of no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null or unknown action matches no branch, because each comparison is called on the
        // constant; the intent is dropped with no broadcast.
        String action = intent.getAction();
        if (ACTION_AUTO_REGISTER.equals(action)) {
            handleAutoRegister(intent);
        } else if (ACTION_SWITCH_LOCAL_USER.equals(action)) {
            handleSwitchLocalUser(intent);
        } else if (ACTION_REQUEST_REGIST_CODE.equals(action)) {
            handleRequestRegistCode(intent);
        } else if (ACTION_REQUEST_RESET_PWD_CODE.equals(action)) {
            handleRequestResetPwdCode(intent);
        } else if (ACTION_CHECK_RESET_PWD_CODE.equals(action)) {
            handleCheckResetPwdCode(intent);
        } else if (ACTION_RESET_PWD.equals(action)) {
            handleResetPwd(intent);
        } else if (ACTION_USER_REGISTER.equals(action)) {
            // Order matters here: sync is stopped, the account changes, then background sync
            // starts again for whatever user is now current, whether or not registration
            // succeeded.
            stopSyncServices();
            handleUserRegister(intent);
            MMRDataService.startSyncBackground(this);
        } else if (ACTION_LOGIN.equals(action)) {
            stopSyncServices();
            handleLogin(intent);
            MMRDataService.startSyncBackground(this);
        } else if (ACTION_LOGOUT.equals(action)) {
            // Logout leaves sync stopped after handling; nothing restarts it here.
            stopSyncServices();
            handleLogout(intent);
        } else if (ACTION_MIGRATE.equals(action)) {
            // Migration also leaves sync stopped, even when the migrated account ends up current.
            stopSyncServices();
            handleMigrate(intent);
        } else if (ACTION_JOIN_ACCOUNT_BOOK.equals(action)) {
            stopSyncServices();
            handleJoinAccountBook(intent);
            MMRDataService.startSyncBackground(this);
        } else if (ACTION_REMOVE_BOOK_MEMBER.equals(action)) {
            // Member removal and profile updates act on the current account without stopping sync.
            removeBookMember(intent);
        } else if (ACTION_UPDATE_USER_INFO.equals(action)) {
            updateUserInfo(intent);
        } else if (ACTION_REQUEST_USER_INFO.equals(action)) {
            // Refreshing user info can log the user out, so sync is stopped around it like the
            // other account-changing calls.
            stopSyncServices();
            requestUserInfo(intent);
            MMRDataService.startSyncBackground(this);
        } else if (ACTION_VALIDATE_USER.equalsIgnoreCase(action)) {
            handleValidateUser(intent);
        } else if (ACTION_MUST_REGISTER.equals(action)) {
            handleMustRegister(intent);
        } else if (ACTION_QUERY_COMPONENT_STATUS.equals(action)) {
            handleQueryBookMemberStatus(intent);
        } else if (ACTION_CHANGE_BOOK_MEMBER_STATUS.equals(action)) {
            handleChangeBookMemberStatus(intent);
        } else if (ACTION_CHECK_MMR_MEMBER_STATUS.equals(action)) {
            handleCheckMMRMemberStatus(intent);
        } else if (ACTION_QUERY_CASH_REGISTER_STATUS.equals(action)) {
            // Same handler as the book member query; the handler branches on the action string to
            // filter member types.
            handleQueryBookMemberStatus(intent);
        } else if (ACTION_INVITE.equals(action)) {
            handleInvite(intent);
        } else if (ACTION_CHECK_MMR_MEMBER_CONFIG.equals(action)) {
            handleCheckMMRMemberConfig(intent);
        }
    }

    /**
     * Reports whether membership permissions could be synced with the server. The result is true
     * only when a config came back and syncPermissions succeeded; a non-sync user, an empty token,
     * or a null config all give false.
     */
    private void handleCheckMMRMemberConfig(Intent intent) {

        // No broadcast is sent when offline, so a caller waiting on this action must not rely on a
        // reply.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        boolean result = false;
        String description = "";
        ServiceAgent currentUserAgent = UserManager.getInstance(this).getCurrentUser();
        if (currentUserAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
            String token = syncUserAgent.getUserInfo().getToken();
            // An empty token makes no request and asks the user to log in again.
            if (TextUtils.isEmpty(token)) {
                description = "请重新登录";
            } else {
                ControlRequest controlRequest = new ControlRequest();
                MMRMemberConfig memberConfig = controlRequest.getMemberConfig(token);
                if (memberConfig != null) {
                    long endTime = memberConfig.endTime;
                    // Membership counts as open only while endTime is strictly later than now in
                    // epoch milliseconds: with now at 1000 and endTime 1500 it is open; with
                    // endTime 1000 it is closed.
                    boolean isOpen = endTime > System.currentTimeMillis();
                    boolean syncPermissions = syncUserAgent.syncPermissions(isOpen);
                    if (syncPermissions) {
                        result = true;
                        // The check time is saved only for an open membership; a successful sync
                        // to closed permissions still reports true but leaves the stored time
                        // unchanged.
                        if (isOpen) {
                            ServicePreferences.saveMemberCheckTime(this);
                        }
                    } else {
                        description = "专业版检测设置失败";
                    }
                }

            }
        }

        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, description);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Reply carries the result of getUserInfo, which is null whenever users already exist.
     */
    private void handleAutoRegister(Intent intent) {
        UserInfo userInfo = getUserInfo();

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_USER_INFO, userInfo);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Succeeds when loginForUserId returns a non-empty id; the id itself is not put in the reply.
     */
    private void handleValidateUser(Intent intent) {
        String userName = intent.getStringExtra(EXTRA_USER_NAME);
        String userPassword = intent.getStringExtra(EXTRA_USER_PASSWORD);
        String memberId = UserManager.getInstance(this).loginForUserId(userName, userPassword);
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, !TextUtils.isEmpty(memberId));
        localBroadcastManager.sendBroadcast(intent);
    }

    private void handleMustRegister(Intent intent) {
        UserManager userManager = UserManager.getInstance(this);
        boolean mustRegister = userManager.isAutoRegisterEnabled();
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, mustRegister);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Auto-registers only when UserManager lists no users; with one or more users it returns null
     * without calling autoRegister.
     */
    public UserInfo getUserInfo() {
        UserManager userManager = UserManager.getInstance(this);
        if (!userManager.listUsers().isEmpty()) {
            return null;
        }
        // 已有用户时不再自动注册
        return userManager.autoRegister();
    }

    /**
     * Returns the string from UserManager.getPassword; handleCheckResetPwdCode treats any
     * non-empty result as a valid code.
     */
    public String checkResetPwdCode(String userName, String code) {
        return UserManager.getInstance(this).getPassword(userName, code);
    }

    /**
     * Returns UserManager's status text; handleResetPwd counts the reset as successful only when
     * it is exactly "true".
     */
    public String resetPassword(String userName, String password, String checkCode) {
        return UserManager.getInstance(this).updatePassword(userName, password, checkCode);
    }

    /**
     * Invites a shop member by phone through setMemberRemoteRole. An empty phone fails before any
     * call; a non-sync current user fails with a login prompt; a rejected call reports the agent's
     * last error.
     */
    private void handleInvite(Intent intent) {

        String phoneNum = intent.getStringExtra(EXTRA_PHONE);
        boolean result = false;
        String description = "";

        if (TextUtils.isEmpty(phoneNum)) {
            description = "请输入被邀请店员的手机号";
        } else {
            UserManager userManager = UserManager.getInstance(this);
            ServiceAgent currentUserAgent = userManager.getCurrentUser();
            if (currentUserAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
                result = syncUserAgent.setMemberRemoteRole(phoneNum);
                if (!result) {
                    description = syncUserAgent.getLastError();
                }
            } else {
                description = "请先登录示例店账号";
            }
        }

        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, description);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);


    }

    /**
     * Removes a member and rebroadcasts the outcome. An empty member id gives false with an empty
     * description; a failed delete gives the shop-owner message; only success notifies providers.
     */
    public void removeBookMember(Intent intent) {
        String memberId = intent.getStringExtra(EXTRA_USER_ID);

        boolean result = false;
        String errorDescription = "";

        if (!TextUtils.isEmpty(memberId)) {
            result = deleteBookMember(memberId);
            if (!result) {
                errorDescription = "删除店铺成员失败,只有店长可以删除成员";
            }
        }

        if (result) {
            ProviderContract.notifyChanged(this);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns false for any current user that is not a SyncUserAgent, without contacting the
     * server.
     */
    public boolean deleteBookMember(String memberId) {
        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent currentUser = userManager.getCurrentUser();
        if (currentUser instanceof SyncUserAgent) {
            return ((SyncUserAgent) currentUser).removeMember(memberId);
        }
        return false;
    }

    /**
     * Thin wrapper; the handler reports the boolean as EXTRA_RESULT.
     */
    public boolean requestRegistCode(String userPhone, boolean isVoice) {
        return UserManager.getInstance(this).sendRegisterCode(userPhone, isVoice);
    }

    /**
     * Returns 0 when the current user is not a SyncUserAgent. Zero matches no specific code in
     * handleJoinAccountBook, so it becomes the generic join failure text.
     */
    public int joinBySmsCode(String smsCode) {
        int result = 0;
        ServiceAgent currentAgent = UserManager.getInstance(this).getCurrentUser();
        if (currentAgent instanceof SyncUserAgent) {
            SyncUserAgent syncAgent = (SyncUserAgent) currentAgent;
            result = syncAgent.joinBookBySms(this, smsCode);
        }
        return result;
    }

    /**
     * A null code calls register, anything else calls registerUser with that code, including an
     * empty string.
     */
    public RegisterResult userRegister(String userPhoneNumber, String userPassword, String code) {
        UserManager userManager = UserManager.getInstance(this);
        return code == null ? userManager.register(userPhoneNumber, userPassword)
                : userManager.registerUser(userPhoneNumber, userPassword, code);
    }

    /**
     * PerfTracer start and end use the same label, so the two calls must keep matching labels to
     * pair up.
     */
    private LoginResult loginWithPassword(String username, String password) {
        UserManager userManager = UserManager.getInstance(this);
        PerfTracer.start("用户登录", true);
        LoginResult result = userManager.login(username, password);
        PerfTracer.end("用户登录", 30000L);
        return result;
    }

    private LoginResult loginWithToken(String username, String userId, String token) {
        UserManager userManager = UserManager.getInstance(this);
        return userManager.loginWithToken(username, userId, token);
    }

    /**
     * Updates the remote profile from the serialized UserInfo extra. A non-sync user gets a login
     * prompt; otherwise the agent's int status picks the message.
     */
    public void updateUserInfo(Intent intent) {
        boolean result = false;
        String errorDescription = "";

        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent currentUserAgent = userManager.getCurrentUser();
        if (currentUserAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
            UserInfo userInfo = (UserInfo) intent.getSerializableExtra(EXTRA_USER_INFO);
            // Status 1 is the only success. For example -5 gives the logged-in-elsewhere text, -3
            // the network text, and any other value such as 0 the generic save failure.
            switch (syncUserAgent.updateRemoteUser(userInfo)) {
                case -5:
                    errorDescription = "您的账号已在其他设备登录,请重新登录.";
                    break;
                case -3:
                    errorDescription = "请检查网络连接,稍候再试.";
                    break;
                case 1:
                    result = true;
                    break;
                default:
                    errorDescription = "用户信息保存失败";
                    break;
            }
        } else {
            errorDescription = "请重新登录";
        }

        // Only the user URI is notified, and only on success.
        if (result) {
            getContentResolver().notifyChange(ProviderContract.UserUris.getContentUri(getPackageName()), null);
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription);
        localBroadcastManager.sendBroadcast(intent);

    }

    public boolean requestResetPwdCode(String userPhone, boolean isVoice) {
        return UserManager.getInstance(this).sendPasswordCode(userPhone, isVoice);
    }

    /**
     * Asks the sync agent for fresh user info. A null result is taken as a lost session: the agent
     * is logged out, observers are notified, and the reply explains that the account logged in
     * elsewhere.
     */
    public void requestUserInfo(Intent intent) {
        String errorDescription = "";

        UserInfo refreshUserInfo = null;

        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent currentUserAgent = userManager.getCurrentUser();
        if (currentUserAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
            refreshUserInfo = syncUserAgent.refreshUserInfo();
        } else {
            errorDescription = "请重新登录";
        }

        if (refreshUserInfo != null) {
            getContentResolver().notifyChange(ProviderContract.UserUris.getContentUri(getPackageName()), null);
        } else {
            // The re-check stops a non-sync user from being logged out; for that user the earlier
            // "请重新登录" message is kept and nothing is notified.
            if (currentUserAgent instanceof SyncUserAgent) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
                syncUserAgent.logout();
                errorDescription = "您的账号已在其他设备登录,请重新登录.";
                getContentResolver().notifyChange(ProviderContract.UserUris.getContentUri(getPackageName()), null);
            }
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        // EXTRA_USER_INFO may be null; receivers should read EXTRA_RESULT first.
        intent.putExtra(EXTRA_RESULT, refreshUserInfo != null);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription);
        intent.putExtra(EXTRA_USER_INFO, refreshUserInfo);
        localBroadcastManager.sendBroadcast(intent);

    }

    /**
     * Notifies observers of the user URI and the account book URI, then calls
     * ProviderContract.notifyChanged. Used after login, register, logout and local-user switch
     * succeed.
     */
    private void notifyDataChanged() {
        getContentResolver().notifyChange(ProviderContract.UserUris.getContentUri(getPackageName()), null);
        getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris.getContentUri(getPackageName()), null);
        ProviderContract.notifyChanged(this);
    }

    /**
     * When online, all books are synced before logging out; offline, logout proceeds without that
     * sync. A non-sync current user gives false.
     */
    public boolean logout() {
        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent currentUser = userManager.getCurrentUser();
        boolean isLogout = false;
        if (currentUser instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) currentUser;
            if (NetworkUtils.isNetworkAvailable(this)) {
                syncUserAgent.syncAllBooks();
            }
            isLogout = syncUserAgent.logout();
        }
        return isLogout;
    }

    /**
     * Always returns true; switchToLocalUser reports nothing back here.
     */
    public boolean switchLocalUser() {
        UserManager userManager = UserManager.getInstance(this);
        userManager.switchToLocalUser();
        return true;
    }

    /**
     * Returns the agent's join status code, or 0 when the current user is not a SyncUserAgent.
     */
    public int joinByQrCode(String qrCode) {
        int result = 0;

        ServiceAgent currentUserAgent = UserManager.getInstance(this).getCurrentUser();
        if (currentUserAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
            result = syncUserAgent.joinAccountBook(this, qrCode);
        }
        return result;
    }

    /**
     * Joins a shop by QR code or SMS code and turns the status code into a message. Code 1 is the
     * only success; other codes map to fixed texts.
     */
    private void handleJoinAccountBook(Intent intent) {
        boolean result = false;
        String errorDescription = "";
        int errorCode;

        String qrCode = intent.getStringExtra(EXTRA_QR_CODE);
        String smsCode = intent.getStringExtra(EXTRA_SMS_CODE);

        // A non-empty QR code wins even if an SMS code is also present.
        if (!TextUtils.isEmpty(qrCode)) {
            errorCode = joinByQrCode(qrCode);
        } else if (!TextUtils.isEmpty(smsCode)) {
            errorCode = joinBySmsCode(smsCode);
        } else {
            // The description is set here, so the code mapping below is skipped and this text is
            // reported, not the invalid-QR text that -3006 would otherwise get.
            errorDescription = "参数无效";
            errorCode = -3006;
        }

        if (errorCode == 1) {
            result = true;
        }

        // Example: joinByQrCode returns -3005, so result stays false and the description becomes
        // the already-a-member text; an unlisted code such as 0 falls to the last branch.
        if (TextUtils.isEmpty(errorDescription)) {
            if (errorCode == -5) {
                errorDescription = "验证失败,请重新登录";
            } else if (errorCode == -3005) {
                errorDescription = "您已是此店铺的一员";
            } else if (errorCode == -120) {
                errorDescription = "您使用的版本过低，请尽快升级";
            } else if (errorCode == -3) {
                errorDescription = "网络错误，请重试";
            } else if (errorCode == -3006) {
                errorDescription = "二维码无效,请重新扫描";
            } else if (errorCode == -3009) {
                errorDescription = "邀请码无效或手机号无授权";
            } else if (errorCode == -3008) {
                errorDescription = "已超过人数上限";
            } else if (!result) {
                errorDescription = "加入店铺失败";
            }
        }

        // After a successful join, roles are refreshed before observers are notified, so anything
        // reloading on the notification sees the new role.
        if (result) {
            PermissionManager.refreshRole(this);
            ProviderContract.notifyChanged(this);
            getContentResolver().notifyChange(ProviderContract.UserUris.AccountBookUris.getContentUri(getPackageName()), null);
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Moves a previous account's data into a sync account. If a sync user is already current it
     * reports success with "当前已登录" and does nothing else.
     */
    private void handleMigrate(Intent intent) {
        String oldUserId = intent.getStringExtra(EXTRA_USER_ID);

        boolean result = false;
        String errorDescription = "";

        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent oldUserAgent = userManager.getCurrentUser();
        if (oldUserAgent instanceof SyncUserAgent) {
            result = true;
            errorDescription = "当前已登录";
        } else if (!TextUtils.isEmpty(oldUserId)) {
            // The cast below relies on switchUser returning a SyncUserAgent for this id; a null
            // result or the unchanged current agent skips migration.
            ServiceAgent createdUserAgent = userManager.switchUser(oldUserId);
            if (createdUserAgent != oldUserAgent && createdUserAgent != null) {
                SyncUserAgent syncUserAgent = (SyncUserAgent) createdUserAgent;
                result = syncUserAgent.migrateBook(this);
                if (!result) {
                    ApiResponse apiResponse = syncUserAgent.getSyncConfig();
                    // Only a server response code of 20003 has its message passed to the caller;
                    // other failures report an empty description.
                    if (apiResponse != null && apiResponse.getCode() == 20003) {
                        errorDescription = apiResponse.getMessage();
                    }
                }
            }
            // On failure the switch is undone: the app returns to the local user and the stored
            // entry for oldUserId is removed. An empty oldUserId never reaches this branch and
            // reports false with no description.
            if (!result) {
                if (createdUserAgent != null) {
                    userManager.switchToLocalUser();
                    userManager.removeUser(oldUserId);
                }
            }
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_MIGRATE_RESULT, result);
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Observers are notified only when logout reports success.
     */
    private void handleLogout(Intent intent) {
        boolean isLogout = logout();
        if (isLogout) {
            notifyDataChanged();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, isLogout);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Both name and password must be non-empty before any login call; token login passes this
     * check because its starter puts the token in the password extra.
     */
    private void handleLogin(Intent intent) {
        String userName = intent.getStringExtra(EXTRA_USER_NAME);
        String userPassword = intent.getStringExtra(EXTRA_USER_PASSWORD);
        String userId = intent.getStringExtra(EXTRA_USER_ID);
        String token = intent.getStringExtra(EXTRA_TOKEN);

        LoginResult result = new LoginResult();

        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)) {
            result.setErrorMessage("用户名或密码不能为空");
        } else {
            // Token takes priority: an intent with a non-empty token never uses the password, even
            // if one is present.
            if (TextUtils.isEmpty(token)) {
                result = loginWithPassword(userName, userPassword);
            } else {
                result = loginWithToken(userName, userId, token);
            }
        }

        // A successful login refreshes the role, then notifies observers of the user and
        // account-book data.
        if (result.isSuccess()) {
            PermissionManager.refreshRole(this);
            notifyDataChanged();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_LOGIN_RESULT, result);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Like login, empty name or password fails locally with an error message and never reaches
     * UserManager.
     */
    private void handleUserRegister(Intent intent) {
        String userName = intent.getStringExtra(EXTRA_USER_NAME);
        String userPassword = intent.getStringExtra(EXTRA_USER_PASSWORD);
        String code = intent.getStringExtra(EXTRA_CODE);
        RegisterResult registerResult = new RegisterResult();
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(userPassword)) {
            registerResult.setErrorMessage("用户名或密码不能为空");
        } else {
            registerResult = userRegister(userName, userPassword, code);
        }

        if (registerResult.isSuccess()) {
            PermissionManager.refreshRole(this);
            notifyDataChanged();
        }

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_USER_REGISTER_RESULT, registerResult);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * switchLocalUser always returns true, so the role refresh and notifications always run.
     */
    private void handleSwitchLocalUser(Intent intent) {
        boolean result = switchLocalUser();
        if (result) {
            PermissionManager.refreshRole(this);
            notifyDataChanged();
        }
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_SWITCH_USER_RESULT, result);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The phone number travels in EXTRA_USER_NAME.
     */
    private void handleRequestRegistCode(Intent intent) {
        String userMobile = intent.getStringExtra(EXTRA_USER_NAME);
        boolean isMustByVoice = intent.getBooleanExtra(EXTRA_USER_VOICE, false);

        boolean result = requestRegistCode(userMobile, isMustByVoice);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, result);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void handleRequestResetPwdCode(Intent intent) {
        String userMobile = intent.getStringExtra(EXTRA_USER_NAME);
        boolean isVoice = intent.getBooleanExtra(EXTRA_USER_VOICE, false);

        boolean isRequested = requestResetPwdCode(userMobile, isVoice);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, isRequested);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * The reply carries both the success flag and the returned check code, which the caller needs
     * for ACTION_RESET_PWD.
     */
    private void handleCheckResetPwdCode(Intent intent) {
        String mobile = intent.getStringExtra(EXTRA_USER_NAME);
        String code = intent.getStringExtra(EXTRA_CODE);

        String checkCode = checkResetPwdCode(mobile, code);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, !TextUtils.isEmpty(checkCode));
        intent.putExtra(EXTRA_CHECK_CODE, checkCode);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * EXTRA_RESULT_DESCRIPTION carries UserManager's raw return text, whether or not it was
     * "true".
     */
    private void handleResetPwd(Intent intent) {
        String mobile = intent.getStringExtra(EXTRA_USER_NAME);
        String newPwd = intent.getStringExtra(EXTRA_USER_PASSWORD);
        String checkCode = intent.getStringExtra(EXTRA_CHECK_CODE);

        String result = resetPassword(mobile, newPwd, checkCode);

        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        intent.putExtra(EXTRA_RESULT, "true".equals(result));
        intent.putExtra(EXTRA_RESULT_DESCRIPTION, result);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Enables or disables a member's shop role. The early return for an empty user id still runs
     * the finally block, which sends the parameter-error reply; a non-sync user gets false with an
     * empty description.
     */
    private void handleChangeBookMemberStatus(Intent intent) {

        String errorDescription = "";
        boolean result = false;
        boolean invalidParam = false;
        try {
            UserManager userManager = UserManager.getInstance(this);
            ServiceAgent currentUserAgent = userManager.getCurrentUser();
            if (currentUserAgent instanceof SyncUserAgent) {
                String userId = intent.getStringExtra(EXTRA_USER_ID);
                if (TextUtils.isEmpty(userId)) {
                    invalidParam = true;
                    return;
                }

                boolean isClose = intent.getBooleanExtra(EXTRA_DISABLE_BOOK_MEMBER, false);
                SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
                result = syncUserAgent.setBookRole(userId, isClose);
                if (!result) {
                    errorDescription = syncUserAgent.getLastError();
                }
            }
        } finally {
            if (invalidParam) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent.putExtra(EXTRA_RESULT, false)
                        .putExtra(EXTRA_RESULT_DESCRIPTION, "参数错误"));
            } else {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(intent.putExtra(EXTRA_RESULT, result)
                                .putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription));
            }
        }
    }

    /**
     * Lists shop members for either the member screen or the cash register screen and broadcasts
     * them. A non-sync current user gets false and a login prompt; a null list gets the agent's
     * last error.
     */
    private void handleQueryBookMemberStatus(Intent intent) {

        boolean result = false;
        String errorDescription = "";

        UserManager userManager = UserManager.getInstance(this);
        ServiceAgent currentUserAgent = userManager.getCurrentUser();
        if (currentUserAgent instanceof SyncUserAgent) {
            SyncUserAgent syncUserAgent = (SyncUserAgent) currentUserAgent;
            ArrayList<BookMember> bookMemberList = syncUserAgent.listMembers(true, false);
            result = bookMemberList != null;
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            intent.putExtra(EXTRA_RESULT, result);
            if (result) {
                ServiceManager serviceManager = syncUserAgent.getServiceManager();
                // Without a ServiceManager the raw list is sent unfiltered, so members of both
                // types are included.
                if (serviceManager == null) {
                    intent.putParcelableArrayListExtra(EXTRA_BOOK_MEMBER_LIST, bookMemberList);
                } else {
                    String curAction = intent.getAction();
                    ArrayList<BookMember> filteredList = new ArrayList<>();

                    PermissionService permissionService = serviceManager.getPermissionService();
                    for (BookMember bookMember : bookMemberList) {
                        // 收银台查询跳过类型 0 的成员，店铺成员查询跳过类型 1 的成员
                        if (ACTION_QUERY_CASH_REGISTER_STATUS.equals(curAction)) {
                            if (bookMember.getType() == 0) {
                                continue;
                            }
                        } else {
                            if (bookMember.getType() == 1) {
                                continue;
                            }
                        }

                        // A cached member replaces the server entry only when its user id matches
                        // ignoring case, and it takes the server's disable flag; for example a
                        // server entry "ab1" disabled and a cached "AB1" yields the cached object
                        // marked disabled.
                        BookMember cacheMember = permissionService.findMember(bookMember.getUserId());
                        if (cacheMember == null) {
                            filteredList.add(bookMember);
                        } else if (bookMember.getUserId().equalsIgnoreCase(cacheMember.getUserId())) {
                            cacheMember.setDisable(bookMember.isDisable());
                            filteredList.add(cacheMember);
                        } else {
                            filteredList.add(bookMember);
                        }
                    }
                    intent.putParcelableArrayListExtra(EXTRA_BOOK_MEMBER_LIST, filteredList);
                }
            } else {
                errorDescription = syncUserAgent.getLastError();
                intent.putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription);
            }
            localBroadcastManager.sendBroadcast(intent);
        } else {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            intent.putExtra(EXTRA_RESULT, false);
            intent.putExtra(EXTRA_RESULT_DESCRIPTION, "请先登录示例店账号");
            localBroadcastManager.sendBroadcast(intent);
        }
    }

    /**
     * Fetches the current user's membership profile. The finally block always broadcasts; a
     * non-sync user gets false with an empty description.
     */
    private void handleCheckMMRMemberStatus(Intent intent) {

        String errorDescription = "";
        boolean result = false;

        try {
            ServiceAgent currentUserAgent = UserManager.getInstance(this).getCurrentUser();
            if (currentUserAgent instanceof SyncUserAgent) {
                SyncUserAgent userAgent = (SyncUserAgent) currentUserAgent;
                MMRMember mmrMember = userAgent.getMemberProfile();
                result = mmrMember != null;
                if (result) {
                    intent.putExtra(EXTRA_PROFESSIONAL_STATUS, mmrMember);
                } else {
                    errorDescription = userAgent.getLastError();
                }
            }
        } finally {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(intent.putExtra(EXTRA_RESULT, result)
                            .putExtra(EXTRA_RESULT_DESCRIPTION, errorDescription));
        }
    }

    /**
     * Binder type handed to bound clients by onBind.
     */
    public class LocalBinder extends Binder {


    }
}
