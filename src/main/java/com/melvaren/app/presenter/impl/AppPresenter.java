/*
 * Returns a fixed version code, version name and debug flag as constants, without reading package
 * or build information.
 */
package com.melvaren.app.presenter.impl;

import android.support.annotation.NonNull;

import com.melvaren.app.callback.BaseView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IAppPresenter;

public class AppPresenter extends BasePresenter implements IAppPresenter {

    public AppPresenter(@NonNull BaseView baseView) {
        super(baseView);
    }

    @Override
    public int getAppVersionCode() {
        return 4;
    }

    @Override
    public String getAppVerName() {
        return "1.1.1";
    }

    @Override
    public boolean isDebug() {
        return false;
    }
}
