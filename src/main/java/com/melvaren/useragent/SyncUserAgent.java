/*
 * Manages a signed-in user's synchronised account books on the device: each book lives in its own
 * database under per-user paths, is opened into a cached ServiceManager, and one of them is
 * tracked as the current book. Local book records in UserDataOpService move between migrating,
 * connecting, connected and disabled states, while SyncRequest, ScanRequest and UserRequest calls
 * reach the server with the user's token. Creating, joining or migrating a book follows one path:
 * register it on the server, move its database with SyncAgent, open it with openBook, write the
 * user into its member table, then upload with pushToSyncServer. The join methods roll back on
 * failure by deleting local files, leaving the book on the server and reopening the book that was
 * current before. The managers cache, currentBooksId, userInfo and lastError are shared across the
 * methods, and book work is wrapped in the inherited beginWrite/endWrite or beginRead/endRead
 * pairs.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.melvaren.lib.common.net.ApiResponse;
import com.melvaren.lib.common.net.ParamsBuilder;
import com.melvaren.lib.common.net.RequestParams;
import com.melvaren.lib.common.strings.FileUtils;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.lib.modcore.BookInfoService;
import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.UserDataOpService;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.sync.DatabaseUpdater;
import com.melvaren.sync.SyncAgent;
import com.melvaren.sync.SyncAgentStrategy;
import com.melvaren.useragent.api.ControlRequest;
import com.melvaren.useragent.api.ScanRequest;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.api.ServerWindowRequest;
import com.melvaren.useragent.api.SyncRequest;
import com.melvaren.useragent.api.UserRequest;
import com.melvaren.useragent.bean.MMRMember;
import com.melvaren.useragent.bean.MMRMemberConfig;
import com.melvaren.useragent.bean.MMRSrvWindow;
import com.melvaren.useragent.callback.SyncCallback;
import com.melvaren.useragent.local.BookSelector;
import com.melvaren.useragent.local.DatabaseInitializer;
import com.melvaren.useragent.util.QrCodeHelper;
import com.melvaren.useragent.util.StoragePaths;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SyncUserAgent extends ServiceAgent {

    /**
     * Source of every per-user and per-book directory and file path used below; several getters
     * are treated as returning null when a directory cannot be provided.
     */
    protected StoragePaths bookPaths;
    private UserDataOpService userDataOp;

    /**
     * The signed-in user whose token goes with every request. updateUserInfo and refreshUserInfo
     * replace it with the row re-read from userDataOp; logout and a -5 sync result set its token
     * to an empty string and persist that.
     */
    private UserInfo userInfo = null;
    /**
     * Open book managers keyed by Integer.parseInt(booksId), so a book id must be a decimal number
     * within int range. Filled lazily by getServiceManager, one entry removed by closeManager, and
     * all entries closed and dropped by isAvailable.
     */
    private SparseArray<ServiceManager> managers = new SparseArray<>();
    /**
     * An empty string means no current book, and getServiceManager() then returns null. Set by
     * initCurrentBook and openBook, reset by closeManager when the current book is closed.
     */
    private String currentBooksId = "";
    /**
     * Message of the most recent failed server response, or a local message from
     * deleteCurrentBook. It is never reset on success, so it can describe an older failure.
     */
    private String lastError = "";

    /**
     * The current book is chosen during construction, so userDataOp must be non-null, and userInfo
     * must be non-null as soon as any connected book record exists; the boolean from
     * initCurrentBook is dropped here.
     */
    public SyncUserAgent(UserDataOpService userDataOp, UserInfo userInfo, StoragePaths storagePaths) {
        this.userDataOp = userDataOp;
        this.userInfo = userInfo;
        this.bookPaths = storagePaths;
        initCurrentBook();
    }

    /**
     * Handle that SyncAgent uses to reach the book's manager. Each getManager call enters a write
     * section and each release leaves it, so every getManager must be matched by one release.
     */
    private class ManagerSession implements SyncAgent.ServiceHandle {
        ServiceManager manager;

        ManagerSession(@NonNull ServiceManager manager) {
            this.manager = manager;
        }

        @Override
        public ServiceManager getManager() {
            beginWrite();
            return manager;
        }

        @Override
        public void release() {
            endWrite();
        }
    }

    /**
     * Chooses the current book among connected records. With none connected it returns true only
     * when the store holds no book records at all, leaving currentBooksId as it was. Otherwise it
     * prefers the first book where the user's role has the fixed UUID below, then
     * BookSelector.selectRecent, then the first record, and returns whether that book's manager
     * opens. Example: two connected books, the user holds the fixed role only in the second, so
     * the second becomes current whatever the recent list says.
     */
    private boolean initCurrentBook() {
        AccountBooksInfo[] array = userDataOp.queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_CONNECTED);
        if (array == null || array.length == 0) {
            array = userDataOp.queryAccountBooksInfos();
            return array == null || array.length == 0;
        }

        // 如果有多个账本，优先使用该角色的账本，否则使用最近使用的账本
        String booksId = null;
        String userId = userInfo.getUserId();
        for (AccountBooksInfo info : array) {
            // Each getServiceManager call here opens and caches the book's database, so this scan
            // can open every connected book.
            ServiceManager manager = getServiceManager(info.getAccountBooksId());
            if (manager == null) continue;
            Role role = manager.getPermissionService().findRoleByUserId(userId);
            if (role != null && "05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(role.roleUUID)) {
                booksId = info.getAccountBooksId();
                break;
            }
        }
        if (booksId == null) {
            String[] ids = new String[array.length];
            for (int i = 0, length = ids.length; i < length; i ++) {
                ids[i] = array[i].getAccountBooksId();
            }
            // selectRecent reads the recent choice stored under the user's books directory, which
            // openBook updates through BookSelector.saveRecent.
            booksId = BookSelector.selectRecent(bookPaths.getBooksDir(userInfo.getUserId()).getAbsolutePath(), ids);
        }
        // Fallback when neither the role match nor the recent list produced an id.
        if (TextUtils.isEmpty(booksId)) booksId = array[0].getAccountBooksId();

        // 不管最后账本能否打开，都先设置账本对应的服务器信息
        for (AccountBooksInfo info : array) {
            // Case-sensitive id match; the loop stops at the first record whose id equals the
            // chosen one.
            if (info.getAccountBooksId().equals(booksId)) {
                ServerConfig.setInterHost(info.getInterHost());
                break;
            }
        }
        ServiceManager manager = getServiceManager(booksId);
        // The id is stored even when the manager failed to open, so callers see a current book id
        // while getServiceManager() returns null; the return value is the only signal of that.
        currentBooksId = booksId;
        return manager != null;
    }

    /**
     * 通过登陆信息创建暂存账本
     * @return 账本配置信息
     */
    private AccountBooksInfo createSyncBook() {
        // A null user ends here without touching lastError.
        if (userInfo == null) return null;

        SyncRequest request = new SyncRequest();
        AccountBooksInfo info = request.createBook(userInfo.getToken());
        if (info != null) {
            // 标记为迁移状态
            info.setStatus(AccountBooksInfo.STATUS_MIGRATING);
            // getOrAddAccountBooksInfo stores the record locally; a null result makes this method
            // fall through to the failure path below.
            if (userDataOp.getOrAddAccountBooksInfo(info) != null) {
                return info;
            }
        }

        if (request.getLastResponse() != null) {
            lastError = request.getLastResponse().getMessage();
        }
        return null;
    }

    /**
     * Copies the user's profile into a new member row. Role UUID and type are left unset; each
     * caller sets the role, and waitForAuthorize also sets type 1.
     */
    private BookMember buildSelfMember() {
        BookMember member = new BookMember();
        member.setUserId(userInfo.getUserId());
        member.setNickname(userInfo.getDisplayName());
        member.setPhone(userInfo.getPhone());
        member.setEmail(userInfo.getEmail());
        member.setAvatarUrl(userInfo.getAvatarUrl());
        member.setCity(userInfo.getCity());
        return member;
    }

    /**
     * Maps a scan or sync response code to this class's status values: null response gives -3,
     * 20003 or 20004 give -120, 20201, 20102 or 20323 give -5, 20002 gives -3006, 20203 gives -6,
     * 20207 gives -3007, and any other code gives -4000. Example: a response with code 20207
     * returns -3007.
     */
    private int toErrorCode(ApiResponse response) {
        if (response == null){ return -3; }
        if (response.getCode() == 20003 || response.getCode() == 20004) {
            return -120;
        } else if (response.getCode() == 20201||response.getCode() == 20102 || response.getCode() == 20323) {
            return -5;
        } else if (response.getCode() == 20002) {
            return -3006;
        } else if (response.getCode() == 20203) {
            return -6;
        } else if (response.getCode() == 20207) {
            return -3007;
        } else {
            return -4000;
        }
    }

    /**
     * 从服务器拉取账本数据到本地
     * @param context Context
     * @param info 账本配置信息
     * @return 是否连接成功
     */
    /**
     * 在服务器上新建账本, 拉取它的数据库并打开
     * @return 是否成功, 失败时见 getLastError
     */
    public boolean createNewBook(Context context) {
        // Registers a new book on the server as migrating, downloads its database and marks it
        // connected in connectBook, opens it as the current book, adds the user with the
        // permission service's initial role, then uploads. lastError is written only when
        // createSyncBook fails.
        AccountBooksInfo info = createSyncBook();
        if (info == null || !connectBook(context, info)) {
            return false;
        }
        // openBook returns null unless the stored record is in the connected state, so this
        // depends on connectBook having updated the record.
        ServiceManager manager = openBook(info.getAccountBooksId());
        if (manager == null) {
            return false;
        }
        // 创建者以管理员加入成员表 (如 migrateBook), 并推送给其他设备
        BookMember member = buildSelfMember();
        member.setRoleUUID(manager.getPermissionService().getInitialRoleId());
        if (manager.getPermissionService().addMember(member) != 0) {
            return false;
        }
        // The upload result is not checked; true means the member row was written locally.
        pushToSyncServer(info.getAccountBooksId());
        return true;
    }

    /**
     * 把成员移出当前账本
     * @param memberId 用户ID
     * @return 服务器是否接受
     */
    public boolean removeMember(String memberId) {
        // Acts only on the server for the current book; the local member table is not changed by
        // this call.
        SyncRequest request = new SyncRequest();
        boolean result = request.leaveBook(userInfo.getToken(), currentBooksId, memberId);
        if (!result && request.getLastResponse() != null) {
            lastError = request.getLastResponse().getMessage();
        }
        return result;
    }

    /**
     * Downloads a book's database from the server. An empty template database is built in the
     * book's temp directory and upgraded to the current version code, then SyncAgent.connect fills
     * the book's database path from booksUri; only return code 1 counts, and the record must then
     * be marked connected with updateConnected2 returning 0. The template file is always deleted,
     * and on any failure the partly written book database is deleted as well.
     */
    private boolean connectBook(Context context, AccountBooksInfo info) {
        String userId = userInfo.getUserId();
        String token = userInfo.getToken();
        String booksId = info.getAccountBooksId();
        String booksUri = info.getAccountBooksUri();

        boolean result = true;
        String accountBookPath = bookPaths.getBookDbPath(userId, booksId);

        // 拉取初始化数据，此时本地数据库为空
        RequestParams args = new ParamsBuilder().build();
        // The token travels as a request parameter of the connect call.
        args.put("token", token);
        File emptyDir = bookPaths.getTempDir(userId, booksId);
        File emptyDb = new File(emptyDir, "empty.sqlite");
        // The template and the connect call both use ServerConfig.getVersionCode(), so the
        // downloaded book is tied to that version.
        boolean upgradeReady = DatabaseInitializer.upgradeEmptyDatabase(context, emptyDb, ServerConfig.getVersionCode());
        if (upgradeReady) {
            int returnCode = SyncAgent.connect(booksUri, emptyDb.getAbsolutePath(),
                    booksId, accountBookPath, args, ServerConfig.getVersionCode(), true);
            if (returnCode == 1) {
                // 更新状态
                if (userDataOp.updateConnected2(booksId) != 0) {
                    result = false;
                }
            } else {
                result = false;
            }
        } else {
            Log.e("SyncUserAgent", "upgrade empty databases fail. " );
            result = false;
        }

        // 初始数据文件没有意义，删除
        if (emptyDb.exists()) emptyDb.delete();

        // 失败时删除错误数据
        if (!result) {
            File error = new File(accountBookPath);
            // Only the database file is removed; the book and temp directories stay in place.
            if (error.exists()) error.delete();
        }
        return result;
    }


    /**
     * Runs fixData and then balance on the book; balance runs even when fixData fails. Returns
     * false when either returns a nonzero code, true only when both return 0. The callers in this
     * class do not use the result.
     */
    private boolean fixDataAfterSync(@NonNull ServiceManager manager) {
        boolean result = true;
        int fixReturn = manager.getDatabaseService().fixData();
        if (fixReturn != 0) {
            Log.d("SyncUserAgent", "fixDataAfterSync result: " + fixReturn);
            result = false;
        }
        int balanceResult = manager.getManifestService().balance();
        if (balanceResult != 0) {
            Log.w("SyncUserAgent", "balance result: " + balanceResult);
            return false;
        }
        return result;
    }


    /**
     * Uploads the device's local database at getLocalBookDbPath as book booksId and writes the
     * synchronised copy to the book's database path. The init cache, book and sync cache
     * directories must all be obtainable first. After SyncAgent.migrate returns 1, the book must
     * open and produce an idle SyncAgent; any failure after migrate started deletes the new
     * database file. The record is finally saved as connected with its uri set to the local
     * database path rather than booksUri.
     */
    private boolean migrateToSyncServer(String booksId, String booksUri) {
        if (userInfo == null) return false;

        String localBooksPath = bookPaths.getLocalBookDbPath();
        File cacheDir = bookPaths.getSyncInitDir();
        if (cacheDir == null) {
            Log.d("SyncUserAgent", "创建初始缓存目录失败. ");
            return false;
        }

        File booksDir =  bookPaths.getBookDir(userInfo.getUserId(), booksId);
        if (booksDir == null) {
            Log.d("SyncUserAgent", "创建账本目录失败. booksId: " + booksId);
            return false;
        }
        String booksPath = bookPaths.getBookDbPath(userInfo.getUserId(), booksId);
        File booksFile = new File(booksPath);

        File syncCacheDir = bookPaths.getSyncCacheDir(userInfo.getUserId(), booksId);
        if (syncCacheDir == null) {
            Log.d("SyncUserAgent", "创建同步缓存目录失败. booksId: " + booksId);
            return false;
        }

        RequestParams args = new ParamsBuilder().build();
        args.put("token", userInfo.getToken());
        int result = SyncAgent.migrate(booksUri, localBooksPath, booksId,
                cacheDir.getAbsolutePath(), booksPath, args, ServerConfig.getVersionCode());
        // 1 is the only success code from SyncAgent.migrate; every other value deletes the new
        // file and fails.
        if (result != 1) {
            Log.e("SyncUserAgent", "migrateToSyncServer fail. code: " + result);
            if (booksFile.exists()) {
                booksFile.delete();
            }
            return false;
        }

        ServiceManager manager = getServiceManager(booksId);
        if (manager == null) {
            Log.e("SyncUserAgent", "initServiceManager fail after migrate.");
            if (booksFile.exists()) booksFile.delete();
            return false;
        }

        // 构造同步环境
        SyncAgent agent = createSyncSession(booksId);
        // A sync agent that is not idle right after migration is treated as a failed migration.
        if (agent == null || !agent.isIdle()) {
            Log.e("SyncUserAgent", "init update status fail after migrate.");
            if (booksFile.exists()) booksFile.delete();
            return false;
        }

        AccountBooksInfo info = new AccountBooksInfo();
        info.setAccountBooksId(booksId);
        info.setAccountBooksUri(booksPath);
        info.setStatus(AccountBooksInfo.STATUS_CONNECTED);
        if (userDataOp.updateAccountBooksInfo2(info) != 0) {
            Log.d("SyncUserAgent",
                    String.format("保存账本关联信息失败. books: %s, path: %s",
                            info.getAccountBooksId(), info.getAccountBooksUri()));
            return false;
        }
        return true;
    }

    /**
     * Saves the profile, re-reads userInfo from the store so the field matches what was persisted,
     * then copies display name, email, avatar and city into the user's member row in each
     * connected book that opens and contains the user. Returns -4 when the save fails and 1
     * otherwise; modifyMember results are not checked and the phone is not copied.
     */
    private int updateUserInfo(UserInfo info) {
        if (userDataOp.updateUserInfo2(info) != 0) return -4;
        userInfo = userDataOp.queryUserInfo2();
        String userId = userInfo.getUserId();
        // 更新本地成员信息
        AccountBooksInfo[] books = userDataOp.queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_CONNECTED);
        for (AccountBooksInfo book : books) {
            ServiceManager manager =getServiceManager(book.getAccountBooksId());
            if (manager == null) continue;

            PermissionService service = manager.getPermissionService();
            BookMember member = service.findMember(userId);
            if (member == null) continue;

            member.setNickname(userInfo.getDisplayName());
            member.setEmail(userInfo.getEmail());
            member.setAvatarUrl(userInfo.getAvatarUrl());
            member.setCity(userInfo.getCity());
            service.modifyMember(member);
        }

        return 1;
    }

    /**
     * Despite the name, nothing is deleted: the member found in the current book becomes that
     * manager's session member through setBookMember. Returns false when there is no current book,
     * the member is missing, or its type is not 0.
     */
    private boolean removeLocalMember(String memberId) {
        ServiceManager manager = getServiceManager();
        if (manager == null) return false;
        BookMember member = manager.getPermissionService().findMember(memberId);
        if (member == null || member.getType() != 0) return false;
        manager.setBookMember(member);
        return true;
    }

    /**
     * Clears currentBooksId only when the closed book is current, then closes and uncaches its
     * manager. A book that was never opened only affects currentBooksId. booksId must parse as an
     * int, or Integer.parseInt throws NumberFormatException.
     */
    private void closeManager(String booksId) {
        if (currentBooksId.equals(booksId)) {
            currentBooksId = "";
        }
        int mIndex = Integer.parseInt(booksId);
        ServiceManager manager = managers.get(mIndex);
        if (manager != null) {
            manager.close();
            managers.remove(mIndex);
        }
    }

    /**
     * Removes a book from the device: its local record, its cached manager and its whole
     * directory, stopping with false at the first step that fails. The write section ends before
     * initCurrentBook runs, and the result of choosing a new current book is what is returned.
     */
    private boolean recoverBook(String booksId) {
        if (TextUtils.isEmpty(booksId)) {
            return false;
        }
        try {
            beginWrite();
            int status = userDataOp.deleteAccountBooksInfo2(booksId);
            if (status != 0) return false;

            closeManager(booksId);

            if (!FileUtils.deleteRecursively(bookPaths.getBookDir(userInfo.getUserId(), booksId)))
                return false;
        } finally {
            endWrite();
        }

        return initCurrentBook();
    }

    @Override
    @Nullable
    public ServiceManager getServiceManager() {
        // With no current book this returns null without touching the cache; otherwise the current
        // book is opened lazily.
        if (TextUtils.isEmpty(currentBooksId)) {
            return null;
        }
        return getServiceManager(currentBooksId);
    }

    /**
     * 使用短信加入账本
     * <p>
     *     方法包含阻塞操作，调用方需要自己处理UI相关的逻辑
     * </p>
     * @param inviteCode 邀请码
     * @return 状态值
     */
    public int joinBookBySms(Context context, String inviteCode) {
        // Statuses: -1 is the default and covers a missing user, an unopened book and a failed
        // member insert; -3, -120, -5, -3008, -3009 and -4000 come from the server reply below;
        // -3005 means the book is already connected locally; -4 means the download failed; 1 means
        // the user was added. A failed push still returns 1.
        int returnStatus = -1;
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return returnStatus;
        }
        PerfTracer.begin("/T/SyncUserAgent/joinAccountBookBySms", true);
        String token = userInfo.getToken();
        // Kept so that the rollback at the end can reopen the book that was current before this
        // call.
        String originalId = currentBooksId;
        // Becomes non-empty only once a download is attempted; the rollback uses it to decide
        // whether the file, server membership and local record must be removed.
        String joinedId = "";

        PerfTracer.begin("/T/SyncUserAgent/joinAccountBookBySms/join", true);
        SyncRequest request = new SyncRequest();
        AccountBooksInfo info = request.joinByCode(token, inviteCode);
        PerfTracer.end("/T/SyncUserAgent/joinAccountBookBySms/join");
        // Inline mapping of the failed join reply: null gives -3, 20003 or 20004 give -120, 20102
        // or 20323 give -5, 20204 gives -3008, 20208 gives -3009, any other code gives -4000. It
        // differs from toErrorCode in the codes it knows.
        if (info == null) {
            ApiResponse response = request.getLastResponse();
            if (response == null) {
                returnStatus = -3;
            } else if (response.getCode() == 20003 || response.getCode() == 20004){
                returnStatus = -120;
            } else if (response.getCode() == 20102 || response.getCode() == 20323) {
                returnStatus = -5;
            } else if (response.getCode() == 20204) {
                returnStatus = -3008;
            }  else if (response.getCode() == 20208) {
                returnStatus = -3009;
            } else {
                returnStatus = -4000;
            }
            PerfTracer.fail("/F/SyncUserAgent/joinAccountBookBySms", "join 失败:服务器返回加入失败", null);
            if (response != null) lastError = response.getMessage();
        } else {
            boolean canConnect = true;
            // A stored record that is not connected is reused as it is, and the download is tried
            // again with the server's info.
            AccountBooksInfo oldInfo = userDataOp.queryAccountBooksInfo(info.getAccountBooksId());
            if (oldInfo == null) {
                if (userDataOp.addJoiningAccountBooksInfo2(info) != 0) {
                    canConnect = false;
                }
            } else if (oldInfo.getStatus() == AccountBooksInfo.STATUS_CONNECTED) {
                // 已经加入这个账本
                returnStatus = -3005;
                canConnect = false;
            }
            if (canConnect) {
                joinedId = info.getAccountBooksId();
                PerfTracer.begin("/T/SyncUserAgent/joinAccountBookBySms/connectBook", true);
                boolean connected = connectBook(context, info);
                PerfTracer.end("/T/SyncUserAgent/joinAccountBookBySms/connectBook");
                if (!connected) {
                    returnStatus = -4;
                    PerfTracer.fail("/F/SyncUserAgent/joinAccountBookBySms", "connect 失败:连接失败,无法获取到账本数据", null);
                } else {
                    ServiceManager manager = openBook(info.getAccountBooksId());
                    if (manager == null) {
                        PerfTracer.fail("/F/SyncUserAgent/joinAccountBookBySms", "open 失败:无法打开返回来的账本数据库", null);
                    } else {
                        BookMember member = buildSelfMember();
                        // Members joining by SMS get this fixed role UUID; the profile fields set
                        // after it repeat what buildSelfMember already copied.
                        member.setRoleUUID("05AC9D96-99B7-11E5-A26A-6D60D60F6875");
                        member.setPhone(userInfo.getPhone());
                        member.setNickname(userInfo.getDisplayName());
                        member.setEmail(userInfo.getEmail());
                        member.setAvatarUrl(userInfo.getAvatarUrl());
                        member.setCity(userInfo.getCity());
                        if (manager.getPermissionService().addMember(member) != 0) {
                            PerfTracer.fail("/F/SyncUserAgent/joinAccountBookBySms", "join 失败:无法添加个人信息到成员表里", null);
                        } else {
                            PerfTracer.begin("/T/SyncUserAgent/joinAccountBookBySms/push", true);
                            int resultPush = pushToSyncServer(joinedId);
                            PerfTracer.end("/T/SyncUserAgent/joinAccountBookBySms/push");
                            // Push results 1 and 3 are both accepted; any other value is only
                            // traced and the status stays 1.
                            if (resultPush != 1 && resultPush != 3) {
                                PerfTracer.fail("/F/SyncUserAgent/joinAccountBookBySms", "push 失败:个人信息添加后push失败", null);
                            }
                            returnStatus = 1;
                        }
                    }
                }
            }
        }
        // Rollback for any status other than 1. The downloaded database is deleted, the server is
        // asked to drop this user from the book, and the local record is deleted only when the
        // server accepts. The earlier book is reopened in every failing case, including -3005
        // where nothing was downloaded.
        if (returnStatus != 1) {
            // 回滚
            if (!TextUtils.isEmpty(joinedId)) {
                String booksPath = bookPaths.getBookDbPath(userInfo.getUserId(), joinedId);
                File booksFile = new File(booksPath);
                booksFile.delete();
                SyncRequest retry = new SyncRequest();
                boolean result = retry.leaveBook(token, joinedId, userInfo.getUserId());
                if (result) {
                    userDataOp.deleteAccountBooksInfo2(joinedId);
                }
            }
            openBook(originalId);
        }
        PerfTracer.end("/T/SyncUserAgent/joinAccountBookBySms");
        return returnStatus;
    }

    /**
     * Resolves a member id through the UserAgentManager singleton from the QR text and module,
     * then makes that member the current book's session member through removeLocalMember; an empty
     * id gives false. No book is joined by this method.
     */
    public boolean joinAccountBookByScan(Context context, String qrcode, String module) {
        String memberId = UserAgentManager.getInstance(context).queryMemberId(qrcode, module);
        return TextUtils.isEmpty(memberId) ? false : removeLocalMember(memberId);
    }

    /**
     * 使用扫码结果加入账本
     * @param context Context
     * @param qrcode 二维码
     * @param listener 进度回调，可为空
     * @return 状态值
     */
    public int waitForAuthorize(Context context, String qrcode, SyncCallback listener) {
        // Polls the server until the scanned code is authorised, then saves, downloads and opens
        // the book and adds this device as a type 1 member. Statuses: -3006 for an invalid code,
        // toErrorCode values when no book came back, -1 for store, open or member failures, -4
        // when the download fails, 1 on success. Any failure after a book id is known triggers the
        // rollback at the end.
        if (!QrCodeHelper.isValid(qrcode)) {
            return -3006;
        }
        String token = userInfo.getToken();
        String originalId = currentBooksId;
        String joinedId = "";
        String qrText = QrCodeHelper.getCode(qrcode);

        ScanRequest request = new ScanRequest();
        AccountBooksInfo info;
        // Each round queries once; reply code 20206 means keep waiting, so the loop sleeps one
        // second and tries again while the code is still valid and the thread is not interrupted.
        // Any other code ends polling, success or not. Example: three 20206 replies then a book
        // reply leave about three seconds of sleep before saving.
        do {
            PerfTracer.begin("轮询授权", true);
            PerfTracer.begin("查询授权结果", true);
            info = request.queryScanAuthorize(token, qrText);
            if (request.getLastResponse().getCode() != 20206) {
                PerfTracer.endWithin("查询授权结果", 20000L);
                break;
            }
            // An interrupt during sleep ends polling; Thread.interrupted() in the loop condition
            // also clears the thread's interrupt flag.
            try { Thread.sleep(1000L); } catch (InterruptedException e) { break; }
        } while (QrCodeHelper.isValid(qrcode) && !Thread.interrupted());

        int status;
        // The labelled block lets the already-connected branch skip the save, download and member
        // steps while still reaching the trace end and the rollback check.
        saveBook: {
            if (info == null) {
                // 扫码失败
                status = toErrorCode(request.getLastResponse());
            } else {
                if (listener != null) {
                    listener.onStart();
                }
                PerfTracer.begin("保存店铺关系", true);
                joinedId = info.getAccountBooksId();
                AccountBooksInfo oldInfo = userDataOp.queryAccountBooksInfo(joinedId);
                int saveResult;
                if (oldInfo == null) {
                    saveResult = userDataOp.addJoiningAccountBooksInfo2(info);
                } else {
                    // For a stored record the fresh uri and host are saved first; if it is already
                    // connected, the book is only opened and the status is 1 or -1. A failed open
                    // here leaves joinedId set, so control reaches the rollback below.
                    oldInfo.setAccountBooksUri(info.getAccountBooksUri());
                    oldInfo.setInterHost(info.getInterHost());
                    saveResult = userDataOp.updateAccountBooksInfo2(oldInfo);
                    if (oldInfo.getStatus() == AccountBooksInfo.STATUS_CONNECTED) {
                        status = openBook(joinedId) == null ? -1 : 1;
                        break saveBook;
                    }
                }
                PerfTracer.end("保存店铺关系");

                // saveResult comes from the add or the update above; any nonzero value gives -1
                // before anything is downloaded.
                if (saveResult != 0) {
                    status = -1;
                } else {
                    //1.拉取数据
                    PerfTracer.begin("拉取店铺数据", true);
                    if (!connectBook(context, info)) {
                        status = -4;
                    } else {
                        PerfTracer.endWithin("拉取店铺数据", 15000L);
                        // onStart was called before saving and onFinish is called after the
                        // download succeeds, so on any earlier failure the listener sees onStart
                        // without onFinish.
                        if (listener != null) {
                            listener.onFinish();
                        }
                        PerfTracer.begin("加载店铺数据", true);
                        ServiceManager manager = openBook(joinedId);
                        if (manager == null) {
                            status = -1;
                        } else {
                            PerfTracer.end("加载店铺数据");
                            PerfTracer.begin("内置收银设备信息", true);
                            PermissionService service = manager.getPermissionService();
                            // The device joins as a type 1 member named after Build.MODEL with the
                            // service's default role; getServiceManager never makes type 1 members
                            // the session member.
                            BookMember member = buildSelfMember();
                            member.setRoleUUID(service.getDefaultRoleId());
                            member.setPhone(userInfo.getPhone());
                            member.setNickname(Build.MODEL);
                            member.setEmail(userInfo.getEmail());
                            member.setAvatarUrl(userInfo.getAvatarUrl());
                            member.setCity(userInfo.getCity());
                            member.setType(1);
                            member.setRemarks(Build.MODEL);
                            int addResult = service.addMember(member);
                            PerfTracer.end("内置收银设备信息");
                            if (addResult != 0) {
                                status = -1;
                            } else {
                                // 2.push同步信息
                                PerfTracer.begin("推送店铺数据", true);
                                int resultPush = pushToSyncServer(joinedId);
                                // As with the other joins, push results 1 and 3 pass and any other
                                // value is only traced; the status is 1 either way.
                                if (resultPush != 1 && resultPush != 3) {
                                    PerfTracer.fail("/F/SyncUserAgent/waitForAuthorize", "push 失败:个人信息添加后push失败", null);
                                }
                                PerfTracer.end("推送店铺数据");
                                status = 1;
                            }
                        }
                    }
                }
            }
        }
        PerfTracer.endWithin("轮询授权", 25000L);

        // Rollback for the scan path: the joined book's manager is closed and its whole directory
        // deleted, the earlier book is reopened unless it is the same one, and the local record is
        // deleted only when the server accepts leaveBook. Both branches return the same status.
        if (status != 1 && !TextUtils.isEmpty(joinedId)) {
            // 加入失败，回滚
            String userId = userInfo.getUserId();
            closeManager(joinedId);
            FileUtils.deleteRecursively(bookPaths.getBookDir(userId, joinedId));
            if (!joinedId.equals(originalId)) {
                openBook(originalId);
            }
            SyncRequest retry = new SyncRequest();
            boolean result = retry.leaveBook(token, joinedId, userId);
            if (result) {
                userDataOp.deleteAccountBooksInfo2(joinedId);
                return status;
            }
        }

        return status;
    }

    @Nullable
    public ArrayList<BookMember> listMembers(boolean excludeSelf, boolean excludeDevice) {
        SyncRequest request = new SyncRequest();
        List<BookMember> effectList = request.getBookMembers(userInfo.getToken(), currentBooksId) ;
        if (effectList == null) {
            lastError = request.getLastResponse().getMessage();
            return null;
        }

        ArrayList<BookMember> members = new ArrayList<>();
        String userId = userInfo.getUserId();
        for (BookMember member : effectList) {
            // The device check comes first, so a member matching both filters is skipped once by
            // this branch.
            if (excludeDevice && member.getType() == 1) {
                continue;
            } else if (excludeSelf && userId.equals(member.getUserId())){
                continue;
            } else {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * 通过短信邀请成员
     * @param phone 成员手机号
     * @return 是否邀请成功
     */
    public boolean setMemberRemoteRole(String phone) {
        // Sends an SMS invitation for the current book to the given phone number; on failure
        // lastError is set from the server reply.
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return false;
        }
        SyncRequest request = new SyncRequest();
        boolean r = request.inviteBySms(userInfo.getToken(), currentBooksId, phone);
        if (!r) lastError = request.getLastResponse().getMessage();
        return r;
    }

    /**
     * 升级本地数据为同步数据，并调整当前用户在账本中的角色
     * @param context Context
     * @return 是否成功
     */
    public boolean migrateLocalBooks(Context context) {
        // Finds the connected book marked with the registration book type; if none exists it runs
        // migrateBook, which makes the migrated book current on success, otherwise it opens the
        // marked book. It then sets the user's role and returns whether a manager was obtained,
        // whatever happens to the role.
        if (userInfo == null || userDataOp == null) {
            Log.e("SyncUserAgent", "please init before migrate.");
            return false;
        }

        String currentLocalId = "";
        List<String> ids = listBookIds();
        for (String id : ids) {
            ServiceManager manager = getServiceManager(id);
            if (manager == null) continue;
            // This book type string is the marker migrateBook writes into the book info.
            if ("系统注册初始化001".equals(manager.getBookInfoService().getBookInfo().getBookType())) {
                currentLocalId = id;
                break;
            }
        }

        ServiceManager manager = null;
        if (TextUtils.isEmpty(currentLocalId)) {
            if (migrateBook(context)) {
                manager = getServiceManager();
            }
        } else {
            manager = openBook(currentLocalId);
        }

        if (manager != null) {
            PermissionService service = manager.getPermissionService();
            BookMember member = service.findMember(userInfo.getUserId());
            if (member != null) {
                ControlRequest request = new ControlRequest();
                MMRMemberConfig config = request.getMemberConfig(userInfo.getToken());
                boolean isMember = false;
                if (config != null) {
                    // endTime is compared with System.currentTimeMillis(), so it is read as epoch
                    // milliseconds; an endTime one day in the future makes isMember true.
                    isMember = config.endTime > System.currentTimeMillis();
                } else {
                    // 无法获取配置信息时按权限判断
                    isMember = PermissionManager.isOwner();
                }
                // When isMember is true and the role is not the first fixed UUID, the member gets
                // it; in every other case the else branch assigns the second fixed UUID whenever
                // the current role differs from it.
                if (isMember && !"10A2AC84-F430-11E6-A00D-33E1647AF413".equals(member.roleUUID)) {
                    member.setRoleUUID("10A2AC84-F430-11E6-A00D-33E1647AF413");
                    service.modifyMember(member);
                } else if (!"05A7D86A-99B7-11E5-A26A-6D60D60F6875".equals(member.roleUUID)){
                    member.setRoleUUID("05A7D86A-99B7-11E5-A26A-6D60D60F6875");
                    service.modifyMember(member);
                }
            }
        }
        return manager != null;
    }

    /**
     * 将本地账本迁移到同步服务器
     * @param context Context
     * @return 是否迁移成功
     */
    public boolean migrateBook(Context context) {
        // Moves the device's local database onto the server as a book. The first migrating record
        // is reused, or a new server book is created. Inside one write section the local database
        // is upgraded, uploaded by migrateToSyncServer, given the user as a member and marked with
        // the registration book type, then pushed. On success the book becomes current and the
        // local file is deleted; otherwise its manager is closed and its database file deleted.
        boolean success = false;
        if (userInfo == null || userDataOp == null) {
            Log.e("SyncUserAgent", "please init before migrate.");
            return false;
        }

        AccountBooksInfo[] migrating = userDataOp.queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_MIGRATING);
        AccountBooksInfo info;
        // Reuses a server book left by an unfinished migration instead of creating another one.
        if (migrating.length > 0) {
            info = migrating[0];
        } else {
            info = createSyncBook();
            if (info == null) {
                Log.e("SyncUserAgent", "create sync account book fail.");
                return false;
            }
        }

        try {
            beginWrite();
            String localPath = bookPaths.getLocalBookDbPath();
            File localFile = new File(localPath);
            // The local file is deleted and the migration fails only when the upgrade fails and
            // the file exists; a failed upgrade with no local file continues to the upload.
            if (!DatabaseInitializer.upgradeLocalDatabase(context, localFile, ServerConfig.getVersionCode())
                    && localFile.exists()) {
                localFile.delete();
                return false;
            }

            String booksId = info.getAccountBooksId();
            PerfTracer.begin("/T/SyncUserAgent/migrateBook", true);
            boolean migrated = migrateToSyncServer(booksId, info.getAccountBooksUri());
            PerfTracer.end("/T/SyncUserAgent/migrateBook");
            if (!migrated) {
                return false;
            }

            ServiceManager manager = getServiceManager(booksId);
            if (manager == null) {
                return false;
            }

            PermissionService service = manager.getPermissionService();
            String roleId = service.getInitialRoleId();
            String roleName = service.getInitialRoleName();
            // The user is added only when both the initial role id and name are non-empty; the
            // insert result does not affect success.
            if (!TextUtils.isEmpty(roleId) && !TextUtils.isEmpty(roleName)) {
                BookMember member = buildSelfMember();
                member.setRoleUUID(roleId);
                service.addMember(member);
            }

            // 标记为注册时初始化的账本
            BookInfoService bookInfoService = manager.getBookInfoService();
            BookInfo bookInfo = bookInfoService.getBookInfo();
            if (bookInfo == null) {
                BookInfo newInfo = new BookInfo();
                newInfo.setBookType("系统注册初始化001");
                success = bookInfoService.addBookInfo(newInfo) == 0;
            } else {
                bookInfo.setBookType("系统注册初始化001");
                success = bookInfoService.updateBookInfo(bookInfo) == 0;
            }

            // The push runs before success is examined and its result is not used.
            pushToSyncServer(booksId);
            if (success) {
                openBook(info.getAccountBooksId());
                localFile.delete();
            } else {
                closeManager(info.getAccountBooksId());
                File dbFile = new File(manager.getDatabasePath());
                if (dbFile.exists()) {
                    dbFile.delete();
                }
            }
        } finally {
            endWrite();
        }
        return success;
    }

    @WorkerThread
    public boolean syncPermissions(boolean isOwner) {
        AccountBooksInfo[] books = userDataOp.queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_CONNECTED);
        if (books == null || books.length == 0) {
            return true;
        }

        SyncRequest request = new SyncRequest();
        Set<String> effectBookSet = request.getBookIds(userInfo.getToken());
        if (effectBookSet == null) {
            return false;
        }
        String userId = userInfo.getUserId();
        Role role;

        try {
            beginWrite();
            for (AccountBooksInfo book : books) {
                // Books the server no longer lists are skipped, not removed.
                if (!effectBookSet.contains(book.getAccountBooksId())) {
                    continue;
                }
                ServiceManager manager = getServiceManager(book.getAccountBooksId());
                if (manager == null) continue;

                PermissionService service = manager.getPermissionService();
                if (isOwner) {
                    BookMember member = service.findMember(userId);
                    if (member == null) continue;
                    if (!"10A2AC84-F430-11E6-A00D-33E1647AF413".equals(member.roleUUID)) {
                        member.roleUUID = "10A2AC84-F430-11E6-A00D-33E1647AF413";
                        if (service.modifyMember(member) != 0) return false;
                    }
                } else {
                    BookMember[] members = service.queryAllMembers();
                    // Stays true only when every member already had its expected role, in which
                    // case the role's permissions are not rewritten.
                    boolean resultChecked = true;
                    for (BookMember member : members) {
                        // Per member: the signed-in user's id selects one fixed UUID and every
                        // other member gets the other.
                        String myRoleId = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";
                        if (member.userId.equals(userId)) {
                            myRoleId = "05A7D86A-99B7-11E5-A26A-6D60D60F6875";
                        }
                        if (myRoleId.equals(member.roleUUID)) continue;
                        member.roleUUID = myRoleId;
                        if (service.modifyMember(member) != 0) return false;
                        resultChecked = false;
                    }
                    if (!resultChecked) {
                        role = service.findRole("05A7D86A-99B7-11E5-A26A-6D60D60F6875");
                        if (role == null) return false;

                        role.canAddPurchaseManifest = true;
                        role.canAddShipmentManifest = true;
                        role.canReturnManifest = true;
                        role.canDeleteManifest = true;
                        role.displayCostPrice = true;
                        role.displayThisMonthPurchase = true;
                        role.displayInventory = true;
                        role.displayThisMonthShipment = true;
                        role.canTransferManifest = true;
                        role.canAssemblingManifest = true;
                        role.canDismountManifest = true;
                        role.canCountManifest = true;
                        role.displayPurchaseAnalysis = true;
                        role.displayShipmentAnalysis = true;
                        role.displayProfitAnalysis = true;
                        role.displayInventoryAnalysis = true;
                        role.displayCustomerAnalysis = true;
                        role.displayCashAccount = true;
                        role.displayEWalletAccount = true;
                        role.displayDebitAccount = true;
                        role.displayCreditAccount = true;
                        role.displayCustomer = true;
                        role.displaySupplier = true;
                        role.displayBookMember = true;
                        role.canModifyCategory = true;
                        role.canModifyGoods = true;
                        role.canModifyUnit = true;

                        role.canUsePrinter = true;
                        role.canModifySKU = true;
                        role.canModifySettlementSrv = true;
                        role.canModifyStoredCard = true;
                        role.canModifyWarehouse = true;
                        role.canModifyCashRegister = true;
                        role.canModifyRole = true;

                        // The saveRole result is not checked; the method still returns true.
                        service.saveRole(role);
                    }
                }
            }
        } finally {
            endWrite();
        }
        return true;
    }

    /**
     * 加入账本（二维码）
     * @param context Context
     * @param qrcode 二维码内容
     * @return 状态值
     */
    public int joinAccountBook(Context context, String qrcode) {
        // Statuses: -1 as default, for a missing user and for store, open or member failures;
        // -3006 when the decoded code or its book id is empty or the code is invalid; -3, -120,
        // -5, -3008 or -4000 from the server join reply; -3005 when the book is already connected;
        // -4 when the download fails; 1 when the user was added, even if the push fails.
        int status = -1;
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return status;
        }
        PerfTracer.begin("/T/SyncUserAgent/joinAccountBook", true);
        PerfTracer.begin("/T/SyncUserAgent/joinAccountBook/parseQRCode", true);
        String code = QrCodeHelper.decode(qrcode);
        String booksId = QrCodeHelper.getBooksId(code);
        PerfTracer.end("/T/SyncUserAgent/joinAccountBook/parseQRCode");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(booksId) || !QrCodeHelper.isValid(code)) {
            PerfTracer.end("/T/SyncUserAgent/joinAccountBook");
            return -3006;
        }

        String token = userInfo.getToken();
        String originalId = currentBooksId;
        String joinedId = "";
        boolean canConnect = true;
        AccountBooksInfo info = userDataOp.queryAccountBooksInfo(booksId);
        // The server join runs only when no local record exists. A stored record that is not
        // connected skips the server call and goes straight to the download with the stored info.
        if (info == null) {
            PerfTracer.begin("/T/SyncUserAgent/joinAccountBook/join", true);
            SyncRequest request = new SyncRequest();
            info = request.joinBook(token, code);
            PerfTracer.end("/T/SyncUserAgent/joinAccountBook/join");
            if (info == null) {
                ApiResponse response = request.getLastResponse();
                // Same mapping as the SMS path except that 20208 has no separate status here and
                // falls to -4000.
                if (response == null) {
                    status = -3;
                } else if (response.getCode() == 20003 || response.getCode() == 20004) {
                    status = -120;
                } else if (response.getCode() == 20102 || response.getCode() == 20323) {
                    status = -5;
                } else if (response.getCode() == 20204) {
                    status = -3008;
                } else {
                    status = -4000;
                }
                PerfTracer.fail("/F/SyncUserAgent/joinAccountBook", "join 失败:服务器返回加入失败", null);
                canConnect = false;
            } else if (userDataOp.addJoiningAccountBooksInfo2(info) != 0) {
                status = -1;
                canConnect = false;
            }
        } else if (info.getStatus() == AccountBooksInfo.STATUS_CONNECTED) {
            // 已经加入这个账本
            status = -3005;
            canConnect = false;
        }

        if (canConnect) {
            joinedId = info.getAccountBooksId();
            PerfTracer.begin("/T/SyncUserAgent/joinAccountBook/connectBook", true);
            boolean connected = connectBook(context, info);
            PerfTracer.end("/T/SyncUserAgent/joinAccountBook/connectBook");
            if (!connected) {
                PerfTracer.fail("/F/SyncUserAgent/joinAccountBook", "connect 失败:连接失败,无法获取到账本数据", null);
                status = -4;
            } else {
                ServiceManager manager = openBook(info.getAccountBooksId());
                if (manager == null) {
                    PerfTracer.fail("/F/SyncUserAgent/joinAccountBook", "open 失败:无法打开返回来的账本数据库", null);
                    status = -1;
                } else {
                    BookMember member = buildSelfMember();
                    // The role comes from the book info, either from the server join reply or from
                    // the stored record, not from a fixed UUID.
                    member.setRoleUUID(info.getRoleUUID());
                    member.setPhone(userInfo.getPhone());
                    member.setNickname(userInfo.getDisplayName());
                    member.setEmail(userInfo.getEmail());
                    member.setAvatarUrl(userInfo.getAvatarUrl());
                    member.setCity(userInfo.getCity());
                    if (manager.getPermissionService().addMember(member) != 0) {
                        PerfTracer.fail("/F/SyncUserAgent/joinAccountBook", "join 失败:无法添加个人信息到成员表里", null);
                        status = -1;
                    } else {
                        PerfTracer.begin("/T/SyncUserAgent/joinAccountBook/push", true);
                        int resultPush = pushToSyncServer(joinedId);
                        PerfTracer.end("/T/SyncUserAgent/joinAccountBook/push");
                        if (resultPush != 1 && resultPush != 3) {
                            PerfTracer.fail("/F/SyncUserAgent/joinAccountBook", "push 失败:个人信息添加后push失败", null);
                        }
                        status = 1;
                    }
                }
            }
        }

        // Same rollback as the SMS join: the downloaded database is deleted, the server is asked
        // to drop the user, the local record goes only when it accepts, and the earlier book is
        // reopened.
        if (status != 1) {
            // 回滚
            if (!TextUtils.isEmpty(joinedId)) {
                String booksPath = bookPaths.getBookDbPath(userInfo.getUserId(), joinedId);
                new File(booksPath).delete();
                if (new SyncRequest().leaveBook(token, joinedId, userInfo.getUserId())) {
                    userDataOp.deleteAccountBooksInfo2(joinedId);
                }
            }
            openBook(originalId);
        }
        PerfTracer.end("/T/SyncUserAgent/joinAccountBook");
        return status;
    }

    /**
     * Confirms a scanned login code on the server: 1 on success, otherwise the toErrorCode value
     * of the reply.
     */
    public int confirmScan(String code) {
        String token = userInfo.getToken();
        ScanRequest request = new ScanRequest();
        if (request.scanLogin(token, code)) {
            return 1;
        }
        return toErrorCode(request.getLastResponse());
    }

    /**
     * 账本扫码授权，用于加员工
     * @param qrcode qrcode
     * @return 状态值
     */
    public int authorizeWithCode(String qrcode) {
        // Polls queryScanLogin like waitForAuthorize: reply 20206 means wait one second and retry
        // while the code is valid and the thread not interrupted. With a member id, that member
        // becomes the session member and 1 is returned, or -1 when it cannot be set. Example: the
        // code expires while replies are still 20206, so memberId stays empty and
        // toErrorCode(20206) returns -4000.
        if (!QrCodeHelper.isValid(qrcode)) {
            return -3006;
        }
        String token = userInfo.getToken();
        String booksQrCode = QrCodeHelper.getCode(qrcode);
        ScanRequest request = new ScanRequest();
        String memberId;
        do {
            memberId = request.queryScanLogin(token, booksQrCode);
            if (request.getLastResponse().getCode() != 20206) {
                break;
            }
            try { Thread.sleep(1000L); } catch (InterruptedException e) { break; }
        } while (QrCodeHelper.isValid(qrcode) && !Thread.interrupted());

        if (TextUtils.isEmpty(memberId)){
            // 扫码失败
            return toErrorCode(request.getLastResponse());
        }

        return removeLocalMember(memberId) ? 1 : -1;
    }

    /**
     * forbidden is inverted before sending, so forbidden true asks the server to set the member's
     * status flag to false; on failure lastError is set.
     */
    public boolean setBookRole(String target, boolean forbidden) {
        SyncRequest request = new SyncRequest();
        boolean r = request.updateMemberStatus(userInfo.getToken(), currentBooksId, target, !forbidden);
        if (!r) {
            lastError = request.getLastResponse().getMessage();
        }
        return r;
    }

    /**
     * Rejects a null user, an empty target and the user's own id. In a write section the target is
     * dropped from the current book on the server, then removed from the local member table, then
     * uploaded; the server step must succeed before anything local changes. The push result is not
     * checked.
     */
    public boolean transferOwner(String target) {
        if (userInfo == null || TextUtils.isEmpty(target) || target.equals(userInfo.getUserId())) {
            return false;
        }

        try {
            beginWrite();

            SyncRequest request = new SyncRequest();
            boolean result = request.leaveBook(userInfo.getToken(), currentBooksId, target);
            if (!result) return false;

            ServiceManager manager = getServiceManager();
            if (manager == null) return false;

            PermissionService service = manager.getPermissionService();
            result = service.removeMember(target) == 0;
            if (!result) return false;

            pushToSyncServer(currentBooksId);
            return true;
        } finally {
            endWrite();
        }
    }

    /**
     * 关闭所有已打开的账本
     * @return 是否全部关闭成功
     */
    @Override
    public boolean isAvailable() {
        // Closes every cached manager and reports true only if each close returned 0. The cache is
        // cleared in every case, but currentBooksId is kept, so the next getServiceManager()
        // reopens the current book.
        boolean isClose = true;
        int size = managers.size();
        for (int i = 0; i < size; i ++) {
            int s = managers.valueAt(i).close();
            isClose = isClose && (s == 0);
        }
        managers.clear();
        return isClose;
    }

    /**
     * 同步账本清单，连接待连接的账本并重新选择当前账本
     * @param context Context
     * @return 是否初始化成功
     */
    public boolean connectAll(Context context) {
        // Order matters: local records are first reconciled with the server list, then pending
        // books are downloaded, then the current book is chosen again. If reconciling fails
        // nothing else runs; connectConnectingBooks returns false only for a missing user.
        if (checkBooksSynced() && connectConnectingBooks(context)) {
            return initCurrentBook();
        }
        return false;
    }

    @Nullable
    public ServiceManager openBook(String booksId) {
        // Only a stored record in the connected state can be opened; unknown and other states
        // return null and leave the current book unchanged.
        AccountBooksInfo info = userDataOp.queryAccountBooksInfo(booksId);
        if (info == null || info.getStatus() != AccountBooksInfo.STATUS_CONNECTED) {
            return null;
        }

        try {
            beginWrite();
            ServiceManager manager = getServiceManager(booksId);
            // Only a successful open changes the current book, points ServerConfig at its host and
            // records it as recent for initCurrentBook.
            if (manager != null) {
                currentBooksId = booksId;
                ServerConfig.setInterHost(info.getInterHost());
                BookSelector.saveRecent(bookPaths.getBooksDir(userInfo.getUserId()).getAbsolutePath(), booksId);
            }
            return manager;
        } finally {
            endWrite();
        }
    }

    public ArrayList<MMRSrvWindow> getSrvWindows() {
        // Passes the token straight through; the list comes from the server request as returned.
        return new ServerWindowRequest().getServerWindows(userInfo.getToken());
    }

    /**
     * 更新远程用户信息
     * @param userInfo 用户信息
     * @return 状态码
     */
    @WorkerThread
    public int updateRemoteUser(UserInfo userInfo) {
        // The parameter shadows the field: the request uses the stored user's token, and the new
        // profile is sent and saved. Server code 10000 leads to updateUserInfo, returning 1 or -4;
        // 20102 or 20323 give -5; any other code gives -3; a null argument gives -4.
        if (userInfo == null) {
            return -4;
        }

        // 更新用户资料
        UserRequest request = new UserRequest();
        int status = request.updateProfile(this.userInfo.getToken(), userInfo) ;
        if (status == 10000) {
            status = updateUserInfo(userInfo);
        } else if (status == 20102 || status == 20323) {
            status = -5;
        } else {
            status = -3;
        }
        return status;
    }

    /**
     * 在当前账本上对成员进行扫码授权
     * @param qrParam 扫到的二维码参数
     * @return 状态码
     */
    public int scanAuthorize(String qrParam) {
        String token = userInfo.getToken();
        // The current book id is sent as it is, even when empty.
        String booksId = currentBooksId;

        ScanRequest request = new ScanRequest();
        if (request.scanAuthorize(token, booksId, qrParam)) {
            return 1;
        }
        return toErrorCode(request.getLastResponse());
    }

    /**
     * Pulls the current book with the auto flag set. -5 clears and persists the token, so later
     * syncCurrentBook and syncAllBooks calls return -5 without a request. -6 is returned as it is.
     * A positive result other than 2 runs fixDataAfterSync on the current manager, or gives -1
     * when there is none. A missing sync session also gives -1; 0, 2 and other values pass
     * through.
     */
    public int pullAndPushCurrent() {
        String token = userInfo.getToken();
        SyncAgent agent = createSyncSession(currentBooksId);
        int result;
        if (agent != null) {
            RequestParams args = new ParamsBuilder().build();
            args.put("token", token);
            args.put("auto", 1);
            SyncAgentStrategy strategy = new SyncAgentStrategy();
            result = strategy.pullData(agent, args);
            if (result == -5) {
                userInfo.setToken("");
                userDataOp.updateUserInfo2(userInfo);
                result = -5;
            } else if (result == -6) {
                result = -6;
            } else if (result > 0 && result != 2) {
                ServiceManager manager = getServiceManager();
                if (manager != null) {
                    fixDataAfterSync(manager);
                } else {
                    result = -1;
                }
            }
        } else {
            result = -1;
        }

        return result;
    }

    /**
     * 上传同步账本信息
     * @param booksId 账本ID
     * @return 状态码
     */
    public int pushToSyncServer(String booksId) {
        // Uploads one book. -4 when no sync session can be built. A pushData result of -5 clears
        // and persists the token, and the initial -5 is returned; every other result is returned
        // as it is. Example: pushData returns 3, which is logged and returned, and the join
        // methods accept it with 1.
        String token = this.userInfo.getToken();

        int result = -5;
        SyncAgent agent = this.createSyncSession(booksId);
        if (agent != null) {
            RequestParams args = new ParamsBuilder().build();
            args.put("token", token);

            SyncAgentStrategy strategy = new SyncAgentStrategy();
            int pushResult = strategy.pushData(agent, args);
            if (pushResult == -5) {
                userInfo.setToken("");
                userDataOp.updateUserInfo2(userInfo);
            } else if (pushResult == -6){
                result = -6;
            } else if (pushResult < 0) {
                result = pushResult;
            } else {
                Log.d("SyncUserAgent", "pushToSyncServer result: " + booksId + " code: " + pushResult);
                result = pushResult;
            }
        } else {
            result = -4;
        }

        return result;
    }

    /**
     * Afterwards getSelfMember returns null until a member is set again.
     */
    public void clearSelfMember() {
        ServiceManager manager = getServiceManager();
        if (manager != null) {
            manager.setBookMember(null);
        }
    }

    /**
     * Differs from pushToSyncServer in sending the auto flag, using the current book and returning
     * -1 instead of -4 when no session can be built; -5 clears and persists the token.
     */
    public int pushCurrentBook() {
        String token = this.userInfo.getToken();

        int result = -5;
        SyncAgent agent = this.createSyncSession(currentBooksId);
        if (agent != null) {
            RequestParams args = new ParamsBuilder().build();
            args.put("token", token);
            args.put("auto", 1);
            SyncAgentStrategy strategy = new SyncAgentStrategy();
            int pushResult = strategy.pushData(agent, args);
            if (pushResult == -5) {
                userInfo.setToken("");
                userDataOp.updateUserInfo2(userInfo);
            } else {
                result = pushResult;
            }
        } else {
            result = -1;
        }
        return result;
    }

    /**
     * 根据账本ID组装同步代理
     * @param booksId 账本ID
     * @return 同步代理
     */
    public SyncAgent createSyncSession(String booksId) {
        // Builds a new SyncAgent on every call. Both the opened manager and the book's sync cache
        // directory are needed, otherwise null. The manager is handed over wrapped in
        // ManagerSession, so SyncAgent reaches it through the write section pair.
        ServiceManager manager = getServiceManager(booksId);
        if (manager == null) return null;

        File folder = bookPaths.getSyncCacheDir(userInfo.getUserId(), booksId);
        SyncAgent agent = null;
        if (folder != null) {
            agent = new SyncAgent(new ManagerSession(manager), folder.getAbsolutePath());
        }
        return agent;
    }

    public boolean recoverCurrentBook() {
        // Deletes the current book from the device through recoverBook, which then chooses a new
        // current book.
        return recoverBook(currentBooksId);
    }

    public String getCurrentBookId() {
        return currentBooksId;
    }

    @Nullable
    @WorkerThread
    public UserInfo refreshUserInfo() {
        // Loads the profile into a fresh object and copies only non-empty fields, so an empty
        // server value never erases a local one. 20102 or 20323 return null, as does any code
        // other than 10000 and a failed save. Example: the server returns an empty phone, so the
        // stored phone is kept. On success userInfo is replaced by the row re-read from the store.
        UserInfo info = new UserInfo();
        UserRequest request = new UserRequest();
        int result = request.loadProfile(userInfo.getToken(), info);
        if (result == 20102 || result == 20323) {
            return null;
        }
        if (result == 10000) {
            if (StringUtils.isNotEmpty(info.getNickname())) {
                userInfo.setNickname(info.getNickname());
            }
            if (StringUtils.isNotEmpty(info.getPhone())) {
                userInfo.setPhone(info.getPhone());
            }
            if (StringUtils.isNotEmpty(info.getEmail())) {
                userInfo.setEmail(info.getEmail());
            }
            if (StringUtils.isNotEmpty(info.getAvatarUrl())) {
                userInfo.setAvatarUrl(info.getAvatarUrl());
            }
            if (StringUtils.isNotEmpty(info.getCity())) {
                userInfo.setCity(info.getCity());
            }
            if (StringUtils.isNotEmpty(info.getJob())) {
                userInfo.setJob(info.getJob());
            }

            if (userDataOp.updateUserInfo2(userInfo) == 0) {
                userInfo = userDataOp.queryUserInfo2();
                return userInfo;
            }
        }

        return null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * Deletes the current book on the server and then removes it locally. The read section refuses
     * a user with no role or for whom PermissionManager.isStaff() is true. lastError is set on
     * each failure. Once the server accepts, true is returned whatever recoverCurrentBook reports.
     */
    public boolean deleteCurrentBook() {
        if (userInfo == null || userDataOp == null) {
            lastError = "尚未初始化";
            return false;
        }
        String userId = userInfo.getUserId();
        ServiceManager manager = getServiceManager(currentBooksId);
        if (manager == null) {
            lastError = "店铺初始化失败";
            return false;
        }

        try {
            beginRead();

            Role role = manager.getPermissionService().findRoleByUserId(userId);
            if ((role == null || PermissionManager.isStaff())) {
                lastError = "店员没有权限删除店铺";
                return false;
            }
        } finally {
            endRead();
        }

        String accessToken = userInfo.getToken();
        SyncRequest request = new SyncRequest();
        boolean result = request.deleteBook(accessToken, currentBooksId);
        if (!result) {
            lastError = request.getLastResponse().getMessage();
            return false;
        }

        recoverCurrentBook();
        return true;
    }

    @Nullable
    public ServiceManager getServiceManager(String booksId) {
        if (TextUtils.isEmpty(booksId)) {
            return null;
        }

        int mIndex = Integer.parseInt(booksId);
        ServiceManager rst = managers.get(mIndex);
        if (rst == null) {
            String path = getBookDbPath(booksId);
            if (!DatabaseUpdater.deleteBackupAndRestore(path)) {
                return null;
            }
            rst = ServiceManager.open(path, ServerConfig.getVersionCode());
            if (rst == null) {
                if (new File(path).length() <= 0) {
                    recoverBook(booksId);
                }
                return null;
            }
            BookMember member = rst.getPermissionService().findMember(userInfo.getUserId());
            // Only a type 0 member becomes the session's own member. Type 1 entries are the device
            // members that waitForAuthorize adds.
            if (member != null && member.getType() == 0) {
                rst.setBookMember(member);
            }
            managers.put(mIndex, rst);
        }
        return rst;
    }

    public String getBookDbPath(String booksId)
    {
        File bookDir = bookPaths.getBookDir(userInfo.getUserId(), booksId);
        if (bookDir == null) {
            return null;
        }
        return bookDir.getAbsolutePath() + File.separator + "jinchuhuobook.bdb";
    }

    @Nullable
    public BookMember getSelfMember()
    {
        // The session member is whatever was last set with setBookMember: on open, by the scan
        // methods, or cleared by clearSelfMember.
        ServiceManager manager = getServiceManager();
        return manager == null ? null : manager.getBookMember();
    }

    @Nullable
    public ApiResponse getSyncConfig()
    {
        // Returns SyncAgent's stored last result, not one tied to this agent or book.
        return SyncAgent.getLastResult();
    }

    /**
     * Clears the token and persists it; true only when the store update returns 0. Open managers
     * and the current book stay as they are.
     */
    public boolean logout()
    {
        if ((userInfo == null) || (userDataOp == null)) {
            return false;
        }
        userInfo.setToken("");
        if (userDataOp.updateUserInfo2(userInfo) == 0) {
            return true;
        }
        return false;
    }

    @WorkerThread
    public int syncCurrentBook()
    {
        if (userInfo == null)
        {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }
        String token = userInfo.getToken();
        if (TextUtils.isEmpty(token))
        {
            Log.d("SyncUserAgent", "userId = " + userInfo.getUserId() + " has logout. Won't sync.");
            return -5;
        }
        int result = -1;
        SyncAgentStrategy strategy = new SyncAgentStrategy();
        try
        {
            beginWrite();
            RequestParams args = new ParamsBuilder().build();
            args.put("token", token);
            SyncAgent syncAgent = createSyncSession(currentBooksId);
            if (syncAgent != null) {
                result = strategy.syncData(syncAgent, args);
            }
            if (result == -5)
            {
                userInfo.setToken("");
                this.userDataOp.updateUserInfo2(this.userInfo);
                return -5;
            }
            if (result == -6)
            {
                return -6;
            }
            if (result > 0 && result != 2)
            {
                ServiceManager manager = getServiceManager();
                if (manager != null) {
                    fixDataAfterSync(manager);
                }
            }
        }
        finally
        {
            endWrite();
        }
        return result;
    }

    /**
     * Uploads every connected book in a write section and stops at the first negative push. A
     * missing user gives -1, an empty token -5, a null record array 2, and every other case 1,
     * whatever the pushes returned.
     */
    public int syncAllBooks() {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return -1;
        }
        String token = userInfo.getToken();
        if (TextUtils.isEmpty(token)) {
            Log.d("SyncUserAgent", "userId = " + userInfo.getUserId() + " has logout. Won't sync.");
            return -5;
        }

        AccountBooksInfo[] booksAry = userDataOp.queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_CONNECTED);
        if (booksAry == null) {
            return 2;
        }
        try {
            beginWrite();

            for (AccountBooksInfo info : booksAry) {
                if (pushToSyncServer(info.getAccountBooksId()) < 0) {
                    break;
                }
            }
        } finally {
            endWrite();
        }
        return 1;
    }

    /**
     * Leaves the current book: the user's member row is removed locally and uploaded, retrying the
     * upload once, then the server is asked to drop the user, retrying once. If either step still
     * fails, the saved member row is inserted again and false returned. On success the book is
     * deleted locally with recoverBook. Any push result above 0 counts here.
     */
    public boolean quitCurrentBook() {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "userInfo hasn't init");
            return false;
        }

        try {
            beginWrite();

            String userId = userInfo.getUserId();
            ServiceManager manager = getServiceManager();
            if (manager == null) {
                return false;
            }

            PermissionService service = manager.getPermissionService();
            BookMember member = service.findMember(userId);
            int status = service.removeMember(userId);
            if (status != 0) return false;

            boolean result = pushToSyncServer(currentBooksId) > 0;
            if (!result) {
                result = pushToSyncServer(currentBooksId) > 0;
            }

            // push 失败，回滚本地数据
            if (!result) {
                service.addMember(member);
                return false;
            }

            SyncRequest request = new SyncRequest();
            boolean isSuccess = request.leaveBook(userInfo.getToken(), currentBooksId, userId);
            if (!isSuccess) isSuccess = request.leaveBook(userInfo.getToken(), currentBooksId, userId);
            // 退出失败，回滚本地数据
            if (!isSuccess) {
                service.addMember(member);
                return false;
            }

            // 退出成功，删除本地账本
            recoverBook(currentBooksId);
            return true;
        } finally {
            endWrite();
        }
    }

    /**
     * Downloads every book recorded as connecting and marks each success connected; failures are
     * only logged and the method returns true. A missing user is the only false result.
     */
    public boolean connectConnectingBooks(Context context) {
        if (userInfo == null) {
            Log.e("SyncUserAgent", "connectConnectingBook fail. there isn't user info.");
            return false;
        }
        AccountBooksInfo[] syncBooksArray = userDataOp.queryAccountBooksInfoByStatus(AccountBooksInfo.STATUS_CONNECTING);
        if (syncBooksArray == null) { return true; }
        for (AccountBooksInfo books : syncBooksArray) {
            boolean sync = connectBook(context, books);
            if (sync) {
                userDataOp.updateConnected2(books.getAccountBooksId());
            } else {
                Log.e("SyncUserAgent", "connectConnectingBook fail.");
            }
        }
        return true;
    }

    /**
     * Ids of connected books only; an empty list when there are none.
     */
    public List<String> listBookIds() {
        ArrayList<String> results = new ArrayList<>();
        AccountBooksInfo[] booksAry = userDataOp.queryConnectedAccountBooksInfo2();
        if (booksAry != null) {
            for (AccountBooksInfo booksInfo : booksAry) {
                results.add(booksInfo.getAccountBooksId());
            }
        }
        return results;
    }

    /**
     * Reconciles the local book table with the server's list. Local records whose id, compared
     * ignoring case, is not on the server are deleted through recoverBook. Each server record is
     * then fetched or added locally, its uri and host refreshed and its disabled state mirrored.
     * Returns false on a failed request or a failed local add or update, and stops at that point.
     */
    public boolean checkBooksSynced() {
        if (userInfo == null) {
            return false;
        }
        SyncRequest request = new SyncRequest();
        List<AccountBooksInfo> effectList = request.getConnectedBooks(userInfo.getToken());
        if (effectList == null) {
            return false;
        }

        // 移除本地库存在而远程不存在的数据
        AccountBooksInfo[] localList = userDataOp.queryAccountBooksInfos();
        for (AccountBooksInfo info : localList) {
            boolean remove = true;
            Iterator<AccountBooksInfo> iterator = effectList.iterator();
            while (iterator.hasNext()) {
                AccountBooksInfo syncBooks = iterator.next();
                if (info.getAccountBooksId().equalsIgnoreCase(syncBooks.getAccountBooksId())) {
                    remove = false;
                    break;
                }
            }

            if (!remove) { continue; }
            recoverBook(info.getAccountBooksId());
        }

        // 使用远程数据更新本地库
        for (AccountBooksInfo syncBooks : effectList) {
            AccountBooksInfo localBooks = userDataOp.getOrAddAccountBooksInfo(syncBooks);
            if (localBooks == null) {
                return false;
            }
            // 更新动态服务器信息
            localBooks.setAccountBooksUri(syncBooks.getAccountBooksUri());
            localBooks.setInterHost(syncBooks.getInterHost());
            // 同步远程的停用状态
            int localStatus = localBooks.getStatus();
            int syncStatus = syncBooks.getStatus();
            // Only the connected and disabled states move: local connected with remote disabled
            // becomes disabled, local disabled with remote not disabled becomes connected.
            // Example: local connecting with remote disabled stays connecting.
            if (localStatus == AccountBooksInfo.STATUS_CONNECTED && syncStatus == AccountBooksInfo.STATUS_DISABLE) {
                localBooks.setStatus(AccountBooksInfo.STATUS_DISABLE);
            } else if (localStatus == AccountBooksInfo.STATUS_DISABLE && syncStatus != AccountBooksInfo.STATUS_DISABLE) {
                localBooks.setStatus(AccountBooksInfo.STATUS_CONNECTED);
            }

            if (userDataOp.updateAccountBooksInfo2(localBooks) != 0) {
                return false;
            }
        }
        return true;
    }

    @Nullable
    public MMRMember getMemberProfile() {
        // Reads the member profile from the server with the token; may be null.
        UserRequest request = new UserRequest();
        return request.getMember(userInfo.getToken());
    }

    public String getLastError() {
        return lastError;
    }

    @Override
    public AccountBooksInfo[] getAccountBooks() {
        AccountBooksInfo[] booksAry;
        if (userDataOp == null) {
            booksAry = new AccountBooksInfo[0];
        } else {
            booksAry = userDataOp.queryConnectedAccountBooksInfo2();
            if (booksAry == null) {
                booksAry = new AccountBooksInfo[0];
            }
            AccountBooksInfo[] booksAry1 = userDataOp.queryDisabledAccountBooksInfo();
            if (booksAry1 == null) {
                booksAry1 = new AccountBooksInfo[0];
            }

            // Connected records come first, then disabled ones, in the order the store returned
            // them.
            AccountBooksInfo[] totalAry = new AccountBooksInfo[booksAry.length + booksAry1.length];
            System.arraycopy(booksAry, 0, totalAry, 0, booksAry.length);
            System.arraycopy(booksAry1, 0, totalAry, booksAry.length, booksAry1.length);
            booksAry = totalAry;

            String userId = userInfo.getUserId();
            for (AccountBooksInfo books : booksAry) {
                ServiceManager manager = getServiceManager(books.getAccountBooksId());
                if (manager == null) continue;
                BookInfo info = manager.getBookInfoService().getBookInfo();
                if (info != null) {
                    books.setAccountBookName(info.getBookName());
                    // 获取账本详细信息
                    books.setBookInfo(info);
                }

                // 角色信息
                BookMember member = manager.getPermissionService().findMember(userId);
                if (member != null) {
                    books.setRoleUUID(member.getRoleUUID());
                }
            }
        }
        return booksAry;
    }

}
