package com.melvaren.app.callback.printer;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.Category;

import java.util.List;

/**
 * 编辑打印机
 */
public interface PrinterEditView extends BaseView {

    /**
     * 可选的打印分类
     */
    void onCategoriesLoaded(List<Category> categories);

    /**
     * 保存结果: 空表示保存成功, 否则为提示
     */
    void onActivateError(String message);
}
