package com.melvaren.app.callback.printer;

import com.melvaren.lib.modcore.model.PrinterInfo;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface PrinterListView extends BaseView {
    void onPrintersLoaded(List<PrinterInfo> printers);
}
