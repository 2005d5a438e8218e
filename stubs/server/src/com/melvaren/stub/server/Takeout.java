// Stand-in part: the takeout proxy of the shop's cloud server (provider/*: the shop's takeout settings, categories,
// dishes put on the platforms, platform binding, and the platforms' orders moved through their states), for the
// stand-in server. Platforms: resource 1 and 2. Binding is done on the page that bind/* answers (provider/bindpage).
package com.melvaren.stub.server;

import com.melvaren.stub.server.Store.Book;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melvaren.stub.server.Json.obj;
import static com.melvaren.stub.server.StubServer.ok;

final class Takeout {

    private Takeout() {
    }

    static void register(final Store st, Map<String, StubServer.Handler> m) {
        String p = "provider/";
        m.put(p + "book/queryBook", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            return ok(obj("bookInfo", obj("openStatus", b.takeout.containsKey("openStatus") ? b.takeout.get("openStatus") : 0,
                    "openTime", b.takeout.containsKey("openTime") ? b.takeout.get("openTime") : "")));
        });
        m.put(p + "book/register", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            for (String k : new String[]{"bName", "bAddress", "latitude", "longitude", "phone"}) b.takeout.put(k, r.p.get(k));
            return ok("");
        });
        m.put(p + "book/autoReceive", r -> set(st, r, "auto", r.l("status")));
        m.put(p + "book/queryAuto", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            return ok(obj("auto", b.takeout.containsKey("auto") ? b.takeout.get("auto") : 0));
        });
        m.put(p + "book/setTime", r -> set(st, r, "openTime", r.s("time")));
        m.put(p + "book/operate", r -> set(st, r, "openStatus", r.l("operate")));
        m.put(p + "book/binds", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            List<Object> list = new ArrayList<>();
            for (Map.Entry<String, Object> e : Shop.sub(b.takeout, "binds").entrySet())
                list.add(obj("type", Integer.parseInt(e.getKey()), "syncTimes", e.getValue()));
            return ok(obj("binds", list));
        });
        m.put(p + "category/add", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Shop.sub(b.takeout, "categories").put(r.s("newName"), obj("newName", r.s("newName"), "index", r.l("index")));
            return ok("");
        });
        m.put(p + "category/update", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Map<String, Object> cats = Shop.sub(b.takeout, "categories");
            if (cats.remove(r.s("oldName")) == null) throw new Routes.Fail(20001, "分类不存在");
            cats.put(r.s("newName"), obj("newName", r.s("newName"), "index", r.l("index")));
            return ok("");
        });
        m.put(p + "category/delete", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            for (Object n : StubServer.list(r.p.get("names"))) Shop.sub(b.takeout, "categories").remove(String.valueOf(n));
            return ok("");
        });
        m.put(p + "dish/putOn", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Map<String, Object> dishes = Shop.sub(Shop.sub(b.takeout, "dishes"), r.s("resource"));
            for (Object o : StubServer.list(r.p.get("dishes"))) {
                Map<String, Object> d = StubServer.map(o);
                dishes.put(String.valueOf(d.get("id")), d);
            }
            return ok("");
        });
        m.put(p + "dish/putOff", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Map<String, Object> dishes = Shop.sub(Shop.sub(b.takeout, "dishes"), r.s("resource"));
            for (Object id : StubServer.list(r.p.get("dishIds"))) dishes.remove(String.valueOf(id));
            return ok("");
        });
        m.put(p + "dish/delete", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Map<String, Object> ids = StubServer.map(r.p.get("dishIds"));
            for (Map.Entry<String, Object> e : ids.entrySet())
                for (Object id : StubServer.list(e.getValue())) Shop.sub(Shop.sub(b.takeout, "dishes"), e.getKey()).remove(String.valueOf(id));
            return ok("");
        });
        m.put(p + "dish/abstracts", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Map<String, Object> dishes = Shop.sub(Shop.sub(b.takeout, "dishes"), r.s("resource"));
            List<Object> list = new ArrayList<>();
            for (Object id : StubServer.list(r.p.get("dishIds"))) {
                Map<String, Object> d = StubServer.map(dishes.get(String.valueOf(id)));
                if (d.isEmpty()) continue;
                List<Object> skus = new ArrayList<>();
                for (Object s : StubServer.list(d.get("skus"))) {
                    Map<String, Object> sku = StubServer.map(s);
                    skus.add(obj("skuId", sku.get("id"), "price", sku.get("price"), "stock", sku.get("stock")));
                }
                list.add(obj("dishId", d.get("id"), "price", d.get("price"), "skuAbstracts", skus));
            }
            return ok(obj("dishAbstracts", list));
        });
        m.put(p + "bind/sync", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            Map<String, Object> binds = Shop.sub(b.takeout, "binds");
            Object times = binds.get(r.s("resource"));
            if (times == null) throw new Routes.Fail(20001, "未绑定外卖平台");
            binds.put(r.s("resource"), ((Number) times).longValue() + 1);
            List<Object> cats = new ArrayList<>(Shop.sub(b.takeout, "categories").values());
            List<Object> dishes = new ArrayList<>(Shop.sub(Shop.sub(b.takeout, "dishes"), r.s("resource")).values());
            List<Object> skus = new ArrayList<>(), units = new ArrayList<>();
            for (Object o : dishes) {
                Map<String, Object> d = StubServer.map(o);
                for (Object s : StubServer.list(d.get("skus"))) skus.add(obj("name", StubServer.map(s).get("name")));
                Map<String, Object> unit = obj("unitName", d.get("unitName"));
                if (d.get("unitName") != null && !units.contains(unit)) units.add(unit);
            }
            return ok(obj("sync", 1, "skus", skus, "categories", cats, "units", units, "dishes", dishes));
        });
        m.put(p + "bind/mtBind", r -> bindPage(st, r, "1", "bind"));
        m.put(p + "bind/elmBind", r -> bindPage(st, r, "2", "bind"));
        m.put(p + "bind/mtUnbind", r -> bindPage(st, r, "1", "unbind"));
        m.put(p + "bindpage", r -> { // the platform's page: opening it binds or unbinds
            Book b = st.books.get(r.s("bid"));
            if (b == null) return StubServer.raw(404, "{}");
            Map<String, Object> binds = Shop.sub(b.takeout, "binds");
            if ("bind".equals(r.s("op"))) binds.put(r.s("resource"), 0L);
            else binds.remove(r.s("resource"));
            return StubServer.raw(200, Json.write(obj("result", true)));
        });

        // ---- orders ----
        m.put(p + "order/pullComplete", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : b.takeoutOrders) if ("8".equals(String.valueOf(o.get("status")))) out.add(o);
            return ok(obj("orders", out));
        });
        m.put(p + "order/query", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            List<Object> match = new ArrayList<>();
            // status is the app's list page: 0 to confirm, 1 to deliver, 2 delivering, 3 done, 4 cancelled
            String[] pages = {"1,2,3", "4,5", "6,7", "8", "9"};
            for (Map<String, Object> o : b.takeoutOrders)
                if (r.s("status").isEmpty() || ("," + pages[(int) r.l("status")] + ",").contains("," + o.get("status") + ",")) match.add(o);
            int from = (int) Math.min(match.size(), r.l("offset"));
            int to = r.l("limit") > 0 ? (int) Math.min(match.size(), from + r.l("limit")) : match.size();
            return ok(obj("orders", new ArrayList<>(match.subList(from, to))));
        });
        m.put(p + "order/queryOrderByIds", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            List<Object> ids = StubServer.list(r.p.get("orderIds")), out = new ArrayList<>();
            for (Map<String, Object> o : b.takeoutOrders)
                for (Object id : ids) if (String.valueOf(id).equals(String.valueOf(o.get("orderId")))) out.add(o);
            return ok(obj("orders", out));
        });
        m.put(p + "order/count", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            int n = 0;
            for (Map<String, Object> o : b.takeoutOrders) if ("1".equals(String.valueOf(o.get("status")))) n++;
            return ok(obj("count", n));
        });
        m.put(p + "order/pullBack", r -> {
            Book b = Shop.bookOf(st, r, "bid");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : b.takeoutOrders)
                if ("1".equals(String.valueOf(o.get("backStatus"))) || "1".equals(String.valueOf(o.get("refundStatus"))))
                    out.add(obj("resource", o.get("resource"), "orderId", o.get("orderId")));
            return ok(obj("orders", out));
        });
        m.put(p + "order/confirm", r -> move(st, r, "1", "status", "4"));
        m.put(p + "order/cancel", r -> move(st, r, null, "status", "9"));
        m.put(p + "order/delivering", r -> move(st, r, "4", "status", "6"));
        m.put(p + "order/deliveringFinish", r -> move(st, r, "6", "status", "8"));
        m.put(p + "order/deliveringCancel", r -> move(st, r, "6", "status", "4"));
        m.put(p + "order/agreeRefund", r -> move(st, r, null, "refundStatus", "2"));
        m.put(p + "order/rejectRefund", r -> move(st, r, null, "refundStatus", "3"));
    }

    private static Object set(Store st, StubServer.Req r, String key, Object value) {
        Book b = Shop.bookOf(st, r, "bid");
        b.takeout.put(key, value);
        return ok("");
    }

    private static Object bindPage(Store st, StubServer.Req r, String resource, String op) {
        Book b = Shop.bookOf(st, r, "bid");
        if (!r.s("bName").isEmpty()) b.takeout.put("bName", r.s("bName"));
        return ok(obj("url", r.base + "provider/bindpage?bid=" + b.id + "&resource=" + resource + "&op=" + op));
    }

    /** Moves an order (by resource and orderId) from status {@code from} (null: any open one) to {@code to}. */
    private static Object move(Store st, StubServer.Req r, String from, String field, String to) {
        Book b = Shop.bookOf(st, r, "bid");
        for (Map<String, Object> o : b.takeoutOrders) {
            if (!r.s("orderId").equals(String.valueOf(o.get("orderId")))) continue;
            if (!r.s("resource").isEmpty() && !r.s("resource").equals(String.valueOf(o.get("resource")))) continue;
            String status = String.valueOf(o.get("status"));
            if ("status".equals(field) && (from != null ? !from.equals(status) : "8".equals(status) || "9".equals(status)))
                throw new Routes.Fail(20001, "订单状态不允许此操作");
            o.put(field, to);
            if (!r.s("reason").isEmpty()) o.put("cancelReason", r.s("reason"));
            if ("refundStatus".equals(field) && "2".equals(to)) o.put("status", "9");
            return ok("");
        }
        throw new Routes.Fail(20001, "订单不存在");
    }
}
