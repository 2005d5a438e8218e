package com.melvaren.app.printer;

/**
 * 打印机状态改变时回调接口
 */
public interface PrinterCallback {

    /**
     * 显示打印机连接状态的变化。
     *
     * @param device 打印机设备
     */
    void showConnectionChange(PrinterDevice device);

    /**
     * 显示打印失败。
     *
     * @param name 打印机名字
     */
    void showPrintFailed(String name);

    /**
     * 通知打印完成。
     */
    void showPrintFinished();
}
