package com.melvaren.app.callback.printer;

/**
 * 打印机管理界面: 打印机列表及删除结果
 */
public interface DeviceListener extends PrinterListView {

    void onDeleteResult(int result);
}
