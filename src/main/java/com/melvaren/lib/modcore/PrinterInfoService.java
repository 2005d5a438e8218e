package com.melvaren.lib.modcore;

import com.melvaren.lib.modcore.model.PrinterInfo;

/**
 * 打印机
 */
public class PrinterInfoService {
    private String databasePath;

    public PrinterInfoService(String databasePath) {
        if (databasePath == null || databasePath.length() == 0) {
            throw new RuntimeException("Invalid databasePath");
        }
        this.databasePath = databasePath;
    }

    private native int savePrinterInfo(String databasePath, PrinterInfo printerInfo);

    private native int deletePrinterInfo(String databasePath, String mac);

    private native PrinterInfo[] queryPrinterInfo(String databasePath);

    /**
     * 按 mac 新增或更新
     */
    public int savePrinter(PrinterInfo printerInfo) {
        return savePrinterInfo(databasePath, printerInfo);
    }

    public int removePrinter(String mac) {
        return deletePrinterInfo(databasePath, mac);
    }

    public PrinterInfo[] getPrinters() {
        return queryPrinterInfo(databasePath);
    }

    public PrinterInfo[] queryPrinterInfos() {
        return queryPrinterInfo(databasePath);
    }
}
