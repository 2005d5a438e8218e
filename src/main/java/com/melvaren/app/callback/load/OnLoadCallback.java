package com.melvaren.app.callback.load;

import com.melvaren.app.callback.printer.PrinterListView;
import com.melvaren.app.callback.qrcode.PrinterQrCodeView;

/**
 * 打印机的加载结果
 */
public interface OnLoadCallback extends PrinterListView, PrinterQrCodeView {
}
