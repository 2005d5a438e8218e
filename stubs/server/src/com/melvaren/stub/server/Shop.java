// Stand-in part: cloud printing (cloudprint/*, provide/cloudprint/*), the small shop (admin/*,
// address/*, order/*, shop/*, category|unit|spec/*) and the takeout proxy (provider/*: book, category, dish, bind,
// order) of the shop's cloud server, for the stand-in server. Orders are the ones kept per book (takeout platforms
// and shop customers are stand-ins: a test or Store.addTakeoutOrder/addShopOrder puts them in) and move through
// their states on the app's calls. Takeout status: 1 new, 4 confirmed, 6 delivering, 8 finished, 9 cancelled;
// small shop status: 0 new, 1 pulled, 2 delivering, 3 complete, 4 cancelled.
package com.melvaren.stub.server;

import com.melvaren.stub.server.Store.Book;
import com.melvaren.stub.server.Store.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.melvaren.stub.server.Json.obj;
import static com.melvaren.stub.server.StubServer.ok;

final class Shop {

    private Shop() {
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> sub(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (!(v instanceof Map)) {
            v = new LinkedHashMap<String, Object>();
            m.put(key, v);
        }
        return (Map<String, Object>) v;
    }

    static Book bookOf(Store st, StubServer.Req r, String param) {
        User u = Routes.auth(st, r);
        return Routes.book(st, r.s(param), u);
    }

    static void register(final Store st, Map<String, StubServer.Handler> m) {
        // ---- cloud printer ----
        m.put("cloudprint/activateprint", r -> {
            Routes.auth(st, r);
            String mac = r.s("mac");
            if (mac.isEmpty()) throw new Routes.Fail(20001, "非法参数!");
            Map<String, Object> p = null;
            for (Map<String, Object> x : st.printers.values()) if (mac.equals(x.get("mac"))) p = x;
            if (p == null) {
                String port = r.base.replaceAll(".*:(\\d+)/$", "$1");
                p = obj("result", 0, "cloudPrintServerName", "cloudprint", "cloudPrintServerIP", "127.0.0.1",
                        "cloudPrintServerPort", port, "manuFactureCode", Store.randomKey().substring(0, 16),
                        "activationCode", Store.randomKey().substring(0, 16), "bindingCode", Store.random(8), "mac", mac,
                        "iv", Store.randomKey().substring(0, 16), "message", "激活成功");
                p.put("manuFactorName", r.s("manuFactorName"));
                p.put("printerModel", r.s("printerModel"));
                st.printers.put((String) p.get("bindingCode"), p);
            }
            Map<String, Object> out = new LinkedHashMap<>(p);
            out.remove("bookId");
            out.remove("manuFactorName");
            out.remove("printerModel");
            return ok(out);
        });
        m.put("provide/cloudprint/bindprint", r -> {
            Book b = bookOf(st, r, "bookId");
            Map<String, Object> p = st.printers.get(r.s("bindingCode"));
            if (p == null) return ok(obj("result", 0));
            if (b.id.equals(p.get("bookId"))) return ok(obj("result", 2));
            p.put("bookId", b.id);
            return ok(obj("result", 1));
        });
        m.put("provide/cloudprint/pollbind/result", r -> {
            Book b = bookOf(st, r, "bookId");
            Map<String, Object> p = st.printers.get(r.s("bindingCode"));
            return ok(obj("result", p != null && b.id.equals(p.get("bookId")) ? 0 : -3));
        });
        m.put("provide/cloudprint/unbindprint", r -> {
            Book b = bookOf(st, r, "bookId");
            Map<String, Object> p = st.printers.get(r.s("bindingCode"));
            if (p == null || !b.id.equals(p.get("bookId"))) return ok(obj("result", -1));
            p.remove("bookId");
            return ok(obj("result", 1));
        });
        m.put("provide/cloudprint/pollunbind/result", r -> {
            bookOf(st, r, "bookId");
            Map<String, Object> p = st.printers.get(r.s("bindingCode"));
            return ok(obj("result", p == null || !p.containsKey("bookId") ? 0 : -3));
        });
        m.put("provide/cloudprint/autogetorder/state", r -> {
            Book b = bookOf(st, r, "bookId");
            return ok(obj("result", Boolean.TRUE.equals(b.shop.get("autoGetOrder")) ? 1 : 0));
        });
        m.put("provide/cloudprint/setautogetorder", r -> {
            Book b = bookOf(st, r, "bookId");
            if (Boolean.TRUE.equals(b.shop.get("autoGetOrder"))) return ok(obj("result", -1));
            b.shop.put("autoGetOrder", Boolean.TRUE);
            return ok(obj("result", 1));
        });
        m.put("provide/cloudprint/cancelautogetorder", r -> {
            Book b = bookOf(st, r, "bookId");
            b.shop.put("autoGetOrder", Boolean.FALSE);
            return ok(obj("result", 1));
        });

        // ---- small shop ----
        m.put("admin/regMerchant", r -> {
            Book b = bookOf(st, r, "bookId");
            Map<String, Object> merchant = sub(b.shop, "merchant");
            merchant.putAll(r.p);
            merchant.remove("token");
            return ok("");
        });
        m.put("admin/getQrCode", r -> {
            Book b = bookOf(st, r, "bookId");
            Map<String, Object> merchant = sub(b.shop, "merchant");
            if (merchant.isEmpty()) throw new Routes.Fail(20001, "微店未开通");
            return ok(obj("qrCode", r.base + "shop/?bid=" + b.id, "name", merchant.get("name"))); // the app appends &tid=..&tn=.. per table
        });
        m.put("address/getAddressList", r -> {
            Routes.auth(st, r);
            List<Object> list = new ArrayList<>();
            // the areas merchants registered with, after one built-in chain; the provinces' parent is "0" (or none)
            List<Map<String, Object>> known = new ArrayList<>();
            known.add(obj("provinceId", "33", "province", "浙江省", "cityId", "3301", "city", "杭州市",
                    "districtId", "330106", "district", "西湖区", "streetId", "330106001", "street", "文新街道"));
            for (Book b : st.books.values()) known.add(sub(b.shop, "merchant"));
            String want = r.s("parentId").isEmpty() ? "0" : r.s("parentId");
            for (Map<String, Object> mc : known) {
                String[][] levels = {{"0", "provinceId", "province"}, {"provinceId", "cityId", "city"},
                        {"cityId", "districtId", "district"}, {"districtId", "streetId", "street"}};
                for (String[] l : levels) {
                    String parent = "0".equals(l[0]) ? "0" : String.valueOf(mc.get(l[0]));
                    Object id = mc.get(l[1]);
                    Map<String, Object> e = obj("id", id, "name", mc.get(l[2]));
                    if (id != null && parent.equals(want) && !list.contains(e)) list.add(e);
                }
            }
            return ok(list);
        });
        m.put("order/pullOrder", r -> {
            Book b = bookOf(st, r, "bookId");
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> o : b.shopOrders) {
                if (!"0".equals(String.valueOf(o.get("status")))) continue;
                o.put("status", 1);
                out.add(o);
            }
            return ok(out);
        });
        m.put("order/deliveryOrder", r -> shopOrder(st, r, 2));
        m.put("order/completeOrder", r -> shopOrder(st, r, 3));
        m.put("order/cancelOrder", r -> shopOrder(st, r, 4));
        m.put("shop/sync", r -> {
            Book b = bookOf(st, r, "bookId");
            b.shop.put("syncedBy", r.s("userId"));
            return ok("");
        });
        m.put("shop/putOn", r -> {
            Book b = bookOf(st, r, "bookId");
            Map<String, Object> skus = sub(b.shop, "skus");
            List<Object> inv = new ArrayList<>();
            for (Object o : StubServer.list(r.p.get("skuList"))) {
                Map<String, Object> sku = StubServer.map(o);
                String id = String.valueOf(sku.get("bindId") != null ? sku.get("bindId") : sku.get("id"));
                skus.put(id, sku);
                inv.add(obj("skuId", id, "inventory", sku.get("inventory"), "onShelf", sku.get("onShelf"), "ret", 0));
            }
            return ok(obj("inventory", inv));
        });
        m.put("shop/summary", r -> {
            Book b = bookOf(st, r, "bookId");
            List<Object> list = new ArrayList<>();
            for (Object o : sub(b.shop, "skus").values()) {
                Map<String, Object> sku = StubServer.map(o);
                if (!r.s("goodsId").equals(String.valueOf(sku.get("goodsId")))) continue;
                list.add(obj("bindId", sku.get("bindId"), "inventory", sku.get("inventory"), "onShelf", sku.get("onShelf"),
                        "price", sku.get("price"), "salePrice", sku.get("salePrice")));
            }
            return ok(obj("summary", list));
        });
        for (String kind : new String[]{"category", "unit", "spec"}) {
            for (String op : new String[]{"add", "modify", "del"}) {
                final String k = kind, o = op;
                m.put(kind + "/" + op, r -> {
                    Book b = bookOf(st, r, "bid");
                    Map<String, Object> items = sub(sub(b.shop, "catalog"), k);
                    Map<String, Object> item = StubServer.map(r.p.get(k));
                    Object id = item.containsKey("id") ? item.get("id") : item.containsKey("uuid") ? item.get("uuid") : r.s(k);
                    if ("del".equals(o)) items.remove(String.valueOf(id));
                    else items.put(String.valueOf(id), item.isEmpty() ? r.s(k) : item);
                    return ok("");
                });
            }
        }

        Takeout.register(st, m);
    }

    private static Object shopOrder(Store st, StubServer.Req r, int status) {
        User user = Routes.auth(st, r);
        for (Book b : st.books.values()) {
            if (!b.members.containsKey(user.id)) continue;
            for (Map<String, Object> o : b.shopOrders) {
                if (!r.s("orderId").equals(String.valueOf(o.get("id")))) continue;
                int now = Integer.parseInt(String.valueOf(o.get("status")));
                if (now >= 3) throw new Routes.Fail(20001, "订单已结束");
                o.put("status", status);
                if (status == 2) {
                    o.put("deliveryCompany", r.s("deliveryCompany"));
                    o.put("deliveryNo", r.s("deliveryNo"));
                }
                if (status == 4) o.put("cancelReason", r.s("reason"));
                return ok("");
            }
        }
        throw new Routes.Fail(20001, "订单不存在");
    }
}
