package com.melvaren.app;

import com.melvaren.stub.server.Store;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a real purchase or a paying customer would do, set by tests only: writes the fields of the server
 * stand-in that SignedInShop started (the stand-in itself answers unpaid).
 */
public final class Purchases {

    private Purchases() {
    }

    private static Store store() {
        return SignedInShop.server.getStore();
    }

    /** A user bought membership / the professional edition until endMs. */
    public static void setMember(String userId, int level, long endMs) {
        Store.User u = store().users.get(userId);
        u.memberLevel = level;
        u.memberEnd = endMs;
    }

    /** A customer's pay code holds this much money (cents). */
    public static void fundPayCode(String authCode, long cents) {
        store().payCodeBalance.put(authCode, cents);
    }

    /** The CMBC merchant of a book is opened (merchant, weixin, ali all 0 = opened). */
    public static void openCmbcBind(String bookId) {
        Map<String, Object> bind = store().cmbcBinds.get(bookId);
        if (bind == null) {
            bind = new LinkedHashMap<>();
            bind.put("bindId", "B" + bookId);
            store().cmbcBinds.put(bookId, bind);
        }
        bind.put("merchant", 0);
        bind.put("weixin", 0);
        bind.put("ali", 0);
    }

    /** The customer paid the CMBC order. */
    public static void payCmbcOrder(String orderId) {
        Map<String, Object> o = store().cmbcOrders.get(orderId);
        if (o != null) o.put("paid", Boolean.TRUE);
    }
}
