/*
 * Declares a printer-settings presenter that loads printers, categories and templates, saves or
 * deletes a PrinterInfo, and has a separate destroyLoader call for its loader.
 */
package com.melvaren.app.presenter.printer;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.PrinterInfo;

/**
 * 打印设置的Presenter
 */
public interface IPrinterPresenter extends IPresenter {

    void loadPrinters();

    void loadCategories();

    void loadTemplates();

    void savePrinter(PrinterInfo printerInfo);

    void deletePrinter(PrinterInfo printerInfo);

    void destroyLoader();

}
