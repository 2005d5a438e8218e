/*
 * Declares a table-usage presenter in which opening, releasing and changing tables each come in a
 * local and a Remote form, with tables addressed by long ids. Only releaseTable accepts a
 * Manifest, and that Manifest may be null.
 */
package com.melvaren.app.presenter.table;

import android.support.annotation.Nullable;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;

public interface ITableUsagePresenter extends IPresenter {

    void queryTableUsage(String manifestId);

    void queryCurrentTableUsage();

    void tryOpenTableRemote(TableUsage tableUsage);

    void tryOpenTable(TableUsage tableUsage);

    void releaseTableRemote(long tableUsageId);

    void releaseTable(long tableUsageId, @Nullable Manifest manifest);

    void tryChangeTable(long oldId, long newId);

    void tryChangeTableRemote(long tableUsageId, long newId, String manifestUUId);


}
