package com.melvaren.app.callback.printer;

import com.melvaren.app.callback.BaseView;

public interface DeviceListener extends BaseView {
    void onDeleteResult(int result);
}
