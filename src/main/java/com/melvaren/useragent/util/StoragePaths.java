/*
 * Maps accounts and books to directories under the app's database folder and creates them on
 * demand. The layout is base/account/<account>/profile, plus base/account/<account>/books/<book>
 * with resource, sync, sync/syncache and temp inside. The local default book lives in
 * base/local/books/default with a syncinit directory. Directory getters create what is missing
 * with mkdirs and return null when creation fails. getResourcePath and getAccountRootDir only
 * build paths without creating anything.
 */
package com.melvaren.useragent.util;

import android.content.Context;

import java.io.File;

public class StoragePaths {

    private String basePath = "";

    public StoragePaths(Context context) {
        // Uses the parent of a database path as the base, which is the app's databases directory;
        // temp.sqlite itself need not exist.
        basePath = context.getDatabasePath("temp.sqlite").getParent();
    }

    private File getAccountDir(String accountUUID) {
        File accountRootDir = new File(basePath + "/account/" + accountUUID);
        // 账用户profile路径
        File profileDir = new File(accountRootDir, "profile");
        // 账用用户账簿路径
        File booksDir = new File(accountRootDir, "books");
        // The exists test comes first because mkdirs returns false for a directory that is already
        // there, which must not count as failure.
        if (!profileDir.exists() && !profileDir.mkdirs()) {
            return null;
        }
        if (!booksDir.exists() && !booksDir.mkdirs()) {
            return null;
        }
        return accountRootDir;
    }

    private File getDefaultBookDir() {
        File bookFile = new File(basePath + "/local/books/default");
        if (!bookFile.exists() && !bookFile.mkdirs()) {
            return null;
        }
        return bookFile;
    }

    public File getAccountRootDir() {
        // Only builds the path; nothing is created here.
        return new File(basePath + "/account");
    }

    public String getAccountInfoDbPath(String accountUUID) {
        File accountRootDir = getAccountDir(accountUUID);
        File profileDir = new File(accountRootDir, "profile");
        return profileDir.getAbsolutePath() + "/accountinfo.mdb";
    }

    public String getBookDbPath(String accountUUID, String bookUUID) {
        File bookDir = getBookDir(accountUUID, bookUUID);
        // The database file name is fixed and the file itself is not created.
        return bookDir.getAbsolutePath() + "/jinchuhuobook.bdb";
    }

    /**
     * 指定账号的所有账簿存储路径。
     */
    public File getBooksDir(String accountUUID) {
        File accountRootDir = getAccountDir(accountUUID);
        return new File(accountRootDir, "books");
    }

    /**
     * 某一个账簿的存储路径。
     */
    public File getBookDir(String accountUUID, String bookUUID) {
        // Calling getBooksDir also creates the account's profile and books directories as a side
        // effect.
        File rootDir = getBooksDir(accountUUID);
        File bookFile = new File(rootDir, bookUUID);
        File storageDir = new File(bookFile, "resource");
        File syncDir = new File(bookFile, "sync");
        // A book directory is returned only once both resource and sync exist inside it.
        if (!storageDir.exists() && !storageDir.mkdirs()) {
            return null;
        }
        if (!syncDir.exists() && !syncDir.mkdirs()) {
            return null;
        }
        return bookFile;
    }


    public String getLocalBookDbPath() {
        File bookDir = getDefaultBookDir();
        // Java assertions are off unless explicitly enabled, so this line does not halt when the
        // directory cannot be created.
        assert bookDir != null;
        return bookDir.getAbsolutePath() + "/jinchuhuobook.bdb";
    }

    public File getSyncInitDir() {
        File bookDir = getDefaultBookDir();
        if (bookDir == null) {
            return null;
        }
        File syncInitDir = new File(bookDir, "syncinit");
        // Succeeds whether syncinit already existed or was just created.
        if (syncInitDir.exists() || syncInitDir.mkdirs()) {
            return syncInitDir;
        }
        return null;
    }

    public String getResourcePath(String accountUUID, String bookUUID) {
        File rootDir = getBooksDir(accountUUID);
        File bookFile = new File(rootDir, bookUUID);
        File resourceDir = new File(bookFile, "resource");
        // Unlike getBookDir, this does not create resource; it returns "" when the directory is
        // absent.
        return resourceDir.exists() ? resourceDir.getAbsolutePath() : "";
    }

    public File getSyncCacheDir(String accountUUID, String bookUUID) {
        File bookDir = getBookDir(accountUUID, bookUUID);
        if (bookDir != null) {
            // getBookDir has already ensured sync exists, so only syncache may still need
            // creating.
            File syncFolder = new File(bookDir, "sync");
            File syncCacheDir = new File(syncFolder, "syncache");
            if (syncCacheDir.exists() || syncCacheDir.mkdirs()) {
                return syncCacheDir;
            }
        }
        return null;
    }

    public File getTempDir(String accountUUID, String bookUUID) {
        File bookDir = getBookDir(accountUUID, bookUUID);
        if (bookDir != null) {
            // temp is created lazily here; getBookDir does not make it.
            File tempDir = new File(bookDir, "temp");
            if (tempDir.exists() || tempDir.mkdirs()) {
                return tempDir;
            }
        }
        return null;
    }
}
