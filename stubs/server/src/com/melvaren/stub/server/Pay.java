// Stand-in part: the pay services of the shop's cloud server: WeChat micropay (finance/weixin/sl/*), the account
// status, CMBC (finance/cmbc/*, provide/bind/get), for the stand-in server. Purchase checks stay in force: a
// customer's pay code holds no money and a CMBC merchant is not opened, unless a test sets it (by code among the tests).
package com.melvaren.stub.server;

import com.melvaren.stub.server.Store.Book;
import com.melvaren.stub.server.Store.User;

import java.util.LinkedHashMap;
import java.util.Map;

import static com.melvaren.stub.server.Json.obj;
import static com.melvaren.stub.server.StubServer.ok;

final class Pay {

    private Pay() {
    }

    static void register(final Store st, Map<String, StubServer.Handler> m) {
        final Map<String, String> wxBinds = new LinkedHashMap<>(); // bindId -> mchid
        m.put("finance/common/account/status", r -> {
            User u = Routes.auth(st, r);
            Book b = Routes.book(st, r.s("bookId"), u);
            boolean bound = false;
            for (String id : wxBinds.keySet()) if (id.startsWith(b.id + "_") || id.contains("_" + b.id)) bound = true;
            return ok(obj("weixinSl", bound ? 1 : 0));
        });
        m.put("finance/weixin/sl/account/bind", r -> {
            Routes.auth(st, r);
            if (r.s("bindId").isEmpty() || r.s("mchid").isEmpty()) throw new Routes.Fail(20001, "非法参数!");
            wxBinds.put(r.s("bindId"), r.s("mchid"));
            return ok("");
        });
        m.put("finance/weixin/sl/micropay/pay", r -> {
            Routes.auth(st, r);
            if (!wxBinds.containsKey(r.s("bindId"))) throw new Routes.Fail(30001, "未开通微信支付");
            long fee = r.l("totalFee");
            String code = r.s("authCode");
            Long balance = st.payCodeBalance.get(code);
            Map<String, Object> o = obj("tradeNo", st.nextTradeNo(), "transId", r.s("transId"), "bindId", r.s("bindId"),
                    "totalFee", fee, "authCode", code, "refunded", 0L);
            if (balance == null) o.put("payStatus", "fail_code_invalid");
            else if (balance < fee) o.put("payStatus", "fail_no_money");
            else {
                st.payCodeBalance.put(code, balance - fee);
                o.put("payStatus", "success");
            }
            st.wxOrders.put((String) o.get("tradeNo"), o);
            return ok(obj("payStatus", o.get("payStatus"), "totalFee", fee, "tradeNo", o.get("tradeNo")));
        });
        m.put("finance/weixin/sl/micropay/orderquery", r -> {
            Routes.auth(st, r);
            Map<String, Object> o = st.wxOrders.get(r.s("tradeNo"));
            if (o == null) for (Map<String, Object> x : st.wxOrders.values()) if (r.s("transId").equals(x.get("transId"))) o = x;
            if (o == null) throw new Routes.Fail(30001, "订单不存在");
            return ok(obj("tradeNo", o.get("tradeNo"), "payStatus", o.get("payStatus"), "totalFee", o.get("totalFee")));
        });
        m.put("finance/weixin/sl/micropay/refund", r -> {
            Routes.auth(st, r);
            Map<String, Object> o = st.wxOrders.get(r.s("tradeNo"));
            long fee = r.l("refundFee");
            String status = "fail";
            if (o != null && "success".equals(o.get("payStatus"))
                    && (Long) o.get("refunded") + fee <= ((Number) o.get("totalFee")).longValue()) {
                o.put("refunded", (Long) o.get("refunded") + fee);
                String code = (String) o.get("authCode");
                st.payCodeBalance.put(code, st.payCodeBalance.get(code) + fee);
                status = "success";
            }
            return ok(obj("refundStatus", status, "refundFee", fee, "refundNo", st.nextTradeNo(),
                    "payTransId", r.s("payTransId"), "refundTransId", r.s("refundTransId")));
        });

        // ---- CMBC ----
        m.put("provide/bind/get", r -> {
            User u = Routes.auth(st, r);
            Book b = Routes.book(st, r.s("bid"), u);
            Map<String, Object> bind = st.cmbcBinds.get(b.id);
            if (bind == null) {
                bind = obj("bindId", "B" + b.id, "merchant", 1, "weixin", 1, "ali", 1);
                st.cmbcBinds.put(b.id, bind);
            }
            return ok(bind);
        });
        m.put("finance/cmbc/scanPay", r -> cmbcPay(st, r, false));
        m.put("finance/cmbc/qrPay", r -> cmbcPay(st, r, true));
        m.put("finance/cmbc/payRet", r -> {
            Map<String, Object> o = cmbcOrder(st, r);
            if (Boolean.TRUE.equals(o.get("refunded"))) throw new Routes.Fail(31003, "订单已退款");
            if (!Boolean.TRUE.equals(o.get("paid"))) throw new Routes.Fail(31004, "等待支付");
            return ok("");
        });
        m.put("finance/cmbc/refund", r -> {
            Map<String, Object> o = cmbcOrder(st, r);
            if (!Boolean.TRUE.equals(o.get("paid"))) throw new Routes.Fail(30001, "订单未支付");
            o.put("refunded", Boolean.TRUE);
            return ok("");
        });
        m.put("finance/cmbc/refundRet", r -> {
            Map<String, Object> o = cmbcOrder(st, r);
            if (!Boolean.TRUE.equals(o.get("refunded"))) throw new Routes.Fail(30003, "退款处理中");
            return ok("");
        });
    }

    private static Map<String, Object> cmbcOrder(Store st, StubServer.Req r) {
        Routes.auth(st, r);
        Map<String, Object> o = st.cmbcOrders.get(r.s("orderId"));
        if (o == null || !r.s("bindId").equals(o.get("bindId"))) throw new Routes.Fail(30001, "订单不存在");
        return o;
    }

    private static Object cmbcPay(Store st, StubServer.Req r, boolean qr) {
        Routes.auth(st, r);
        Map<String, Object> bind = null;
        for (Map<String, Object> b : st.cmbcBinds.values()) if (r.s("bindId").equals(b.get("bindId"))) bind = b;
        boolean wx = r.s("selectTradeType").startsWith("API_WX");
        if (bind == null || !Integer.valueOf(0).equals(bind.get("merchant"))
                || !Integer.valueOf(0).equals(bind.get(wx ? "weixin" : "ali"))) throw new Routes.Fail(30001, "商户未开通");
        Map<String, Object> o = st.cmbcOrders.get(r.s("orderId"));
        if (o != null && Boolean.TRUE.equals(o.get("paid"))) throw new Routes.Fail(31003, "订单已支付");
        if (o == null) {
            o = obj("orderId", r.s("orderId"), "bindId", r.s("bindId"), "amount", r.l("amount"), "type", r.s("selectTradeType"),
                    "paid", Boolean.FALSE);
            st.cmbcOrders.put(r.s("orderId"), o);
        }
        if (qr) return ok(obj("qrCode", r.base + "finance/cmbc/qr/" + r.s("orderId") + (wx ? "" : "/")));
        throw new Routes.Fail(31002, "等待用户支付");
    }
}
