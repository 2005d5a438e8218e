/*
 * Callbacks a presenter uses to show a book's info and manifest, trigger a refresh, and report
 * whether a save succeeded.
 */
package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;

public interface BookDetailView extends BaseView {
    void showBookInfo(BookInfo bookInfo);

    void refreshView();

    void showManifest(Manifest newManifest);

    void showSaveSuccess();

    void showSaveFailure();
}
