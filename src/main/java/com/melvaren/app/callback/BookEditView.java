package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.BookInfo;

public interface BookEditView extends BaseView {

    /**
     * 显示账本的具体信息
     *
     * @param bookInfo 账本详情
     */
    void showBookDetails(BookInfo bookInfo);

    /**
     * 显示账本名称错误
     *
     * @param errorName 错误信息
     */
    void showBookNameError(String errorName);

    /**
     * Turns saving on or off, separately from the book name error display.
     */
    void setSaveEnabled(boolean enabled);
}
