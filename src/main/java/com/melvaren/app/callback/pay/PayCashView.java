package com.melvaren.app.callback.pay;

import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.app.callback.BaseView;

public interface PayCashView extends BaseView {
    void showPayState(int manifestType, double totalAmount);
    void showSaveResult(Manifest savedManifest, String resultDesc);
    void showChange(double change);
    void showSavingInProgress();
}
