package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface PayCashView extends BaseView {
    void showAmounts(int manifestType, double amount);
    void onManifestOperated(Manifest manifest, String error);
    void showDifference(double difference);
    void showRepeatSettleError();
}
