// Stand-in part: what the stand-in of the shop's cloud server keeps (users, books, members, sync files, orders,
// payments). The methods marked "test" are for tests only (an SMS read, a token expired, an order placed); none
// sets anything paid: only code among the tests does, by writing these fields.
package com.melvaren.stub.server;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static final long TOKEN_LIFETIME_MS = 30L * 24 * 3600 * 1000;
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public String id, name, password, nickname = "", email = "", avatarUrl = "", city = "", job = "";
        public int memberLevel;
        public long memberEnd;
    }

    public static class Member {
        public String userId, roleUuid = "";
        public int type, status; // type 2 = device; status 1 = disabled
    }

    public static class Push {
        public long seq, time;
        public String node, channel;
        public File file;
    }

    public static class Book {
        public String id, ownerId, organize;
        public int type;
        public final Map<String, Member> members = new LinkedHashMap<>();
        public final List<Push> pushes = new ArrayList<>();
        public final Map<String, Long> delivered = new HashMap<>(); // node -> last push seq it has
        public final Map<String, Map<String, Object>> controls = new LinkedHashMap<>(); // dataType/dataKey -> entry
        public final List<Map<String, Object>> takeoutOrders = new ArrayList<>();
        public final List<Map<String, Object>> shopOrders = new ArrayList<>();
        public final Map<String, Object> takeout = new LinkedHashMap<>();
        public final Map<String, Object> shop = new LinkedHashMap<>();
        public File base; // full book file a new node starts from
        public String lockNode = "";
        public int nodeCount;
    }

    public final File dir;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, String[]> tokens = new HashMap<>(); // token -> {userId, expiresAtMs}
    public final Map<String, String> codes = new HashMap<>(); // cellphone/type -> code
    public final Map<String, Book> books = new LinkedHashMap<>();
    public final Map<String, String> bookInvites = new HashMap<>(); // sms code -> bookId
    public final Map<String, Map<String, Object>> scans = new HashMap<>(); // qr uuid -> what the scan gave
    public final Map<String, Long> payCodeBalance = new HashMap<>(); // customer's pay code -> cents
    public final Map<String, Map<String, Object>> wxOrders = new HashMap<>(); // tradeNo -> order
    public final Map<String, Map<String, Object>> cmbcOrders = new HashMap<>(); // orderId -> order
    public final Map<String, Map<String, Object>> cmbcBinds = new HashMap<>(); // bookId -> bind
    public final Map<String, Map<String, Object>> printers = new HashMap<>(); // bindingCode -> printer
    public final List<Map<String, Object>> feedback = new ArrayList<>();
    public final List<Map<String, Object>> gps = new ArrayList<>();
    public final Map<String, byte[]> images = new HashMap<>();
    public final Map<String, String> qiniuTokens = new HashMap<>(); // upload token -> key
    public final Map<String, Object> appVersion = new LinkedHashMap<>();
    public final List<Map<String, Object>> windows = new ArrayList<>();
    private long nextUser = 10001, nextBook = 1001, nextSeq = 1, nextTrade = 1;

    public Store(File dir) {
        this.dir = dir;
        dir.mkdirs();
    }

    static String random(int digits) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digits; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String randomKey() {
        return Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
    }

    User newUser(String name, String password) {
        User u = new User();
        u.id = String.valueOf(nextUser++);
        u.name = name;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    User byName(String name) {
        for (User u : users.values()) if (name != null && name.equals(u.name)) return u;
        return null;
    }

    String newToken(User u) {
        String t = randomKey();
        tokens.put(t, new String[]{u.id, String.valueOf(System.currentTimeMillis() + TOKEN_LIFETIME_MS)});
        return t;
    }

    /** The user of a valid token, else null. */
    User user(String token) {
        String[] t = tokens.get(token);
        if (t == null || Long.parseLong(t[1]) < System.currentTimeMillis()) return null;
        return users.get(t[0]);
    }

    Book newBook(User owner, int type, String organize) {
        Book b = new Book();
        b.id = String.valueOf(nextBook++);
        b.ownerId = owner.id;
        b.type = type;
        b.organize = organize;
        books.put(b.id, b);
        addMember(b, owner.id, "", 0);
        return b;
    }

    Member addMember(Book b, String userId, String roleUuid, int type) {
        Member m = b.members.get(userId);
        if (m == null) {
            m = new Member();
            m.userId = userId;
            m.type = type;
            b.members.put(userId, m);
        }
        if (roleUuid != null && !roleUuid.isEmpty()) m.roleUuid = roleUuid;
        return m;
    }

    String qiniuKey(String token) {
        return qiniuTokens.get(token);
    }

    long nextSeq() {
        return nextSeq++;
    }

    String nextTradeNo() {
        return "T" + System.currentTimeMillis() + (nextTrade++);
    }

    // ---- test hooks ----

    /** test: the last verification code sent to a cellphone (the stand-in of the SMS). */
    public String lastCode(String cellphone, String type) {
        return codes.get(cellphone + "/" + type);
    }

    /** test: makes a token expire now. */
    public void expireToken(String token) {
        String[] t = tokens.get(token);
        if (t != null) t[1] = "0";
    }

    /** test / takeout platform: a new takeout order for a book (fields as in the platform's order list). */
    public void addTakeoutOrder(String bookId, Map<String, Object> order) {
        books.get(bookId).takeoutOrders.add(order);
    }

    /** test / small shop customer: a new small shop order for a book. */
    public void addShopOrder(String bookId, Map<String, Object> order) {
        books.get(bookId).shopOrders.add(order);
    }
}
