// Stand-in part: the book relays of the shop's cloud server (per book under syncmanager/book/<bid>/):
// init (first pull of a book database by a new node; node=nc migrates a local database into the book), pull, push,
// service/bookControl and service/qiniu. The sync files are the native core's own format and are kept as sent,
// per book and node; a new node starts from the latest pushed file, or the migrated or uploaded empty database.
// Every file handed out starts with the native core's header ("-- modcore" SQL "-- end") that writes the book.*
// meta keys of the receiving node.
package com.melvaren.stub.server;

import com.melvaren.stub.server.Store.Book;
import com.melvaren.stub.server.Store.Push;
import com.melvaren.stub.server.Store.User;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.melvaren.stub.server.Json.obj;
import static com.melvaren.stub.server.StubServer.ok;

final class SyncRelay {

    private SyncRelay() {
    }

    static Object handle(Store st, StubServer.Req r) throws Exception {
        String rest = r.path.substring("syncmanager/book/".length());
        int slash = rest.indexOf('/');
        String bid = slash < 0 ? rest : rest.substring(0, slash);
        String op = slash < 0 ? "" : rest.substring(slash + 1);
        Book b = st.books.get(bid);
        if (b == null) throw new Routes.Fail(Routes.NOT_MEMBER, "账本不存在");
        if ("service/bookControl".equals(op)) return control(b, r);
        User u = Routes.auth(st, r);
        Routes.book(st, bid, u);
        switch (op) {
            case "init": return init(st, b, r);
            case "pull": return pull(b, r);
            case "push": return push(st, b, r);
            case "service/qiniu": return qiniu(st, b, r);
            default: throw new Routes.Fail(20001, "非法参数!");
        }
    }

    private static String channel(StubServer.Req r) {
        String cmd = r.s("cmd");
        return "upgrade".equals(cmd) || "partUpgrade".equals(cmd) ? "column" : "data";
    }

    private static Object init(Store st, Book b, StubServer.Req r) throws Exception {
        boolean migrate = "nc".equals(r.s("node"));
        String node = "n" + (++b.nodeCount);
        Push latest = latest(b, "data", null, 0);
        byte[] db;
        if (migrate) { // the local database becomes the book's
            if (r.file == null || r.file.length == 0) throw new Routes.Fail(20001, "没有上传数据");
            File bookDir = new File(st.dir, "book-" + b.id);
            bookDir.mkdirs();
            b.base = new File(bookDir, "base.db");
            Files.write(b.base.toPath(), r.file);
            db = r.file;
        } else if (latest != null) {
            db = Files.readAllBytes(latest.file.toPath());
        } else if (b.base != null) {
            db = Files.readAllBytes(b.base.toPath());
        } else { // a new book: the uploaded empty database
            db = r.file == null ? new byte[0] : r.file;
        }
        b.delivered.put(node + "/data", latest == null ? 0 : latest.seq);
        b.delivered.put(node + "/column", latestSeq(b, "column"));
        return StubServer.file(withHeader(b, node, r.base, db));
    }

    /**
     * The file the native core reads: "-- modcore\n" SQL "-- end\n" and the database bytes. The SQL writes the
     * book.* meta keys of this node (run after the database is opened or a pulled copy applied).
     */
    static byte[] withHeader(Book b, String node, String base, byte[] db) {
        String inter = base + "syncmanager/book/" + b.id;
        String[][] kv = {{"book.server.relay.pull", inter + "/pull"}, {"book.server.relay.push", inter + "/push"},
                {"book.uri", b.id}, {"book.node", node}, {"book.server", inter}};
        StringBuilder sql = new StringBuilder("-- modcore\n");
        for (String[] e : kv)
            sql.append("INSERT OR REPLACE INTO meta VALUES('").append(e[0]).append("', '")
                    .append(e[1].replace("'", "''")).append("');\n");
        sql.append("-- end\n");
        byte[] head = sql.toString().getBytes(StandardCharsets.UTF_8);
        byte[] out = Arrays.copyOf(head, head.length + db.length);
        System.arraycopy(db, 0, out, head.length, db.length);
        return out;
    }

    /** The latest push of a channel after seq, not made by skipNode. */
    static Push latest(Book b, String channel, String skipNode, long after) {
        Push found = null;
        for (Push p : b.pushes)
            if (p.seq > after && channel.equals(p.channel) && !p.node.equals(skipNode)) found = p;
        return found;
    }

    private static Object pull(Book b, StubServer.Req r) throws Exception {
        String node = r.s("node"), ch = channel(r);
        Long seen = b.delivered.get(node + "/" + ch);
        Push p = latest(b, ch, node, seen == null ? 0 : seen);
        if (p == null) return ok("");
        b.delivered.put(node + "/" + ch, latestSeq(b, ch));
        return StubServer.file(withHeader(b, node, r.base, Files.readAllBytes(p.file.toPath())));
    }

    private static long latestSeq(Book b, String ch) {
        Push p = latest(b, ch, null, 0);
        return p == null ? 0 : p.seq;
    }

    private static Object push(Store st, Book b, StubServer.Req r) throws Exception {
        String node = r.s("node"), ch = channel(r);
        Long seen = b.delivered.get(node + "/" + ch);
        boolean behind = latest(b, ch, node, seen == null ? 0 : seen) != null;
        if (behind && "1".equals(r.s("vCheck"))) {
            return ok(obj("needCheck", 1, "time", System.currentTimeMillis()));
        }
        if (r.file == null) throw new Routes.Fail(20001, "没有上传数据");
        Push p = new Push();
        p.seq = st.nextSeq();
        p.node = node;
        p.channel = ch;
        p.time = System.currentTimeMillis();
        p.file = new File(new File(st.dir, "book-" + b.id), "push-" + p.seq + "-" + node + ".sync");
        p.file.getParentFile().mkdirs();
        Files.write(p.file.toPath(), r.file);
        b.pushes.add(p);
        if (!behind) b.delivered.put(node + "/" + ch, p.seq);
        return ok(obj("needCheck", 0, "time", System.currentTimeMillis()));
    }

    private static Object control(Book b, StubServer.Req r) {
        String node = r.s("key");
        if ("control".equals(r.s("cmd"))) {
            if (!b.lockNode.isEmpty() && !b.lockNode.equals(node)) throw new Routes.Fail(20209, "账本正被其他设备占用");
            b.lockNode = node;
        } else if ("release".equals(r.s("cmd"))) {
            if (b.lockNode.equals(node)) b.lockNode = "";
        } else {
            throw new Routes.Fail(20001, "非法参数!");
        }
        return ok("");
    }

    private static Object qiniu(Store st, Book b, StubServer.Req r) {
        String cmd = r.s("cmd");
        Map<String, Object> data = obj();
        for (Object k : StubServer.list(r.p.get("keys"))) {
            String key = String.valueOf(k);
            if (!key.startsWith(b.id + "-")) throw new Routes.Fail(20001, "非法参数!");
            if ("upload".equals(cmd)) {
                // the shape of a Qiniu upload token: accessKey:sign:base64url(put policy)
                String policy = Json.write(obj("scope", "book-" + b.id + ":" + key, "deadline", System.currentTimeMillis() / 1000 + 3600));
                String token = "stub:" + Store.randomKey() + ":"
                        + java.util.Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
                st.qiniuTokens.put(token, key);
                data.put(key, token);
            } else if ("download".equals(cmd)) {
                String param = r.s("param");
                data.put(key, r.base + "img/" + key + (param.isEmpty() ? "" : "?" + param));
            } else if ("delete".equals(cmd)) {
                data.put(key, st.images.remove(key) != null);
            } else {
                throw new Routes.Fail(20001, "非法参数!");
            }
        }
        return ok(data);
    }

    /** Pushes of a book in the week ending at endDate (epoch s). */
    static int weekActivity(Book b, long endDate) {
        long end = endDate * 1000, begin = end - 7L * 24 * 3600 * 1000;
        int n = 0;
        for (Push p : b.pushes) if (p.time >= begin && p.time < end) n++;
        return n;
    }

    /** Orders whose "ctime" (epoch s) lies in [begin, end) ms. */
    static int countIn(List<Map<String, Object>> orders, long begin, long end) {
        int n = 0;
        for (Map<String, Object> o : orders) {
            Object t = o.get("ctime");
            long ms = t == null ? 0 : (long) (Double.parseDouble(t.toString()) * 1000);
            if (ms >= begin && ms < end) n++;
        }
        return n;
    }
}
