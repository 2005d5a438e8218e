package com.melvaren.app.printer;

/**
 * 打印机设备的抽象接口。
 */
public interface PrinterDevice {

    /**
     * 设置打印设备相关的回调函数。
     *
     * @param callback 打印回调函数
     */
    void setCallback(PrinterCallback callback);

    /**
     * 连接设备。
     *
     * @param data     辅助连接的数据
     * @param callback 打印回调
     */
    void connect(String data, PrinterCallback callback);

    /**
     * 获取打印设备的地址，用作设备的标识。
     *
     * @return 设备地址
     */
    String getAddress();

    /**
     * 获取打印设备的名称。
     *
     * @return 打印设备的名称
     */
    String getName();

    /**
     * 获取打印设备的型号
     *
     * @return 打印设备的型号
     */
    String getModel();

    /**
     * 获取打印设备的当前状态
     *
     * @return 打印设备的当前状态
     */
    int getStatus();

    /**
     * 关闭设备并释放资源
     */
    void close();
}
