/*
 * Opens a database natively with type 0 and, on success, wraps its path in a manager that creates
 * UserDataOpService objects; a failed open returns null.
 */
package com.melvaren.lib.modcore;

public class UserManager extends BaseServiceManager {
    private UserManager(String databasePath) {
        super(databasePath);
    }

    public static UserManager open(String databasePath) {
        return !BaseServiceManager.openDatabaseNative(databasePath, 0) ? null : new UserManager(databasePath);
    }

    public UserDataOpService getUserDataOpService() {
        return new UserDataOpService(this.databasePath);
    }
}
