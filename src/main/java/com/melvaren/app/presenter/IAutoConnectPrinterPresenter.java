package com.melvaren.app.presenter;

import com.melvaren.app.printer.PrinterDevice;
import com.melvaren.lib.modcore.model.PrinterInfo;
import java.util.List;

public interface IAutoConnectPrinterPresenter extends IPresenter {
    int autoConnect(List<PrinterInfo> printerInfos);
    void showPrintFailed(String msg);
    void showPrintFinished();
    void showConnectionChange(PrinterDevice device);
}
