package com.melvaren.app.callback.printer;

/**
 * 打印机设置界面 (编辑打印机)
 */
public interface PrinterCallback extends PrinterEditView {
}
