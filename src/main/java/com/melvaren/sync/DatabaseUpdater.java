/*
 * Runs a server sync around a local database upgrade, guarded by a copy of the database file with
 * .bak appended, kept beside it. sync swaps a ManagerSession into the SyncAgent and then works in
 * order: restore any leftover backup and back up again, check integrity and version, then verify
 * and migrate, with token, push and pull calls taken only on a blocked run. Each failure maps to a
 * negative code. Its finally block may release the token, then either archives the backup into a
 * bak directory or restores the database from it, and hands the original session back. The
 * serviceManager, database and localVersion fields are shared by all the helpers.
 */
package com.melvaren.sync;

import com.melvaren.lib.common.io.FileUtils;
import com.melvaren.lib.common.node.Node;
import com.melvaren.lib.common.node.NodeFactory;
import com.melvaren.lib.modcore.DatabaseService;
import com.melvaren.lib.modcore.ServiceManager;

import java.io.File;
import java.io.IOException;

/**
 * 同步并升级本地数据库。
 * 同步前对现有数据库文件进行备份，失败时用备份文件回滚。
 */
public class DatabaseUpdater {
    private SyncAgent syncSource = null;
    private ServiceManager serviceManager = null;
    private DatabaseService database = null;
    /**
     * Stays -1 until prepareDatabase reads the version. hasBackup treats any negative value as no
     * backup, and archiveBackup names the archived file after this value.
     */
    private int localVersion = -1;
    private boolean forceSync = false;
    private String token = "";

    /**
     * The handle is released in finally even if a getter throws; sync fetches the manager and
     * database again when it starts.
     */
    public DatabaseUpdater(SyncAgent agent, String token, boolean force) {
        syncSource = agent;
        this.token = token;
        forceSync = force;

        SyncAgent.ServiceHandle handle = syncSource.getSession();
        try {
            serviceManager = handle.getManager();
            database = serviceManager.getDatabaseService();
        } finally {
            handle.release();
        }
    }

    /**
     * 用备份文件恢复数据库，并删除备份文件
     */
    public static boolean deleteBackupAndRestore(final String filePath) {
        // The backup path is the file path with .bak appended, so data/app.db pairs with
        // data/app.db.bak. With no backup the method returns true and changes nothing; it returns
        // false only when copying throws IOException, and the backup is then left in place.
        File backupFull = new File(new File(filePath).getParentFile(),
                new File(filePath).getName() + ".bak");
        File dbFull = new File(filePath);
        if (backupFull.exists()) {
            try {
                dbFull.delete();
                FileUtils.copyFile(backupFull.getAbsolutePath(), dbFull.getAbsolutePath());
                backupFull.delete();
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * 向服务器提交token
     */
    private boolean pushToken() {
        Node ctrlNode = new NodeFactory().create();
        ctrlNode.put("token", token);
        return syncSource.control(ctrlNode);
    }

    /**
     * 最多尝试3次
     */
    private boolean retryRelease() {
        // Builds a fresh token node for each attempt and stops at the first true. Results false,
        // false, true take three calls and return true; three falses return false.
        boolean result = false;
        int maxRetry = 3;
        while (!result && maxRetry > 0) {
            Node ctrlNode = new NodeFactory().create();
            ctrlNode.put("token", token);
            result = syncSource.release(ctrlNode);
            maxRetry--;
        }

        return result;
    }

    /**
     * Like pushColumn, pull and pullColumn, it sends a new node carrying only the token and
     * returns the agent's integer status, which sync maps to its own codes.
     */
    private int push() {
        Node ctrlNode = new NodeFactory().create();
        ctrlNode.put("token", token);
        return syncSource.push(ctrlNode, false);
    }

    private int pushColumn() {
        Node ctrlNode = new NodeFactory().create();
        ctrlNode.put("token", token);
        return syncSource.pushColumn(ctrlNode);
    }

    private int pull() {
        Node ctrlNode = new NodeFactory().create();
        ctrlNode.put("token", token);
        return syncSource.pull(ctrlNode, 0);
    }

    private int pullColumn() {
        Node ctrlNode = new NodeFactory().create();
        ctrlNode.put("token", token);
        return syncSource.pullColumn(ctrlNode);
    }

    /**
     * 准备数据库升级
     * @return 是否备份成功
     */
    private boolean prepareDatabase() {
        // restoreBackupFile closes the manager, so after a leftover backup is restored the manager
        // is reopened with the same path and type, and the database service is fetched again.
        if (this.restoreBackupFile()) {
            // 恢复后重新打开数据库
            serviceManager = ServiceManager.open(serviceManager.getDatabasePath(),
                    serviceManager.getDbType());
            database = serviceManager.getDatabaseService();
        }

        // 更新本地版本号
        this.localVersion = database.getVersion();

        // 对数据库进行备份
        return this.backupDatabase();
    }

    private boolean hasBackup() {
        // Returns false until prepareDatabase has set a non-negative localVersion, so the checks
        // built on this method fail until then.
        if (this.localVersion < 0 || null == database) {
            return false;
        }
        File dbFull = new File(database.getPath());
        File backupFull = new File(dbFull.getParentFile(), dbFull.getName() + ".bak");
        return backupFull.exists();
    }

    /**
     * 保留当前数据库，归档备份文件
     */
    private void keepBackup() {
        this.archiveBackup();
    }

    /**
     * 回退，使用备份文件替换
     */
    private void rollback() {
        // 删除当前文件，拷贝备份
        if (this.restoreBackupFile()) {
            // 重新打开ServiceManager
            serviceManager = ServiceManager.open(serviceManager.getDatabasePath(),
                    serviceManager.getDbType());
        }
    }

    /**
     * 是否已经是最新版本
     */
    private boolean isUpToDate() {
        return this.hasBackup() &&
                0 == database.verifySchema() &&
                0 == database.verifyData();
    }

    /**
     * 是否可以进行迁移
     */
    private boolean canMigrate() {
        boolean result = false;
        if (this.hasBackup()) {
            // The base version never drops below 7: localVersion 5 migrates from 7, and
            // localVersion 9 from 9. Success means migrate returned 0.
            int baseVersion = (this.localVersion >= 7)? this.localVersion : 7;
            result = (0 == database.migrate(baseVersion));
        }
        return result;
    }

    /**
     * 备份数据库
     * @return 是否正确备份
     */
    private boolean backupDatabase() {
        File dbFull = new File(database.getPath());
        File backupFull = new File(dbFull.getParentFile(), dbFull.getName() + ".bak");

        // A stale backup must be removed first; if that delete fails, the method returns false
        // instead of copying over it.
        if (backupFull.exists() && !backupFull.delete()) {
            return false;
        }

        try {
            FileUtils.copyFile(dbFull.getAbsolutePath(), backupFull.getAbsolutePath());
        } catch (IOException e) {
            return false;
        }

        return backupFull.exists();
    }

    /**
     * 将备份文件拷贝为数据库
     * @return 恢复操作是否成功
     */
    private boolean restoreBackupFile() {
        File dbFull = new File(serviceManager.getDatabasePath());
        File backupFull = new File(dbFull.getParentFile(), dbFull.getName() + ".bak");

        if (!backupFull.exists()) {
            // 如果备份文件不存在，无法恢复数据
            return false;
        }

        try {
            // The manager is closed before its file is deleted and replaced, and it stays closed
            // after a successful return, so callers must reopen it.
            serviceManager.close();
            dbFull.delete();
            FileUtils.copyFile(backupFull.getAbsolutePath(), dbFull.getAbsolutePath());

            // Removing the restored backup means a later prepareDatabase will not restore it a
            // second time.
            this.deleteBackup();
        } catch (IOException e) {
            return false;
        }

        return true;
    }

    /**
     * 删除备份文件
     */
    private void deleteBackup() {
        File dbFull = new File(serviceManager.getDatabasePath());
        File backupFull = new File(dbFull.getParentFile(), dbFull.getName() + ".bak");
        if (backupFull.exists()) {
            // 删除失败时重试一次
            if (!backupFull.delete() && !backupFull.delete()) {
            }
        }
    }

    /**
     * 将备份文件归档到"bak"目录下，文件名为 <version>.bak 格式；
     * 归档目录中有多个文件时删除最旧的一个
     */
    private void archiveBackup() {
        // 源备份文件
        File dbFull = new File(database.getPath());
        File backupFull = new File(dbFull.getParentFile(), dbFull.getName() + ".bak");
        if (!backupFull.exists()) {
            return;
        }

        // 移动备份文件到归档目录下
        File archiveDirectory = new File(dbFull.getParentFile(), "bak");
        if (!archiveDirectory.exists()) {
            archiveDirectory.mkdirs();
        }
        if (archiveDirectory.exists()) {
            // 归档文件名为数据库版本号
            String fileName = localVersion + ".bak";
            File target = new File(archiveDirectory, fileName);
            // The backup is moved to bak/<localVersion>.bak. If the rename fails the backup stays
            // where it is and nothing is pruned.
            if (backupFull.renameTo(target)) {
                // 删除最旧的一个备份
                File[] fileList = archiveDirectory.listFiles();
                // Deletes the single file with the smallest lastModified. For example, if 5.bak is
                // older than 7.bak, 5.bak is removed.
                if (fileList.length > 1) {
                    File toDelete = fileList[0];
                    for (File each : fileList) {
                        if (each.lastModified() < toDelete.lastModified()) {
                            toDelete = each;
                        }
                    }

                    toDelete.delete();
                }
            }
        } else {
            // 直接删除备份文件，失败时重试一次
            if (!backupFull.delete() && !backupFull.delete()) {
            }
        }
    }

    /**
     * 是否需要更新
     */
    public boolean needsUpgrade() {
        // Before prepareDatabase runs, localVersion is -1, so only canUpgrade and the core version
        // decide.
        return this.localVersion < ServiceManager.getCoreVersion() &&
                database.canUpgrade();
    }

    /**
     * 是否合法
     */
    public boolean checkIntegrity() {
        return database.checkIntegrity();
    }

    /**
     * 执行同步与数据库升级。
     * 成功时保留当前数据库并归档备份，失败时用备份回滚。
     *
     * @return 0表示成功，负数表示失败的步骤
     */
    public int sync() {
        // Every exit sets its own code: -1 prepare failed, -2 blocked without force, -3 token
        // rejected, -4, -5 or -8 from the first push, -6 a failed check, -7 a failed pull or final
        // push, -5 also from those, and 0 success.
        int result = -5;

        // 只锁定版本配置信息
        SyncAgent.ServiceHandle lock = syncSource.getSession();

        // 完整性检查结果；为true时提交token，结束时再重试
        boolean integrityResult = false;

        // 最近一步检查是否通过；异常退出时据此决定保留还是回滚
        boolean stepPassed = false;

        // 结束时是否保留当前数据库
        boolean keep = false;

        try {
            // While the run lasts the agent is given a ManagerSession, so it sees this updater's
            // manager even after prepareDatabase reopens it.
            serviceManager = lock.getManager();
            database = serviceManager.getDatabaseService();
            syncSource.setSession(new ManagerSession());

            // 1、恢复遗留的备份，并重新备份数据库
            stepPassed = this.prepareDatabase();
            if (!stepPassed) {
                result = -1;
                return result;
            }

            // 2、检查数据的完整性和新旧版本
            integrityResult = this.checkIntegrity();
            int blocked;
            // blocked is 1 when the integrity check passed or an upgrade is due. Such a run needs
            // forceSync, and only blocked runs call the server for data.
            if (integrityResult || this.needsUpgrade()) {
                blocked = 1;
            } else {
                blocked = 0;
            }
            if (blocked != 0 && !this.forceSync) {
                result = -2;
                return result;
            }

            // 2.1、提交token
            if (integrityResult && !this.pushToken()) {
                result = -3;
                return result;
            }

            if (blocked != 0) {
                // 2.2、同步数据
                int syncResult = this.push();
                // A result of -6 from push is the one early failure that keeps the current
                // database instead of rolling back.
                if (syncResult == -6) {
                    result = -4;
                    keep = true;
                    return result;
                } else if (syncResult == -5) {
                    result = -5;
                    return result;
                } else if (syncResult < 0) {
                    result = -8;
                    return result;
                }
            }

            // 3、检查本地数据库
            stepPassed = this.isUpToDate();
            // A failed check returns -6; keep is still false, so finally rolls back to the backup.
            if (!stepPassed) {
                result = -6;
                return result;
            }
            if (blocked != 0) {
                // 3.1、查询状态，成功后拉取数据
                int doPull = this.pullColumn();
                // pull runs only if pullColumn returned a non-negative status. A -5 from either
                // passes through as -5, and any other negative value becomes -7.
                if (doPull >= 0) {
                    doPull = this.pull();
                }

                if (doPull == -5) {
                    result = -5;
                    return result;
                } else if (doPull < 0) {
                    result = -7;
                    return result;
                }
            }

            // 4、数据迁移
            stepPassed = this.canMigrate();
            if (!stepPassed) {
                result = -6;
                return result;
            }
            if (blocked != 0) {
                int doPush = this.pushColumn();
                if (doPush >= 0) {
                    doPush = this.push();
                }

                if (doPush == -5) {
                    result = -5;
                    return result;
                } else if (doPush < 0) {
                    result = -7;
                    return result;
                }
            }

            result = 0;
            keep = true;
        } catch (Throwable e) {
            // On an exception the database is kept only if the last check reached had passed, and
            // the throwable is rethrown after finally runs.
            keep = stepPassed;
            throw e;
        } finally {
            // Release is tried whenever the integrity check passed, whatever step ended the run.
            if (integrityResult) {
                this.retryRelease();
            }

            // Every exit, early returns included, either archives the backup or restores the
            // database from it.
            if (keep) {
                this.keepBackup();
            } else {
                this.rollback();
            }

            // 退出同步
            syncSource.setSession(lock);
            lock.release();
        }

        return result;
    }

    /**
     * getManager reads the field on each call, so the agent sees a reopened manager. release does
     * nothing, so the agent cannot release that manager through this handle.
     */
    private class ManagerSession implements SyncAgent.ServiceHandle {
        @Override
        public ServiceManager getManager() {
            return serviceManager;
        }

        @Override
        public void release() {
            // 保持不释放
        }
    }
}
