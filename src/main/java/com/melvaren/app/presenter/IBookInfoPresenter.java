/*
 * Presenter contract for loading and updating book info, plus a boolean owner check.
 */
package com.melvaren.app.presenter;

import com.melvaren.lib.modcore.model.BookInfo;

public interface IBookInfoPresenter extends IPresenter {


    /**
     * 获取账套信息
     */
    void loadBookInfo();

    /**
     * 更新账套信息
     *
     * @param bookInfo 账套信息
     */
    void updateBookInfo(BookInfo bookInfo);

    boolean isOwner();

}
