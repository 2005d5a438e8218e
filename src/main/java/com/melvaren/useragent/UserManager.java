/*
 * Tracks which account the app is working as and moves between accounts. At construction it reads
 * the last selected user id from the account root directory and either restores that user through
 * switchUser or falls back to a LegacyServiceAgent. switchUser and switchToLocalUser replace the
 * current agent and the single open per-user database while holding lock, calling
 * beginWrite/endWrite on the outgoing agent around the swap. Login, token login, auto-register and
 * register call the server through UserRequest and store the returned UserInfo in that user's
 * database with updateUserInfo2. Login and register then switch to the new user, and a failed
 * login rolls back to the previous agent. One process-wide instance is created lazily by
 * getInstance and cleared by release.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.melvaren.lib.common.net.ApiResponse;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UserDataOpService;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.useragent.api.UserRequest;
import com.melvaren.useragent.storage.StoragePaths;
import com.melvaren.useragent.util.BookSelector;
import com.melvaren.useragent.result.LoginResult;
import com.melvaren.useragent.result.RegisterResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserManager {
    /**
     * Process-wide instance, created by getInstance and set back to null by release.
     */
    private static UserManager instance = null;
    private StoragePaths storagePaths = null;
    /**
     * Database handle of the current sync user. It stays open while that user is current and is
     * closed when another user or the local agent takes over; it is null while the local agent is
     * active.
     */
    private com.melvaren.lib.modcore.UserManager userDatabase = null;

    private Context appContext;

    /**
     * Read and replaced under lock by the switch methods and getters. It can be null when the
     * saved user could not be restored at startup.
     */
    private ServiceAgent currentUser = null;
    private final Object lock = new Object();

    /**
     * storagePaths is built before initCurrentUser runs because both the saved-selection lookup
     * and the database paths depend on it.
     */
    public UserManager(Context appContext) {
        this.storagePaths = new StoragePaths(appContext);
        this.appContext = appContext.getApplicationContext();

        initCurrentUser();
    }

    /**
     * Double-checked creation: only the context passed on the first call is used, and later
     * contexts are ignored until release clears the instance.
     */
    public static UserManager getInstance(Context appContext) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(appContext);
                }
            }
        }
        return instance;
    }

    /**
     * Calls isAvailable on the current agent and closes the current user's database, then drops
     * the instance so the next getInstance builds a fresh manager that rereads the saved
     * selection.
     */
    public static void release() {
        if (instance != null) {
            if (instance.currentUser != null) {
                instance.currentUser.isAvailable();
            }
            if (instance.userDatabase != null) {
                instance.userDatabase.close();
            }
        }
        instance = null;
    }

    /**
     * An empty saved id selects the local agent with the fixed id "00000". Otherwise switchUser
     * opens that user's database, assigns currentUser itself and saves the selection again. If
     * that fails, currentUser stays null.
     */
    private void initCurrentUser() {
        String lastUserId = BookSelector.loadSelectedUser(this.storagePaths.getAccountRootDir().getAbsolutePath());
        if (TextUtils.isEmpty(lastUserId)) {
            this.currentUser = new LegacyServiceAgent(this.appContext, this.storagePaths);
            com.melvaren.lib.modcore.ServiceManager.setCurrentUserId("00000");
        } else {
            this.currentUser = switchUser(lastUserId);
        }
    }

    /**
     * Opens the per-user database at the path from getAccountInfoDbPath. It returns null after
     * logging on failure, and the caller owns the returned handle and must close it.
     */
    private com.melvaren.lib.modcore.UserManager openDatabase(String userId) {
        String userDbFile = storagePaths.getAccountInfoDbPath(userId);
        com.melvaren.lib.modcore.UserManager userDb = com.melvaren.lib.modcore.UserManager.open(userDbFile);
        if (userDb == null) {
            Log.i("UserManager", "open database fail. user id = " + userId);
        }
        return userDb;
    }

    /*************************************************************************
     * 以下为对外接口
     ************************************************************************/

    public ServiceAgent getCurrentUser() {
        synchronized (lock) {
            return currentUser;
        }
    }

    /**
     * If the local agent is already current, nothing is torn down, but the "00000" id is still set
     * and the current agent is returned. Unlike switchUser, this does not write the selection to
     * disk.
     */
    public ServiceAgent switchToLocalUser() {
        synchronized (lock) {
            if (this.currentUser instanceof LegacyServiceAgent) {
                Log.d("UserManager", "switchLocalUser#当前已经是本地用户了");

            } else {

                // previousUser is kept in a separate variable so the finally block ends writing on
                // the outgoing agent even after currentUser has been replaced or a step has
                // thrown.
                ServiceAgent previousUser = this.currentUser;
                try {
                    if (previousUser != null) {
                        previousUser.beginWrite();
                    }

                    // Nulling the field after closing keeps a later switchUser from closing the
                    // same handle a second time.
                    if (this.userDatabase != null) {
                        this.userDatabase.close();
                        this.userDatabase = null;
                    }

                    if (this.currentUser != null) {
                        this.currentUser.isAvailable();
                    }

                    this.currentUser = new LegacyServiceAgent(this.appContext, this.storagePaths);

                } finally {
                    if (previousUser != null) {
                        previousUser.endWrite();
                    }
                }
            }

            com.melvaren.lib.modcore.ServiceManager.setCurrentUserId("00000");

            return this.currentUser;
        }
    }

    @Nullable
    public ServiceAgent switchUser(String userId) {
        // The target database is opened and queried before anything changes. If opening fails, the
        // op service is missing or queryUserInfo2 returns null, the new handle is closed, the
        // current user is left untouched and null is returned.
        synchronized (lock) {
            // The id stays "" when the current agent is local or null, so any loaded user id
            // differs from it and the old state is torn down.
            String previousUserId = "";
            if (this.currentUser instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) this.currentUser;
                previousUserId = syncUser.getUserInfo().getUserId();
            }

            SyncUserAgent newUser = null;

            com.melvaren.lib.modcore.UserManager userDb = openDatabase(userId);
            if (userDb != null) {
                UserDataOpService userDataOp = userDb.getUserDataOpService();
                if (userDataOp == null) {
                    userDb.close();
                    Log.e("UserManager", "init user data op service fail.");
                } else {
                    UserInfo loginUser = userDataOp.queryUserInfo2();
                    if (loginUser != null) {
                        ServiceAgent previousUser = this.currentUser;
                        try {
                            if (previousUser != null) {
                                previousUser.beginWrite();
                            }

                            // Switching to the id that is already current skips closing the old
                            // database and skips isAvailable on the old agent. For example, with
                            // "u1" current, switchUser("u1") still installs the freshly opened
                            // handle and a new SyncUserAgent.
                            if (!previousUserId.equals(loginUser.getUserId())) {
                                if (this.userDatabase != null) {
                                    this.userDatabase.close();
                                }
                                if (this.currentUser != null) {
                                    this.currentUser.isAvailable();
                                }
                            }

                            this.userDatabase = userDb;

                            newUser = new SyncUserAgent(userDataOp, loginUser, this.storagePaths);
                            this.currentUser = newUser;

                            // The choice is recorded both in ServiceManager and in the on-disk
                            // selection, so the next construction restores this user.
                            com.melvaren.lib.modcore.ServiceManager.setCurrentUserId(userId);
                            BookSelector.saveSelectedUser(this.storagePaths.getAccountRootDir().getAbsolutePath(), userId);

                        } finally {
                            if (previousUser != null) {
                                previousUser.endWrite();
                            }
                        }
                    } else {
                        userDb.close();
                    }
                }
            }

            // Null tells callers such as onLoginResult and registerUser that the switch failed.
            return newUser;
        }
    }

    @Nullable
    public UserInfo getCurrentUserInfo() {
        synchronized (lock) {
            UserInfo curUserInfo = null;

            if (this.currentUser instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) this.currentUser;
                curUserInfo = syncUser.getUserInfo();
            }

            return curUserInfo;
        }
    }

    /**
     * Each subdirectory name under the account root is treated as a user id. Only users whose info
     * query returns non-null are listed, and an unreadable directory (listFiles null) gives an
     * empty list. This runs without taking lock.
     */
    public List<UserInfo> listUsers() {
        List<UserInfo> userList = new ArrayList<>();

        File[] fileArray = storagePaths.getAccountRootDir().listFiles();
        if (fileArray != null) {
            String currentUserId = "";
            if (this.currentUser instanceof SyncUserAgent) {
                SyncUserAgent syncUser = (SyncUserAgent) this.currentUser;
                currentUserId = syncUser.getUserInfo().getUserId();
            }
            for (File file : fileArray) {
                if (file.isDirectory()) {
                    String userId = file.getName();
                    com.melvaren.lib.modcore.UserManager userDatabase = openDatabase(userId);
                    if (userDatabase != null) {
                        UserDataOpService userDataOp = userDatabase.getUserDataOpService();
                        if (userDataOp != null) {
                            UserInfo user = userDataOp.queryUserInfo2();
                            if (user != null) {
                                userList.add(user);
                            }
                        }
                        // keep the database of the current user open
                        if (!userId.equals(currentUserId)) {
                            userDatabase.close();
                        }
                    }
                }
            }
        }
        return userList;
    }

    /**
     * Delegates to BookSelector with the account root path. It does not close a database or change
     * the current agent.
     */
    public boolean removeUser(@NonNull String userId) {
        return BookSelector.removeSelectedUser(this.storagePaths.getAccountRootDir().getAbsolutePath(), userId);
    }

    /*************************************************************************
     * API功能
     ************************************************************************/

    public boolean isAutoRegisterEnabled() {
        // Auto registration counts as enabled only when getRandCode returns exactly 1.
        UserRequest ur = new UserRequest();
        return ur.getRandCode() == 1;
    }

    /**
     * Fetches a server-made user and stores it in that user's database, but does not switch to it.
     * It returns the info only when updateUserInfo2 returns 0. A null fetch, a failed open or a
     * nonzero write returns null.
     */
    public UserInfo autoRegister() {
        PerfTracer.begin("/T/UserManager/autoRegister", true);
        UserRequest ur = new UserRequest();
        UserInfo userInfo = ur.fetchUserInfo();
        PerfTracer.end("/T/UserManager/autoRegister");

        if (userInfo != null) {
            com.melvaren.lib.modcore.UserManager userDatabase = openDatabase(userInfo.getUserId());
            if (userDatabase != null) {
                int result = userDatabase.getUserDataOpService().updateUserInfo2(userInfo);
                if (result != 0) {
                    Log.d("UserManager", "保存静默注册结果失败. userInfo: " + userInfo.toString());
                } else {
                    return userInfo;
                }
            } else {
                Log.d("UserManager", "初始化目录结构及打开数据库失败");
            }
        }

        return null;
    }

    public boolean sendRegisterCode(String account, boolean isVoice) {
        UserRequest ur = new UserRequest();
        return ur.sendRegisterCode(account, isVoice);
    }

    private LoginResult loginWithPassword(String user, String password) {
        return loginInternal(user, password, false);
    }

    /**
     * No server login is made here. The UserInfo is built from the arguments, stored, and on
     * success passed to onLoginResult for switching and connecting.
     */
    public LoginResult loginWithToken(String nick, String userId, String token) {
        PerfTracer.begin("/T/UserManager/login", true);
        LoginResult result = createLoginResult(nick, userId, token);
        PerfTracer.end("/T/UserManager/login");

        if (result.isSuccess()) {
            onLoginResult(result);
        }

        return result;
    }

    /**
     * With userIdOnly set, loginInternal stores nothing and no switch happens. Only the
     * server-confirmed id, or null on failure, comes back.
     */
    @Nullable
    public String loginForUserId(String user, String password) {
        LoginResult result = loginInternal(user, password, true);
        return result.isSuccess() ? result.getUserInfo().getUserId() : null;
    }

    /**
     * The login trace covers only the server call and the local save. Connecting happens afterward
     * in onLoginResult under its own trace.
     */
    public LoginResult login(String user, String password) {
        PerfTracer.begin("/T/UserManager/login", true);
        LoginResult result = loginWithPassword(user, password);
        PerfTracer.end("/T/UserManager/login");

        if (result.isSuccess()) {
            onLoginResult(result);
        }

        return result;
    }

    /**
     * The result starts as a success and is flipped to failure with a message only if the database
     * cannot be opened or updateUserInfo2 returns nonzero.
     */
    private LoginResult createLoginResult(String nick, String userId, String token) {
        LoginResult result = new LoginResult();
        result.setSuccess(true);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(nick);
        userInfo.setUserId(userId);
        userInfo.setToken(token);
        result.setUserInfo(userInfo);

        com.melvaren.lib.modcore.UserManager userDatabase = openDatabase(userInfo.getUserId());
        if (userDatabase != null) {
            int result0 = userDatabase.getUserDataOpService().updateUserInfo2(userInfo);
            if (result0 != 0) {
                Log.d("UserManager", "更新登录结果失败. userInfo: " + userInfo.toString());
                result.setSuccess(false);
                result.setMessage("更新登录信息失败");
            }
        } else {
            Log.d("UserManager", "初始化目录结构及打开数据库失败");
            result.setSuccess(false);
            result.setMessage("初始化用户失败");
        }

        return result;
    }

    /**
     * The local save runs only for a successful full login. With userIdOnly set, the server result
     * is returned as is.
     */
    private LoginResult loginInternal(String user, String password, boolean userIdOnly) {
        UserRequest userRequest = new UserRequest();
        LoginResult result = userRequest.login(user, password, userIdOnly);
        if (result.isSuccess() && !userIdOnly) {
            UserInfo userInfo = result.getUserInfo();

            com.melvaren.lib.modcore.UserManager userDatabase = openDatabase(userInfo.getUserId());
            if (userDatabase != null) {
                int result0 = userDatabase.getUserDataOpService().updateUserInfo2(userInfo);
                if (result0 != 0) {
                    Log.d("UserManager", "更新登录结果失败. userInfo: " + userInfo.toString());
                    result.setSuccess(false);
                    result.setMessage("更新登录信息失败");
                }
            } else {
                Log.d("UserManager", "初始化目录结构及打开数据库失败");
                result.setSuccess(false);
                result.setMessage("初始化用户失败");
            }
        }
        return result;
    }

    private void onLoginResult(LoginResult result) {
        // The previous agent is captured before switchUser replaces currentUser, so the rollback
        // at the end can return to it.
        ServiceAgent previousUser = this.currentUser;

        String newUserId = result.getUserInfo().getUserId();
        SyncUserAgent loginUser = (SyncUserAgent) switchUser(newUserId);
        if (loginUser == null) {
            result.setSuccess(false);
            result.setMessage("无法切换到登录账户");

        } else {
            // Read before connectAll because the branch after the connection (fixData versus
            // syncCurrentBook) depends on whether a book was selected before connecting.
            boolean noBookSelected = TextUtils.isEmpty(loginUser.getCurrentBookId());
            PerfTracer.begin("/T/UserManager/login/connect", true);
            boolean ret = loginUser.connectAll(appContext);
            PerfTracer.end("/T/UserManager/login/connect", 30000L);
            // On a failed connection, the server's message is used when the sync config status is
            // not "success"; otherwise a generic connection message fills an empty message.
            if (!ret) {
                result.setSuccess(false);
                ApiResponse response = loginUser.getSyncConfig();
                if (response != null && !response.getStatus().equals("success")) {
                    result.setMessage(response.getMessage());
                }
                if (TextUtils.isEmpty(result.getMessage())) {
                    result.setMessage("连接店铺失败,无法获取店铺基本信息");
                }
            }

            if (!result.isSuccess()) {
                // This second pass can override the message: a null sync config gives the
                // network-error text, and codes 20003 or 20004 copy the server message. The new
                // user is then logged out.
                ApiResponse response = loginUser.getSyncConfig();
                if (response == null) {
                    result.setMessage("网络错误，请重试");
                } else if (20003 == response.getCode() || response.getCode() == 20004) {
                    result.setMessage(response.getMessage());
                }
                loginUser.logout();
            } else {
                // With no book selected before connecting, fixData runs on the database service
                // and a nonzero result is only logged. Otherwise the current book is synced.
                if (noBookSelected) {
                    PerfTracer.begin("fixDataAfterSync", true);
                    com.melvaren.lib.modcore.ServiceManager serviceManager = loginUser.getServiceManager();
                    if (serviceManager != null) {
                        int fixResult = serviceManager.getDatabaseService().fixData();
                        if (fixResult != 0) {
                            Log.d("UserManager", "fixDataAfterSync result: " + fixResult);
                        }
                    }
                    PerfTracer.end("fixDataAfterSync");

                } else {
                    loginUser.syncCurrentBook();
                }
            }
        }

        // on failure, forget the new user and go back to the previous one
        if (!result.isSuccess()) {
            // The failed id's saved selection is removed first. Returning to a previous sync user
            // then saves that user's id again through switchUser, while returning to the local
            // agent leaves no saved selection.
            removeUser(newUserId);
            if (previousUser == null || previousUser instanceof LegacyServiceAgent) {
                switchToLocalUser();
            } else {
                switchUser(((SyncUserAgent) previousUser).getUserInfo().getUserId());
            }
        }
    }

    /**
     * A null code sends the pre-registration request, and a non-null code completes registration
     * with that code. Either way a successful result is stored in the new user's database.
     */
    private RegisterResult registerInternal(String userName, String user, String password, @Nullable String code) {
        UserRequest userRequest = new UserRequest();

        RegisterResult result;
        if (code == null) {
            result = userRequest.preRegister(userName, user, password);
        } else {
            result = userRequest.completeRegister(userName, user, password, code);
        }

        if (result.isSuccess()) {
            UserInfo userInfo = result.getUserInfo();

            com.melvaren.lib.modcore.UserManager userDatabase = openDatabase(userInfo.getUserId());
            if (userDatabase != null) {
                int result0 = userDatabase.getUserDataOpService().updateUserInfo2(userInfo);
                if (result0 != 0) {
                    Log.d("UserManager", "保存注册结果失败. userInfo: " + userInfo.toString());
                    result.setSuccess(false);
                    result.setMessage("保存注册信息失败");
                } else {
                    // Success and userInfo are set again so the returned result reflects the
                    // stored info.
                    result.setSuccess(true);
                    result.setUserInfo(userInfo);
                }
            } else {
                Log.d("UserManager", "初始化目录结构及打开数据库失败");
                result.setSuccess(false);
                result.setMessage("初始化用户失败");
            }
        }
        return result;
    }

    public boolean sendPasswordCode(String user, boolean isVoice) {
        UserRequest ur = new UserRequest();
        return ur.sendPasswordCode(user, isVoice);
    }

    /**
     * 取回密码验证码
     */
    public String getPassword(String user, String code) {
        // Checks the code with the "getpwd" purpose string and returns the server's string reply.
        return new UserRequest().checkCode(user, code, "getpwd");
    }

    /**
     * 修改密码功能
     */
    public String updatePassword(String user, String code, String pwd) {
        return new UserRequest().resetPassword(user, code, pwd);
    }

    /**
     * This reads currentUser without taking lock. With no sync user, a blank UserInfo is used.
     */
    public RegisterResult registerUser(String user, String password, String code) {
        UserInfo curUserInfo = new UserInfo();
        if (this.currentUser instanceof SyncUserAgent) {
            SyncUserAgent syncUser = (SyncUserAgent) this.currentUser;
            curUserInfo = syncUser.getUserInfo();
        }

        PerfTracer.begin("/T/UserManager/userRegister", true);
        try {

            // The current user's id is sent as the name only when the display name is empty. For
            // example, a current user "u7" with no display name sends "u7", while one with display
            // name "x" sends "".
            String userName = TextUtils.isEmpty(curUserInfo.getDisplayName()) ?
                    curUserInfo.getUserId() : "";

            PerfTracer.begin("/T/UserManager/bindUser", true);
            RegisterResult result = registerInternal(userName, user, password, code);
            PerfTracer.end("/T/UserManager/bindUser");
            if (result.isSuccess()) {
                String loginUserId = result.getUserInfo().getUserId();
                // After a successful registration the manager switches to the new user. If
                // switching fails, the result becomes a failure asking the user to log in again.
                // No connectAll is made here, unlike login.
                if (switchUser(loginUserId) == null) {
                    result.setSuccess(false);
                    result.setMessage("无法加载用户" + user + ",请重新登录");
                }
            }

            return result;
        } finally {
            PerfTracer.end("/T/UserManager/userRegister");
        }
    }

    /**
     * Passing a null code takes the preRegister path in registerInternal.
     */
    public RegisterResult register(String user, String password) {
        return registerUser(user, password, null);
    }
}
