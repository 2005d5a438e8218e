/*
 * Holds the current user's role in static state and answers permission checks from it. refreshRole
 * reads the member's role from the current sync user's book under the shared read lock, and falls
 * back to a default staff role when verification fails. updateRole replaces the role only when its
 * UUID matches the current one. Both post one notifier to the main thread, which hands the current
 * role to each live listener and drops collected ones. Listeners are added on the main thread too,
 * so the list is touched only there.
 */
package com.melvaren.useragent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.melvaren.lib.modcore.PermissionService;
import com.melvaren.lib.modcore.ServiceManager;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.useragent.callback.RoleChangeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionManager {

    private static final String OWNER_UUID = "10A2AC84-F430-11E6-A00D-33E1647AF413";
    private static final String STAFF_UUID = "05AC9D96-99B7-11E5-A26A-6D60D60F6875";

    /**
     * Starts as the default staff role, so isOwner is false and hasPermission reads that role's
     * fields until refreshRole or updateRole runs.
     */
    private static Role currentRole = createDefaultRole();
    /**
     * Weak references let listeners be collected without unregistering; the notifier prunes the
     * cleared ones.
     */
    private static final List<WeakReference<RoleChangeListener>> listeners = new ArrayList<>();
    private static Runnable notifier = new Runnable() {
        @Override
        public void run() {
            // Cleared references are gathered first and removed after the loop, because removing
            // inside a for-each would throw ConcurrentModificationException.
            List<WeakReference<RoleChangeListener>> weakLrgs = new ArrayList<>();
            for (WeakReference<RoleChangeListener> weakLrg : listeners) {
                RoleChangeListener listener = weakLrg.get();
                if (listener != null) {
                    listener.onRoleChanged(currentRole);
                } else {
                    weakLrgs.add(weakLrg);
                }
            }
            listeners.removeAll(weakLrgs);
        }
    };

    public static void updateRole(@NonNull Role role) {
        // Only a role with the current UUID is accepted, which refreshes the flags of the same
        // role; a role with another UUID is ignored and no listener is told.
        if (currentRole.roleUUID.equals(role.roleUUID)) {
            currentRole = role;

            Handler handler = new Handler(Looper.getMainLooper());
            // Removing a pending notifier before posting merges rapid updates into one callback,
            // and that callback reads currentRole when it runs, so listeners see the latest role.
            handler.removeCallbacks(notifier);
            handler.post(notifier);
        }
    }

    public static void addListener(final RoleChangeListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The wrapping and adding happen inside the posted runnable so every change to the
                // list happens on the main thread, where the notifier iterates it.
                WeakReference<RoleChangeListener> weakLrg = new WeakReference<RoleChangeListener>(listener);
                listeners.add(weakLrg);
            }
        });
    }

    public static boolean isOwner() {
        return currentRole != null && OWNER_UUID.equals(currentRole.roleUUID);
    }

    public static boolean isStaff() {
        // Unlike isOwner, a null role counts as staff here.
        return currentRole == null || STAFF_UUID.equals(currentRole.roleUUID);
    }

    /**
     * Maps a numeric code to one boolean of the current role. Codes 1-4 and 9-12 are manifest
     * actions, 5-8 and 13-24 are display flags, and 25-34 are modify and use flags. Any other
     * code, e.g. 0 or 35, is granted.
     */
    public static boolean hasPermission(int permissionType) {
        boolean has;
        switch (permissionType) {
            //库存单据
            case 1:
                has = currentRole.canAddPurchaseManifest;
                break;
            case 2:
                has = currentRole.canAddShipmentManifest;
                break;
            case 3:
                has = currentRole.canReturnManifest;
                break;
            case 4:
                has = currentRole.canDeleteManifest;
                break;
            case 9:
                has = currentRole.canTransferManifest;
                break;
            case 10:
                has = currentRole.canAssemblingManifest;
                break;
            case 11:
                has = currentRole.canDismountManifest;
                break;
            case 12:
                has = currentRole.canCountManifest;
                break;

            //显示统计
            case 5:
                has = currentRole.displayCostPrice;
                break;
            case 6:
                has = currentRole.displayThisMonthPurchase;
                break;
            case 7:
                has = currentRole.displayInventory;
                break;
            case 8:
                has = currentRole.displayThisMonthShipment;
                break;
            case 13:
                has = currentRole.displayPurchaseAnalysis;
                break;
            case 14:
                has = currentRole.displayShipmentAnalysis;
                break;
            case 15:
                has = currentRole.displayProfitAnalysis;
                break;
            case 16:
                has = currentRole.displayInventoryAnalysis;
                break;
            case 17:
                has = currentRole.displayCustomerAnalysis;
                break;
            case 18:
                has = currentRole.displayCashAccount;
                break;
            case 19:
                has = currentRole.displayEWalletAccount;
                break;
            case 20:
                has = currentRole.displayDebitAccount;
                break;
            case 21:
                has = currentRole.displayCreditAccount;
                break;
            case 22:
                has = currentRole.displayCustomer;
                break;
            case 23:
                has = currentRole.displaySupplier;
                break;
            case 24:
                has = currentRole.displayBookMember;
                break;
            case 25:
                has = currentRole.canModifyCategory;
                break;
            case 26:
                has = currentRole.canModifyGoods;
                break;
            case 27:
                has = currentRole.canModifyUnit;
                break;
            case 28:
                has = currentRole.canUsePrinter;
                break;
            case 29:
                has = currentRole.canModifySKU;
                break;
            case 30:
                has = currentRole.canModifySettlementSrv;
                break;
            case 31:
                has = currentRole.canModifyStoredCard;
                break;
            case 32:
                has = currentRole.canModifyWarehouse;
                break;
            case 33:
                has = currentRole.canModifyCashRegister;
                break;
            case 34:
                has = currentRole.canModifyRole;
                break;
            default:
                has = true;
        }
        return has;
    }

    @WorkerThread
    public synchronized static boolean refreshRole(Context context) {
        boolean result = true;
        ServiceAgent agent = UserManager.getInstance(context).getCurrentUser();
        if (agent instanceof SyncUserAgent) {

            SyncUserAgent mSyncUserAgent = (SyncUserAgent) agent;

            String userId = mSyncUserAgent.getUserInfo().getUserId();
            String phone = mSyncUserAgent.getUserInfo().getPhone();

            try {
                // The read lock is held while members and roles are read, so this waits for any
                // writer such as getStatusCode; finally releases it even if a lookup throws.
                mSyncUserAgent.beginRead();
                ServiceManager serviceManager = mSyncUserAgent.getServiceManager();
                if (serviceManager != null) {

                    PermissionService service = serviceManager.getPermissionService();
                    if (service.verifyPermission(userId, phone) != 0) {
                        currentRole = createDefaultRole();
                    } else {
                        BookMember bookMember = service.findMember(userId);
                        if (bookMember != null) {
                            Role role = service.findRole(bookMember.getRoleUUID());
                            if (role != null) {
                                currentRole = role;
                            } else {
                                result = false;
                            }
                        } else {
                            result = false;
                        }
                    }
                } else {
                    result = false;
                }
            } finally {
                mSyncUserAgent.endRead();
            }
        }

        // Listeners are told only on success, so a failed refresh leaves both them and the role as
        // they were.
        if (result) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacks(notifier);
            handler.post(notifier);
        }
        return result;
    }

    /**
     * Only the name and UUID are set; every permission field keeps the value a new Role starts
     * with.
     */
    private static Role createDefaultRole() {
        Role role = new Role();
        role.roleName = "店员";
        role.roleUUID = STAFF_UUID;
        return role;
    }
}
