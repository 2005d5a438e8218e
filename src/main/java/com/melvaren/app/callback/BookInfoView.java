/*
 * Single callback for displaying one book's information.
 */
package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.BookInfo;

public interface BookInfoView extends BaseView {
    void showBookInfo(BookInfo bookInfo);
}
