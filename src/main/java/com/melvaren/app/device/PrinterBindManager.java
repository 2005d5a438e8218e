package com.melvaren.app.device;

import android.content.Context;

import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.app.printer.PrinterManager;

/**
 * 已绑定(已连接到本机)的打印机
 */
public class PrinterBindManager {

    private static final PrinterBindManager instance = new PrinterBindManager();

    public static PrinterBindManager getInstance() {
        return instance;
    }

    /** 本机连着的该地址的打印机，没有时为 null */
    public PrinterDevice getBoundPrinter(Context context, String mac) {
        return PrinterManager.getInstance().findDeviceByAddress(context, mac);
    }
}
