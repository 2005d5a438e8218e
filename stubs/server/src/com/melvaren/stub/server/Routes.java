// Stand-in part: the paths of the shop's cloud server that the app calls, for the stand-in server (see StubServer).
package com.melvaren.stub.server;

import com.melvaren.stub.server.Store.Book;
import com.melvaren.stub.server.Store.Member;
import com.melvaren.stub.server.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melvaren.stub.server.Json.obj;
import static com.melvaren.stub.server.StubServer.fail;
import static com.melvaren.stub.server.StubServer.ok;

final class Routes {

    static final int TOKEN_INVALID = 20102, NOT_MEMBER = 20103;

    private Routes() {
    }

    /** Thrown by handlers to answer with a failure envelope. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    static User auth(Store st, StubServer.Req r) {
        User u = st.user(r.s("token"));
        if (u == null) throw new Fail(TOKEN_INVALID, "登录已过期，请重新登录");
        return u;
    }

    static Book book(Store st, String bid, User u) {
        Book b = st.books.get(bid);
        if (b == null || !b.members.containsKey(u.id)) throw new Fail(NOT_MEMBER, "不是账本成员");
        return b;
    }

    /** How many books, POS devices and stores the user's membership config allows. */
    static int quota(User u) {
        return u.memberEnd > System.currentTimeMillis() ? 10 * Math.max(1, u.memberLevel) : 1;
    }

    /** How many operators (the owner among them) the user's membership config allows. */
    static int actorQuota(User u) {
        return u.memberEnd > System.currentTimeMillis() ? quota(u) : 2;
    }

    /** Refuses a new operator (device false) or POS device (true) of the book past its owner's membership config. */
    static void checkQuota(Store st, Book b, String userId, boolean device) {
        Member already = b.members.get(userId);
        if (already != null && (already.type == 2) == device) return;
        User owner = st.users.get(b.ownerId);
        int n = 0;
        for (Member mb : b.members.values()) if ((mb.type == 2) == device) n++;
        if (n < (device ? quota(owner) : actorQuota(owner))) return;
        throw device ? new Fail(20207, "设备授权个数已超过限制") : new Fail(20204, "已超过人数上限");
    }

    static Map<String, Object> bookInfo(Book b, String base) {
        String inter = base + "syncmanager/book/" + b.id;
        return obj("id", b.id, "host", inter + "/init", "interHost", inter);
    }

    static void register(StubServer s) {
        final Store st = s.store;
        Map<String, StubServer.Handler> m = s.routes;
        // handlers answering Fail get a failure envelope
        Map<String, StubServer.Handler> raw = new LinkedHashMap<>();

        // ---- users (userManagerUrl) ----
        raw.put("usermanager/terminal/code", r -> {
            String code = Store.random(6);
            st.codes.put(r.s("cellphone") + "/" + r.s("type"), code);
            System.out.println("[stand-in SMS] " + r.s("cellphone") + " " + r.s("type") + " code " + code);
            return ok("");
        });
        raw.put("usermanager/terminal/codeCheck", r -> {
            String code = st.codes.get(r.s("cellphone") + "/" + r.s("type"));
            if (code == null || !code.equals(r.s("code"))) throw new Fail(20001, "验证码错误");
            return ok(obj("code", code));
        });
        // rand 1: a terminal may register by joining (terminal/join below) when it asks for "regist"
        raw.put("usermanager/terminal/rand", r -> ok(obj("rand", "regist".equals(r.s("type")) ? 1 : 0)));
        raw.put("usermanager/terminal/reg0", r -> register(st, r, false));
        raw.put("usermanager/terminal/reg1", r -> register(st, r, true));
        raw.put("usermanager/terminal/join", r -> {
            User u = st.newUser("", Store.randomKey());
            return ok(obj("id", u.id, "token", st.newToken(u)));
        });
        raw.put("usermanager/terminal/login", r -> {
            User u = st.byName(r.s("name"));
            if (u == null) throw new Fail(20101, "用户不存在");
            if (!u.password.equals(r.s("password"))) throw new Fail(20101, "密码错误");
            if ("1".equals(r.s("onlyCheck"))) return ok(obj("id", u.id));
            return ok(obj("id", u.id, "token", st.newToken(u)));
        });
        raw.put("usermanager/terminal/profile", r -> {
            User u = auth(st, r);
            return ok(obj("nickname", u.nickname, "cellphone", u.name, "email", u.email, "avatarUrl", u.avatarUrl,
                    "city", u.city, "job", u.job));
        });
        raw.put("usermanager/terminal/updateProfile", r -> {
            User u = auth(st, r);
            Map<String, Object> up = StubServer.map(r.p.get("update"));
            if (up.containsKey("nickname")) u.nickname = String.valueOf(up.get("nickname"));
            if (up.containsKey("avatarUrl")) u.avatarUrl = String.valueOf(up.get("avatarUrl"));
            if (up.containsKey("city")) u.city = String.valueOf(up.get("city"));
            if (up.containsKey("job")) u.job = String.valueOf(up.get("job"));
            if (up.containsKey("email")) u.email = String.valueOf(up.get("email"));
            return ok("");
        });
        raw.put("usermanager/terminal/member", r -> {
            User u = auth(st, r);
            boolean active = u.memberEnd > System.currentTimeMillis();
            return ok(obj("userId", u.id, "level", active ? u.memberLevel : 0, "status", active ? 1 : 0,
                    "endTime", u.memberEnd, "endTimestamp", u.memberEnd / 1000));
        });
        raw.put("usermanager/terminal/pwd1", r -> {
            User u = st.byName(r.s("name"));
            String code = st.codes.get(r.s("name") + "/getpwd");
            if (u == null) throw new Fail(20101, "用户不存在");
            if (code == null || !code.equals(r.s("code"))) throw new Fail(20001, "验证码错误");
            u.password = r.s("password");
            st.codes.remove(r.s("name") + "/getpwd");
            return ok("");
        });

        // ---- account books (syncManagerUrl) ----
        raw.put("syncmanager/terminal/create", r -> {
            User u = auth(st, r);
            Book b = st.newBook(u, (int) r.l("bookType"), r.s("organize"));
            return ok(bookInfo(b, r.base));
        });
        raw.put("syncmanager/terminal/connect", r -> {
            User u = auth(st, r);
            List<Object> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                Member mb = b.members.get(u.id);
                if (mb == null || b.type != r.l("bookType")) continue;
                Map<String, Object> info = bookInfo(b, r.base);
                info.put("status", mb.status);
                list.add(info);
            }
            return ok(obj("list", list));
        });
        raw.put("syncmanager/terminal/bookList", r -> {
            User u = auth(st, r);
            List<Object> list = new ArrayList<>();
            for (Book b : st.books.values()) {
                Member mb = b.members.get(u.id);
                if (mb != null && b.type == r.l("bookType")) list.add(obj("bookId", b.id, "type", mb.type));
            }
            return ok(obj("list", list));
        });
        raw.put("syncmanager/terminal/join", r -> {
            User u = auth(st, r);
            Map<String, Object> qr = QrPayload.decode(r.s("param"));
            Book b = qr == null ? null : st.books.get(String.valueOf(qr.get("bid")));
            if (b == null || !QrPayload.fresh(qr)) throw new Fail(20208, "邀请已失效");
            checkQuota(st, b, u.id, false);
            Member mb = st.addMember(b, u.id, String.valueOf(qr.get("role_uuid")), 0);
            Map<String, Object> info = bookInfo(b, r.base);
            info.put("role_uuid", mb.roleUuid);
            return ok(info);
        });
        raw.put("syncmanager/terminal/inviteBySms", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bid"), u);
            String code = Store.random(6);
            st.bookInvites.put(code, b.id);
            st.codes.put(r.s("cellphone") + "/invite", code);
            System.out.println("[stand-in SMS] " + r.s("cellphone") + " invite to book " + b.id + " code " + code);
            return ok("");
        });
        raw.put("syncmanager/terminal/joinByCode", r -> {
            User u = auth(st, r);
            String bid = st.bookInvites.remove(r.s("code"));
            if (bid == null || !st.books.containsKey(bid)) throw new Fail(20208, "邀请码无效");
            Book b = st.books.get(bid);
            checkQuota(st, b, u.id, false);
            st.addMember(b, u.id, "", 0);
            return ok(bookInfo(b, r.base));
        });
        raw.put("syncmanager/terminal/leave", r -> {
            User u = auth(st, r);
            Book b = st.books.get(r.s("bid"));
            String uid = r.s("uid").isEmpty() ? u.id : r.s("uid");
            if (b == null || !b.members.containsKey(uid)) throw new Fail(20203, "已退出账本");
            if (!uid.equals(u.id) && !u.id.equals(b.ownerId)) throw new Fail(NOT_MEMBER, "没有权限");
            b.members.remove(uid);
            return ok("");
        });
        raw.put("syncmanager/terminal/delBook", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bid"), u);
            if (!u.id.equals(b.ownerId)) throw new Fail(20201, "只有账本创建者可以删除");
            st.books.remove(b.id);
            return ok("");
        });
        raw.put("syncmanager/terminal/relationList", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bid"), u);
            List<Object> list = new ArrayList<>();
            for (Member mb : b.members.values())
                list.add(obj("bookId", b.id, "userId", mb.userId, "type", mb.type, "status", mb.status));
            return ok(obj("list", list));
        });
        raw.put("syncmanager/terminal/relationStatus", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bid"), u);
            Member mb = b.members.get(r.s("uid"));
            if (mb == null) throw new Fail(NOT_MEMBER, "不是账本成员");
            if (!u.id.equals(b.ownerId)) throw new Fail(NOT_MEMBER, "没有权限");
            mb.status = (int) r.l("status");
            return ok("");
        });
        raw.put("syncmanager/terminal/nimList", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bid"), u);
            List<Object> list = new ArrayList<>();
            for (Member mb : b.members.values()) list.add(obj("userId", mb.userId, "token", "", "nimId", "u" + mb.userId));
            return ok(obj("list", list));
        });
        raw.put("syncmanager/terminal/memberConfig", r -> {
            User u = auth(st, r);
            boolean paid = u.memberEnd > System.currentTimeMillis();
            int n = quota(u);
            return ok(obj("userId", u.id, "bookType", r.l("bookType"), "bookCount", n, "actorCount", actorQuota(u),
                    "machineCount", n, "storeCount", n, "endTime", paid ? u.memberEnd : 0));
        });

        // ---- scan login / authorize ----
        raw.put("syncmanager/machine/scanLogin", r -> {
            User u = auth(st, r);
            Map<String, Object> qr = QrPayload.decode(r.s("param"));
            if (qr == null || !QrPayload.fresh(qr)) throw new Fail(20002, "二维码无效");
            String uuid = String.valueOf(qr.get("uuid"));
            if (st.scans.containsKey(uuid)) throw new Fail(20205, "已扫描");
            st.scans.put(uuid, obj("uid", u.id));
            return ok("");
        });
        raw.put("syncmanager/machine/scanLoginQuery", r -> {
            Map<String, Object> scan = st.scans.get(r.s("uuid"));
            if (scan == null || !scan.containsKey("uid")) throw new Fail(20206, "等待扫描");
            return ok(obj("uid", scan.get("uid")));
        });
        raw.put("syncmanager/machine/scanAuthorize", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bid"), u);
            Map<String, Object> qr = QrPayload.decode(r.s("param"));
            if (qr == null || !QrPayload.fresh(qr) || !st.users.containsKey(String.valueOf(qr.get("uid"))))
                throw new Fail(20002, "二维码无效");
            String uuid = String.valueOf(qr.get("uuid"));
            if (st.scans.containsKey(uuid)) throw new Fail(20205, "已扫描");
            checkQuota(st, b, String.valueOf(qr.get("uid")), true);
            st.addMember(b, String.valueOf(qr.get("uid")), "", 2);
            st.scans.put(uuid, obj("bid", b.id));
            return ok("");
        });
        raw.put("syncmanager/machine/scanAuthorizeQuery", r -> {
            auth(st, r);
            Map<String, Object> scan = st.scans.get(r.s("uuid"));
            if (scan == null || !scan.containsKey("bid") || !st.books.containsKey(scan.get("bid")))
                throw new Fail(20206, "等待授权");
            return ok(bookInfo(st.books.get(scan.get("bid")), r.base));
        });

        // ---- data control ----
        raw.put("syncmanager/control/add", r -> control(st, r, "add"));
        raw.put("syncmanager/control/get", r -> control(st, r, "get"));
        raw.put("syncmanager/control/del", r -> control(st, r, "del"));
        raw.put("syncmanager/control/enable", r -> control(st, r, "enable"));
        raw.put("syncmanager/control/disable", r -> control(st, r, "disable"));

        // ---- app version ----
        raw.put("syncmanager/upgrade/version", r -> {
            if (st.appVersion.isEmpty()) throw new Fail(20000, "没有新版本");
            Map<String, Object> v = new LinkedHashMap<>(st.appVersion);
            v.put("app", r.s("app"));
            return ok(v);
        });

        // ---- book relays: init/migrate, pull, push, control, qiniu ----
        raw.put("syncmanager/book/", r -> SyncRelay.handle(st, r));

        // ---- efficiency / gps / windows / base data ----
        raw.put("data-web/efficiency/first", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bookId"), u);
            return ok(obj("efficiency", SyncRelay.weekActivity(b, r.l("endDate"))));
        });
        raw.put("data-web/efficiency/second", r -> {
            User u = auth(st, r);
            Book b = book(st, r.s("bookId"), u);
            long end = r.l("endDate") * 1000, begin = end - 7L * 24 * 3600 * 1000;
            List<Object> list = new ArrayList<>();
            list.add(obj("type", 1, "efficiency", SyncRelay.weekActivity(b, r.l("endDate"))));
            list.add(obj("type", 10, "efficiency", SyncRelay.countIn(b.takeoutOrders, begin, end)));
            list.add(obj("type", 52, "efficiency", SyncRelay.countIn(b.shopOrders, begin, end)));
            return ok(list);
        });
        raw.put("data-web/gps/collector", r -> {
            st.gps.add(new LinkedHashMap<>(r.p));
            return ok("");
        });
        raw.put("mmr-window/window/list", r -> {
            auth(st, r);
            return ok(obj("list", st.windows));
        });
        // ---- feedback (the outside feedback form and issue tracker, when pointed here) ----
        raw.put("feedback/addfeedback.html", r -> {
            st.feedback.add(new LinkedHashMap<>(r.p));
            return StubServer.raw(200, Json.write(obj("result", !r.s("data").isEmpty())));
        });
        raw.put("feedback/issues", r -> {
            st.feedback.add(new LinkedHashMap<>(r.p));
            return StubServer.raw(201, Json.write(obj("id", st.feedback.size(), "title", r.s("title"))));
        });
        raw.put("feedback/uploads", r -> {
            String key = "feedback-" + Store.randomKey();
            st.images.put(key, r.file == null ? new byte[0] : r.file);
            return StubServer.raw(201, Json.write(obj("markdown", "![log](" + r.base + "img/" + key + ")")));
        });

        Pay.register(st, raw);
        Shop.register(st, raw);

        // Qiniu upload host (form upload: token, key, file) and the stored images
        raw.put("", r -> {
            String key = st.qiniuKey(r.s("token"));
            if (key == null || !key.equals(r.s("key"))) return StubServer.raw(401, Json.write(obj("error", "bad token")));
            st.images.put(key, r.file == null ? new byte[0] : r.file);
            return StubServer.raw(200, Json.write(obj("key", key, "hash", Integer.toHexString(java.util.Arrays.hashCode(r.file)))));
        });
        raw.put("img/", r -> {
            byte[] img = st.images.get(r.path.substring(4));
            return img == null ? StubServer.raw(404, "{}") : StubServer.file(img);
        });

        for (Map.Entry<String, StubServer.Handler> e : raw.entrySet()) {
            final StubServer.Handler h = e.getValue();
            m.put(e.getKey(), r -> {
                try {
                    return h.handle(r);
                } catch (Fail f) {
                    return fail(f.code, f.getMessage());
                }
            });
        }
    }

    private static Object register(Store st, StubServer.Req r, boolean withCode) {
        String name = r.s("name");
        if (name.isEmpty() || r.s("password").isEmpty()) throw new Fail(20001, "非法参数!");
        if (withCode) {
            String code = st.codes.get(name + "/regist");
            if (code == null || !code.equals(r.s("code"))) throw new Fail(20001, "验证码错误");
            st.codes.remove(name + "/regist");
        }
        if (st.byName(name) != null) throw new Fail(20001, "该手机号已注册");
        User u = r.s("id").isEmpty() ? null : st.users.get(r.s("id"));
        if (u == null || !u.name.isEmpty()) {
            u = st.newUser(name, r.s("password"));
        } else { // the device's auto-registered user takes the name
            u.name = name;
            u.password = r.s("password");
        }
        return ok(obj("id", u.id, "token", st.newToken(u)));
    }

    private static Object control(Store st, StubServer.Req r, String op) {
        User u = auth(st, r);
        Book b = book(st, r.s("bid"), u);
        String type = r.s("dataType");
        if ("get".equals(op)) {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> c : b.controls.values()) if (type.equals(c.get("dataType"))) list.add(obj("dataKey", c.get("dataKey"), "status", c.get("status")));
            return ok(obj("list", list));
        }
        String id = type + "/" + r.s("dataKey");
        Map<String, Object> c = b.controls.get(id);
        if ("del".equals(op)) {
            b.controls.remove(id);
            return ok("");
        }
        int status = "add".equals(op) ? (int) r.l("status") : "enable".equals(op) ? 0 : 1;
        if (status == 0 && (c == null || !Integer.valueOf(0).equals(c.get("status")))) {
            int enabled = 0;
            for (Map<String, Object> other : b.controls.values()) if (type.equals(other.get("dataType")) && Integer.valueOf(0).equals(other.get("status"))) enabled++;
            if (enabled >= quota(st.users.get(b.ownerId))) throw new Fail(20209, "超过可用数量，请升级");
        }
        if (c == null) {
            if (!"add".equals(op)) throw new Fail(20001, "没有这项数据");
            c = obj("dataType", type, "dataKey", r.l("dataKey"));
            b.controls.put(id, c);
        }
        c.put("status", status);
        return ok("");
    }
}
