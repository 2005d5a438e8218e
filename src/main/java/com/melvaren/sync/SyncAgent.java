package com.melvaren.sync;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.lib.common.http.ApiResponse;
import com.melvaren.lib.common.http.RequestParams;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.lib.common.strings.FileUtils;
import com.melvaren.lib.common.strings.StringUtils;
import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.SyncDataOpService;

import java.io.File;
import java.util.Date;

/**
 * SyncAgent<br><br>
 * <p/>
 * Once a `ServiceHandle` has been asked for its manager with `getManager()`,
 * it must call `release()` to unlock it, even if an exception occurs.<br><br>
 * <p/>
 * right code:
 * {@code
 *   ServiceManager service = handle.getManager();
 *   try {
 *     SyncDataOpService dataService = service.getSyncDataOpService();
 *     // database operations
 *   } finally {
 *     handle.release();
 *   }
 * }
 */
public class SyncAgent {

    /**
     * Every getManager() call must be matched by exactly one release(), on success, early return
     * and exception alike. Each method below brackets its manager use that way.
     */
    public interface ServiceHandle {
        com.melvaren.lib.modcore.ServiceManager getManager();

        void release();
    } //~ end interface ServiceHandle.

    /**
     * This is shared by all instances and by the static connect and migrate. Every network call
     * overwrites it, so getLastResult() reports only the most recent call from any agent.
     */
    private static ApiResponse lastResult = null;

    /* the upload / download directory */
    private String uploadDir, downloadDir;

    /* the data type read from database */
    private int dataType;

    /* network info read from database */
    private String relayPull, relayPush, bookUri, bookNode, bookServer;

    /**
     * Assigned only after the constructor has fully succeeded. Every instance method locks it
     * through getManager() and unlocks it with release().
     */
    private ServiceHandle session;

    /**
     * construct a sync agent, init dir & model.<br><br>
     */
    public SyncAgent(ServiceHandle serviceHandle, String contextDir) {
        // validate the service
        if (serviceHandle == null || StringUtils.isEmpty(contextDir)) {
            // Both a handle and a non-empty context directory are required, so no partly
            // initialized agent is ever returned.
            throw new RuntimeException("sync agent 初始化失败");
        }

        dataType = 0;

        // Directories are prepared before the config is read. loadConfig receives the handle
        // directly because the session field is not assigned until the end.
        if (!prepareDirs(contextDir)) {
            throw new RuntimeException("无法建立同步缓存目录");
        }

        if (!loadConfig(serviceHandle)) {
            throw new RuntimeException("读取同步配置信息失败");
        }

        this.session = serviceHandle;
    }

    /**
     * @param uri  书的URI
     * @param tempPath 上传的初始(空)数据库文件路径
     * @return -3网络错误 -5 授权失效  1连接成功
     */
    public static int connect(String uri, String tempPath, String bookId, String pathDir, RequestParams params, int dataType,
            boolean noTransaction) {

        // Returns -5 when the server reports code 20102, -3 for any other non-success status, and
        // 1 otherwise. The caller's params object is changed in place with dataType and, when
        // asked, the exclude list.
        BookHttpClient bookHttpClient = new BookHttpClient(ServiceManager.getCoreVersion());

        // The raw data type is mapped through ServiceManager.getDBType before sending. The
        // instance methods send the queried dataType unmapped.
        params.put("dataType", ServiceManager.getDBType(dataType));

        if (noTransaction) {
            JSONArray exclude = new JSONArray();
            exclude.add("t_transaction");
            exclude.add("t_pre_transaction");
            params.put("exclude", exclude);
        }

        int result = 0;

        PerfTracer.begin("/P/SyncAgent/connect", true);
        // 拷贝配置信息
        RequestParams wrappedParams = params.copy();
        // Only the copy is flagged to reuse the last piece info, so the caller's params keep their
        // own setting.
        wrappedParams.setUseLastPieceInfo(true);
        lastResult = bookHttpClient.pullInitBook(uri, tempPath, bookId, pathDir, wrappedParams);
        PerfTracer.end("/P/SyncAgent/connect", 10000L);

        // Code 20102 is checked before the status string, so it yields -5 whatever the status
        // says.
        if (lastResult.getCode() == 20102) {
            // 授权失效
            result = -5;
            PerfTracer.fail("/F/SyncAgent/connect", "授权失效", null);
        } else if (!lastResult.getStatus().equals("success")) {
            result = -3;
            PerfTracer.fail("/F/SyncAgent/connect", lastResult.getCode() + " " + lastResult
                    .getMessage(), null);
        } else {
            result = 1;
        }

        return result;

    }

    /**
     * @param url      与同步服务器交互的接入点
     * @param srcPath  迁入的档案源数据
     * @param bookUri  同步书本的uri
     * @param tempDir  源数据拷贝到的目录
     * @param dstPath  与拷贝的数据比较大小的文件
     * @param dataType 业务类型
     * @return 1正常 -2本地数据异常 -3与同步服务器初始化失败 -4数据大小异常
     */
    public static int migrate(String url, String srcPath, String bookUri, String tempDir, String dstPath,
            RequestParams params, int dataType) {

        int result;

        try {
            // copy the source file into the temp dir
            File srcFile = new File(srcPath);
            // A missing source returns -2 before anything is copied or sent. Exceptions during the
            // copy or the transfer also map to -2.
            if (!srcFile.exists()) {
                return -2;
            }

            // The copy keeps the source file's name inside tempDir, and that copy, not srcPath, is
            // what gets uploaded.
            String uploadFilePath = tempDir + File.separator + srcFile.getName();
            FileUtils.copyFile(srcPath, uploadFilePath);

            BookHttpClient bookHttpClient = new BookHttpClient(ServiceManager.getCoreVersion());
            params.put("dataType", ServiceManager.getDBType(dataType));

            lastResult = bookHttpClient.pullNodeBook(url, uploadFilePath, bookUri, dstPath, params);
            if (!lastResult.getStatus().equals("success")) {
                result = -3;
                PerfTracer.fail("/F/SyncAgent/migrate", "与同步服务器初始化失败", null);
            } else {
                File uploadFile = new File(uploadFilePath);
                File dstFile = new File(dstPath);
                // The migration counts as good only when the file at dstPath is strictly larger
                // than the uploaded copy. For example, a 4096-byte copy against a 4096-byte
                // dstPath gives -4.
                if (uploadFile.length() >= dstFile.length()) {
                    result = -4;
                    PerfTracer.fail("/F/SyncAgent/migrate", "数据大小异常", null);
                } else {
                    result = 1;
                }
            }
        } catch (Exception e) {
            result = -2;
            PerfTracer.fail("/F/SyncAgent/migrate", "本地数据异常", e);
        }

        return result;
    }

    /**
     * Stays null until a connect, migrate, pull, push, pushColumn, pullColumn, control or release
     * call has run.
     */
    public static ApiResponse getLastResult() {
        return lastResult;
    }

    /**
     * prepare the downLoad & upload directory and create it if necessarily.<br>
     *
     * @param context work context
     */
    private boolean prepareDirs(String context) {
        boolean weComplete = false;

        if (!StringUtils.isEmpty(context)) {
            uploadDir = context + File.separatorChar + "upload";
            downloadDir = context + File.separatorChar + "download";

            File uDirFile = new File(uploadDir);
            File dDirFile = new File(downloadDir);
            // Because of short-circuit evaluation, the download directory is not attempted if the
            // upload directory cannot be found or created.
            boolean bothDirsReady = (uDirFile.exists() || uDirFile.mkdirs())
                    && (dDirFile.exists() || dDirFile.mkdirs());

            // both directories must be available.
            if (bothDirsReady) {
                weComplete = true;
            }

            // Paths are cleared to empty strings so a failed preparation never leaves one
            // directory path set without the other.
            if (!weComplete) {
                // reset the paths on failure.
                uploadDir = "";
                downloadDir = "";
            }
        }
        return weComplete;
    } //~ end method prepareDirs

    /**
     * read the data type and the network config of the book from the database.<br>
     */
    private boolean loadConfig(ServiceHandle session) {
        // Reads the data type and five config entries in one locked session. The handle is
        // released in finally even when a query throws.
        ServiceManager serviceManager = session.getManager();
        try {
            dataType = serviceManager.queryDbType();

            SyncDataOpService service = serviceManager.getSyncDataOpService();
            relayPull = service.getConfig("book.server.relay.pull");
            relayPush = service.getConfig("book.server.relay.push");
            bookUri = service.getConfig("book.uri");
            bookNode = service.getConfig("book.node");
            bookServer = service.getConfig("book.server");
        } finally {
            session.release();
        }

        boolean completeness = true;

        // sanity validate.
        if (StringUtils.isEmpty(relayPull) || StringUtils.isEmpty(relayPush) || StringUtils.isEmpty(bookUri) || StringUtils.isEmpty(bookNode) || StringUtils.isEmpty(bookServer)) {
            // If any of the five entries is empty, the method reports failure and the constructor
            // throws.
            completeness = false;
            relayPull = null;
            relayPush = null;
            bookUri = null;
            bookNode = null;

        }

        return completeness;
    } //~ end method loadConfig

    /**
     * pull book from service layer.<br><br>
     * <p/>
     * make a call to service layer.<br><br>
     *
     * @return int code, -3 network error, -4 data access error, -5 authorization expired, -100 push first,
     * -120 local version too old, 1 ok
     */
    public int pull(RequestParams params, int pullMode) {
        int result = 0;

        // the upload file path full name.
        String localPath = this.uploadDir + File.separatorChar + "pullupload.sulb";
        // check if already exists.
        File existedFile = new File(localPath);
        // Stale files from an earlier run are removed first, so the export writes a fresh file and
        // an old one is never uploaded.
        if (existedFile.exists()) {
            existedFile.delete();
        }

        try {
            ServiceManager serviceManager = session.getManager();
            PerfTracer.begin("/P/SyncAgent/pull/step1", true);
            // pullMode is passed unchanged both to the export and to the server request.
            // SyncAgentStrategy passes 1, 2 or 3 here.
            serviceManager.getSyncDataOpService().exportPullUpload(localPath, pullMode);
            PerfTracer.end("/P/SyncAgent/pull/step1");
        } finally {
            session.release();
        }

        String uploadFilePath = localPath;

        // ensure the download file path full name. no exist assertion.
        localPath = this.downloadDir + File.separatorChar + "pulldownload.sdlb";
        // check if already exists
        File checkFile = new File(localPath);
        // The previous download file is removed so applyPullDownload only reads what this request
        // wrote.
        if (checkFile.exists()) {
            checkFile.delete();
        }

        BookHttpClient bookHttpClient = new BookHttpClient(ServiceManager.getCoreVersion());
        // Here dataType is the value queried from the database in loadConfig.
        params.put("dataType", dataType);

        lastResult = bookHttpClient
                .pullBook(this.relayPull, uploadFilePath, localPath, this.bookUri, this.bookNode, params,
                        pullMode);
        int code = lastResult.getCode();
        // Server codes map as follows: 10000 gives 2, 20102 gives -5, 20005 gives -7 and 20103
        // gives -6. Only code 220 without a "failure" status goes on to apply the download;
        // anything else is -3.
        if (code == 10000) {
            result = 2;
        } else if (code == 20102) {
            // 授权失效
            result = -5;
            PerfTracer.fail("/F/SyncAgent/pull", "授权失效", null);
        } else if (code == 20005) {
            result = -7;
        } else if (code == 20103) {
            result = -6;
        } else if (code == 220 && !lastResult.getStatus().equals("failure")) {
            try {
                ServiceManager serviceManager = session.getManager();
                PerfTracer.begin("/P/SyncAgent/pull/step2", true);
                result = serviceManager.getSyncDataOpService().applyPullDownload(localPath);
                PerfTracer.end("/P/SyncAgent/pull/step2");
            } finally {
                session.release();
            }

            // The local apply result maps to the public code as follows: 1 stays 1, 3 becomes 2, 4
            // stays 4 and 2 becomes 10. -1 to -5 become -4, -100, -110, -120 and -140, and any
            // other value gives -4.
            switch (result) {
                case 1: {
                    // 最常见的状况 正常.
                    break;
                }
                case -1: {
                    result = -4;
                    PerfTracer.fail("/F/SyncAgent/pull", "数据访问异常", null);
                    break;
                }
                case -2: {
                    // reject to pull, for if local db data changed, will not allow to pull new data.
                    result = -100;
                    PerfTracer.fail("/F/SyncAgent/pull", "本地数据拒绝更新，先推送", null);
                    break;
                }
                case -3: {
                    // 更新冲突, 放弃更新
                    result = -110;
                    PerfTracer.fail("/F/SyncAgent/pull", "失败:更新冲突", null);
                    break;
                }
                case -4: {
                    // 本地版本太低, 拒绝更新
                    result = -120;
                    PerfTracer.fail("/F/SyncAgent/pull", "失败:本地版本太低", null);
                    break;
                }
                case -5: {
                    // 不匹配,下行库校验身份失败,拒绝更新
                    result = -140;
                    PerfTracer.fail("/F/SyncAgent/pull", "警告:不匹配，下行库校验身份失败，拒绝更新", null);
                    break;
                }
                case 2: {
                    // 警告：check failed, must sync again.
                    result = 10;
                    PerfTracer.fail("/F/SyncAgent/pull", "警告:校验不匹配，需要重新同步", null);
                    break;
                }
                case 3: {
                    result = 2;
                    break;
                }
                case 4: {
                    result = 4;
                    break;
                }
                default: {
                    result = -4;
                    PerfTracer.fail("/F/SyncAgent/pull", "未预期返回值", null);
                }
            }//~end switch
        } else {
            result = -3;
            PerfTracer.fail("/F/SyncAgent/pull", "网络异常", null);
        }

        return result;
    }

    /**
     * send changed data in local publisher.<br><br>
     * <p/>
     * send data to relay server to publish to every subscriber it has<br><br>
     *
     * @return result code, 1 success, 2 nothing to push, 3 local time deviates too much, -3 network error,
     * -4 data access error, -5 authorization expired, -6 not a member of the book, -500 push again,
     * -510 full pull needed
     */
    public int push(RequestParams params, boolean notice) {
        int result = 0;

        // the push file path full name.
        String localPath = this.uploadDir + File.separatorChar + "pushupload.suhb";

        // check if already exists.
        File existedFile = new File(localPath);
        if (existedFile.exists()) {
            existedFile.delete();
        }

        PerfTracer.begin("/P/SyncAgent/push/step1", true);
        int critical_code;
        try {
            ServiceManager serviceManager = session.getManager();
            result = serviceManager.getSyncDataOpService().exportPushUpload(localPath);
            PerfTracer.end("/P/SyncAgent/push/step1");
            // Export result 2 means nothing to push and -1 means a data access error. Both return
            // before any network call, and finally still releases the handle.
            if (2 == result) {
                return 2;
            } else if (-1 == result) {
                PerfTracer.fail("/F/SyncAgent/push", "数据访问错误", null);
                return -4;
            } else {
                // The push client is built with the database's critical version, not the core
                // version.
                critical_code = serviceManager.getDatabaseService().getCriticalVersion();
            }
        } finally {
            session.release();
        }

        // the upload file full name.
        String uploadFilePath = localPath;

        BookHttpClient bookHttpClient = new BookHttpClient(critical_code);
        params.put("dataType", dataType);
        lastResult = bookHttpClient
                .pushBook(this.relayPush, uploadFilePath, this.bookUri, this.bookNode, params, notice);
        if (!lastResult.getStatus().equals("success")) {
            int code = lastResult.getCode();
            if (code == 20102) {
                // 授权失效
                result = -5;
                PerfTracer.fail("/F/SyncAgent/push", "授权失效", null);
            } else if (code == 20103) {
                result = -6;
                /** 账本验证失败,不是此店的一员*/
                PerfTracer.fail("/F/SyncAgent/push", "账本验证失败,不是此店的一员", null);
            } else if (code == 20005) {
                result = -7;
            } else {
                result = -3;
                PerfTracer.fail("/F/SyncAgent/push", "网络异常", null);
            }
        } else {
            /*
             *  the response data:
             *  {
             *    needCheck: 1,
             *    time:1234567
             *  }
             */
            JSONObject object = JSONObject.parseObject(lastResult.getData());
            // the server asks for a full pull first.
            if (1 == object.getIntValue("needCheck")) {
                // When the server sets needCheck to 1, the push stops here with -510 and the push
                // result file is not applied. SyncAgentStrategy answers this with a pull in mode
                // 1.
                result = -510;
                PerfTracer.fail("/F/SyncAgent/push", "push校验异常，需要全量拉取更新", null);
                return result;
            }

            // A missing or non-numeric time makes Long.parseLong throw NumberFormatException,
            // which is handled below.
            String server_now = object.getString("time");
            try {
                ServiceManager serviceManager = session.getManager();
                SyncDataOpService syncDataOpService = serviceManager.getSyncDataOpService();
                // 超过15秒 校正本地时间
                long serverTime = -1;
                // Times are epoch milliseconds from Date.getTime(), and the threshold is 15 * 1000
                // = 15000 ms.
                long localTime = 0;
                long offset = 0;
                try {
                    serverTime = Long.parseLong(server_now);
                    localTime = new Date().getTime();
                    // A server time of 0 leaves the stored offset untouched and offset at 0, so no
                    // deviation is reported.
                    if (serverTime != 0) {
                        offset = Math.abs(serverTime - localTime);
                        // With server 1000020000 and local 1000000000 the offset is 20000, above
                        // 15000, so the offset is stored. A deviation of 15000 or less resets it
                        // with setTimeOffset(0, 0).
                        if (offset > 15 * 1000) {
                            syncDataOpService.setTimeOffset(serverTime, localTime);
                        } else {
                            syncDataOpService.setTimeOffset(0, 0);
                        }
                    }
                } catch (NumberFormatException e) {
                    PerfTracer.fail("/F/SyncAgent/push", "服务异常", e);
                    // An unparsable time returns 1 without applyPushResult being called. The
                    // finally block still releases the handle.
                    return 1;
                }
                PerfTracer.begin("/P/SyncAgent/push/step2", true);
                result = syncDataOpService.applyPushResult(localPath);
                PerfTracer.end("/P/SyncAgent/push/step2");

                // Apply result 2 maps to -500 and -1 maps to -4. Both take precedence over the
                // time check, so 3 is returned only when the apply itself succeeded.
                if (2 == result) {
                    PerfTracer.fail("/F/SyncAgent/push", "数据更新拒绝需要重新push", null);
                    result = -500;
                } else if (-1 == result) {
                    PerfTracer.fail("/F/SyncAgent/push", "数据更新访问错误", null);
                    result = -4;
                } else if (offset > 15 * 1000) {
                    PerfTracer.fail("/F/SyncAgent/push", "本地时间偏差太大", null);
                    result = 3;
                } else {
                    result = 1;
                }
            } finally {
                session.release();
            }
        }

        return result;
    } //~ end method push

    void setSession(ServiceHandle session) {
        this.session = session;
    }

    public boolean control(RequestParams params) {
        // control and release send the same bid and key to the same endpoint and differ only in
        // cmd. Both return true only for a "success" status.
        params.put("bid", bookUri);
        params.put("cmd", "control");
        params.put("key", bookNode);

        lastResult = params.post(bookServer + "/service/bookControl");

        return "success".equals(lastResult.getStatus());
    }

    public boolean isIdle() {
        // The book counts as idle only when the sync flag is exactly 0.
        ServiceManager serviceManager = session.getManager();
        try {
            SyncDataOpService dataOpService = serviceManager.getSyncDataOpService();
            int syncFlag = dataOpService.getSyncFlag();
            return syncFlag == 0;
        } finally {
            session.release();
        }

    }

    public boolean release(RequestParams params) {
        params.put("bid", bookUri);
        params.put("cmd", "release");
        params.put("key", bookNode);

        lastResult = params.post(bookServer + "/service/bookControl");

        return "success".equals(lastResult.getStatus());
    }

    /**
     * send changed column data in local publisher.<br><br>
     * <p/>
     * send data to relay server to publish to every subscriber it has<br><br>
     *
     * @return result code, 1 success, 2 nothing to push, -3 network error, -4 data access error,
     * -5 authorization expired, -6 not a member of the book
     */
    public int pushColumn(RequestParams params) {

        // the push file path full name.
        String localPath = this.uploadDir + File.separatorChar + "pushcolumnupload.suhb";
        // check if already exists.
        File existedFile = new File(localPath);
        if (existedFile.exists()) {
            existedFile.delete();
        }

        int critical_code;
        PerfTracer.begin("/P/SyncAgent/pushcolumn/step1", true);

        int result = 0;
        try {
            DatabaseService dbService = session.getManager().getDatabaseService();
            result = dbService.exportPushColumnUpload(localPath);
            PerfTracer.end("/P/SyncAgent/pushcolumn/step1");
            // Unlike push, the column export signals nothing to upload with 3, which is reported
            // as 2.
            if (3 == result) {
                // break if didn't find any data to upload.
                return 2;
            } else if (-1 == result) {
                PerfTracer.fail("/F/SyncAgent/pushcolumn", "数据访问错误", null);
                return -4;
            } else {
                critical_code = dbService.getCriticalVersion();
            }
        } finally {
            session.release();
        }

        String uploadFilePath = localPath;

        BookHttpClient bookHttpClient = new BookHttpClient(critical_code);
        params.put("dataType", dataType);
        lastResult = bookHttpClient
                .pushBookColumnDiff(this.relayPush, uploadFilePath, this.bookUri, this.bookNode, params);
        if (!lastResult.getStatus().equals("success")) {
            if (lastResult.getCode() == 20102) {
                // 授权失效
                result = -5;
                PerfTracer.fail("/F/SyncAgent/pushcolumn", "授权失效", null);
            } else if (lastResult.getCode() == 20103) {
                result = -6;
                /** 账本验证失败,不是此店的一员*/
                PerfTracer.fail("/F/SyncAgent/pushcolumn", "账本验证失败,不是此店的一员", null);
            } else if (lastResult.getCode() == 20005) {
                result = -7;
            } else {
                result = -3;
                PerfTracer.fail("/F/SyncAgent/pushcolumn", "列推送网络异常", null);
            }
        } else {
            result = 1;
        }
        return result;
    } //~ end method pushColumn

    /**
     * Exposes the handle so SyncAgentStrategy can query partition state under the same lock rule.
     */
    ServiceHandle getSession() {
        return session;
    }

    public int pullColumn(RequestParams params) {
        // the upload file path full name.
        String localPath = this.uploadDir + File.separatorChar + "pullcolumn.sulb";
        // check if already exists.
        File existedFile = new File(localPath);
        if (existedFile.exists()) {
            existedFile.delete();
        }

        int result;
        // Release is done by hand on each exit path below so the handle is unlocked exactly once:
        // on an exception, on the early return, and after a normal export.
        try {
            ServiceManager serviceManager = session.getManager();
            PerfTracer.begin("/P/SyncAgent/pullcolumn/step1", true);
            result = serviceManager.getSyncDataOpService().exportPullColumnUpload(localPath);
            PerfTracer.end("/P/SyncAgent/pullcolumn/step1");
        } catch (Throwable e) {
            session.release();
            throw e;
        }
        // Export result 3 means there is nothing to pull for, so it is reported as 2 with no
        // network call.
        if (result == 3) {
            session.release();
            return 2;
        }
        session.release();

        String uploadFilePath = localPath;
        // ensure the download file path full name. no exist assertion.
        localPath = this.downloadDir + File.separatorChar + "pullcolumn.sdlb";
        // check if already exists
        File checkFile = new File(localPath);
        if (checkFile.exists()) {
            checkFile.delete();
        }

        BookHttpClient bookHttpClient = new BookHttpClient(ServiceManager.getCoreVersion());
        params.put("dataType", dataType);
        lastResult = bookHttpClient
                .pullBookColumnDiff(this.relayPull, uploadFilePath, localPath, this.bookUri, this.bookNode, params);
        result = lastResult.getCode();

        // This is the same server code mapping as pull: 10000 gives 2, 20102 gives -5, 20005 gives
        // -7 and 20103 gives -6. Code 220 without "failure" applies the download, and anything
        // else gives -3.
        if (result == 10000) {
            result = 2;
        } else if (result == 20102) {
            // 授权失效
            result = -5;
            PerfTracer.fail("/F/SyncAgent/pullcolumn", "授权失效", null);
        } else if (result == 20005) {
            result = -7;
        } else if (result == 20103) {
            result = -6;
        } else if (result == 220 && !lastResult.getStatus().equals("failure")) {
            try {
                ServiceManager serviceManager = session.getManager();
                PerfTracer.begin("/P/SyncAgent/pullcolumn/step2", true);
                result = serviceManager.getSyncDataOpService().applyPullColumnDownload(localPath);
                PerfTracer.end("/P/SyncAgent/pullcolumn/step2");
            } finally {
                session.release();
            }
            // This is the same mapping as pull, except that 4 has no case here and falls to
            // default, giving -4.
            switch (result) {
                case 1: {
                    result = 1;
                    break;
                }
                case -1: {
                    result = -4;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "数据访问异常", null);
                    break;
                }
                case -2: {
                    // reject to pull, for if local db data changed, will not allow to pull new data.
                    result = -100;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "本地数据拒绝更新，先推送", null);
                    break;
                }
                case -3: {
                    // 更新冲突, 放弃更新
                    result = -110;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "失败:更新冲突", null);
                    break;
                }
                case -4: {
                    // 本地版本太低, 拒绝更新
                    result = -120;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "失败:本地版本太低", null);
                    break;
                }
                case -5: {
                    // 不匹配,下行库校验身份失败,拒绝更新
                    result = -140;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "警告:不匹配，下行库校验身份失败，拒绝更新", null);
                    break;
                }
                case 2: {
                    // 警告：check failed, must sync again.
                    result = 10;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "警告:校验不匹配，需要重新同步", null);
                    break;
                }
                case 3: {
                    result = 2;
                    break;
                }
                default: {
                    result = -4;
                    PerfTracer.fail("/F/SyncAgent/pullcolumn", "未预期返回值", null);
                }
            }//~end switch
        } else {
            result = -3;
            PerfTracer.fail("/F/SyncAgent/pullcolumn", "网络异常", null);
        }
        return result;
    }

}
