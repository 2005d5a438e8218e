// Stand-in for the vendor SDK of the card-payment terminal a POS of the Newland flavor is fitted
// with (ThirdPartyPayActivity asks it to take a payment). No terminal can be had here: every
// payment answers unpaid.
package com.newland.pay;

import android.content.Context;

public final class PayTerminal {

    /** The terminal's answer to one payment. */
    public interface Callback {
        void onResult(boolean paid, String description);
    }

    private PayTerminal() {
    }

    public static void pay(Context context, String orderId, double amount, Callback callback) {
        callback.onResult(false, "未连接刷卡终端,支付未完成");
    }
}
