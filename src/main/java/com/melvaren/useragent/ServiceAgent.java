/*
 * Base for user agents that expose a service manager, account books and availability. One static
 * read-write lock is shared by every instance and subclass. Readers wrap database work in
 * beginRead and endRead. getStatusCode takes the write lock, so it waits for readers and blocks
 * new ones while it calls clearDatabase2.
 */
package com.melvaren.useragent;

import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.useragent.api.UserRequest;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class ServiceAgent {

    public abstract ServiceManager getServiceManager();

    public abstract AccountBooksInfo[] getAccountBooks();

    public abstract boolean isAvailable();

    /**
     * 用户服务器的请求（关于页调试时测试连通）
     */
    public UserRequest getUserService() {
        return new UserRequest();
    }

    /**
     * Static, so locking through one agent also excludes every other agent; each begin must be
     * matched by its end on the same thread.
     */
    private static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    public void beginRead() {
        lock.readLock().lock();
    }

    public void endRead() {
        lock.readLock().unlock();
    }

    /**
     * Returns false at once, without waiting, while a writer holds the lock; endRead must be
     * called only after true.
     */
    public boolean tryBeginRead() {
        return lock.readLock().tryLock();
    }

    public void beginWrite() {
        lock.writeLock().lock();
    }

    public void endWrite() {
        lock.writeLock().unlock();
    }

    public int getStatusCode() {
        // Stays -1 when there is no service manager.
        int statusCode = -1;

        try {
            beginWrite();

            ServiceManager serviceManager = getServiceManager();
            if (serviceManager != null) {
                statusCode = serviceManager.clearDatabase2();
            }
        } finally {
            endWrite();
        }
        return statusCode;
    }
}
