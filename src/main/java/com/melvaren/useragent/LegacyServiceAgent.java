/*
 * Opens a local book database as a service agent with no account books. The constructor first
 * upgrades the database file at the config's local book path to the current version code, then
 * opens the service manager on that same path, so the open sees the upgraded file.
 */
package com.melvaren.useragent;

import android.content.Context;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.useragent.api.ServerConfig;
import com.melvaren.useragent.config.AccountConfig;
import com.melvaren.useragent.database.DatabaseUpgrader;

import java.io.File;

@Deprecated
public class LegacyServiceAgent extends ServiceAgent {

    private AccountConfig config = null;
    private ServiceManager serviceManager;

    public LegacyServiceAgent(Context mContext, AccountConfig config) {
        this.config = config;

        DatabaseUpgrader.upgrade(mContext, new File(this.config.getLocalBookDbPath()), ServerConfig.getVersionCode());

        this.serviceManager = ServiceManager.open(this.config.getLocalBookDbPath(), ServerConfig.getVersionCode());
    }

    @Override
    public ServiceManager getServiceManager() {
        return this.serviceManager;
    }

    @Override
    public AccountBooksInfo[] getAccountBooks() {
        // Always empty: this agent exposes no account books.
        return new AccountBooksInfo[0];
    }

    @Override
    public boolean isAvailable() {
        return this.serviceManager.close() == 0;
    }
}
