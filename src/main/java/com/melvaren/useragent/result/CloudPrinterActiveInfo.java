package com.melvaren.useragent.result;

import com.melvaren.lib.modcore.model.PrinterInfo;

/**
 * 云打印机的激活信息 (服务器的 activateprint 应答)。result/status: -1 激活失败, 0 已取得激活码、打印机待激活
 */
public class CloudPrinterActiveInfo {

    public static final int ACTIVE_FAIL = -1;
    public static final int STATUS_FAILED = -1;
    public static final int STATUS_INACTIVE = 0;

    public int result;
    public int status;
    public String serverName;
    public String serverIp;
    public String serverPort;
    public String manufactureCode;
    public String activationCode;
    public String bindingCode;
    public String mac;
    public String iv;
    public String message;
    public String bindId;
    public PrinterInfo printerInfo;
}
