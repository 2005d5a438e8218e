package com.melvaren.app.callback.printer;

import com.melvaren.app.callback.BaseView;

public interface CloudPrinterCallback extends BaseView {

}
