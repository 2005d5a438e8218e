package com.melvaren.app.callback.pay;

import com.melvaren.app.callback.BaseView;

public interface OnlinePayWayView extends BaseView {

}
