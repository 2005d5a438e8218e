package com.melvaren.app.callback.printer;

import com.melvaren.lib.modcore.model.Category;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface PrinterEditView extends BaseView {
    void showCategories(List<Category> categoryList);
    void showMessage(String message);
}
