package com.melvaren.app.presenter.impl.table;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.table.SwitchView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.table.IDiningTablePresenter;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract.TableUris;

import java.util.ArrayList;
import java.util.List;

/**
 * 餐桌的新增、修改、删除和排序
 */
public class DiningTablePresenter extends BasePresenter implements IDiningTablePresenter {

    private SwitchView mView;

    public DiningTablePresenter(@NonNull SwitchView view) {
        super(view);
        mView = view;
    }

    @Override
    public void deleteDiningTable(String tableId) {
        new DeleteTablesTask().execute(tableId);
    }

    @Override
    public void deleteChooseTable(DiningTable[] diningTables) {
        String[] ids = new String[diningTables.length];
        for (int i = 0; i < diningTables.length; i++) {
            ids[i] = String.valueOf(diningTables[i].tableID);
        }
        new DeleteTablesTask().execute(ids);
    }

    /**
     * 按列表顺序重写排序号
     *
     * @param reOrder 是否是用户手动置顶等重排, 成功时提示
     */
    @Override
    public void updateTableSort(List<DiningTable> tables, final boolean reOrder) {
        final List<DiningTable> changed = new ArrayList<>(tables);
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = TableUris.getTablesUri(mContext.getPackageName());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                for (int i = 0; i < changed.size(); i++) {
                    DiningTable table = changed.get(i);
                    table.sortIndex = i;
                    if (resolver.update(uri, ContentValuesConverter.diningTableToValues(table), null, null) != 1) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (mView != null) {
                    mView.setSwitchCheckedWithFlag(result, reOrder);
                }
            }
        }.execute();
    }

    /**
     * tableID 为 0 的是新餐桌, 用给出的 tableId 新增; 否则更新
     */
    @Override
    public void saveDiningTable(final DiningTable table, final long tableId) {
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = TableUris.getTablesUri(mContext.getPackageName());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (table.tableID == 0) {
                    table.tableID = tableId;
                    return resolver.insert(uri, ContentValuesConverter.diningTableToValues(table)) != null;
                }
                return resolver.update(uri, ContentValuesConverter.diningTableToValues(table), null, null) == 1;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (mView != null) {
                    mView.setSwitchChecked(result);
                }
            }
        }.execute();
    }

    private class DeleteTablesTask extends AsyncTask<String, Void, Boolean> {

        private final ContentResolver mResolver = mContext.getContentResolver();
        private final Uri mUri = TableUris.getTableUri(mContext.getPackageName());

        @Override
        protected Boolean doInBackground(String... ids) {
            for (String id : ids) {
                if (mResolver.delete(Uri.withAppendedPath(mUri, id), null, null) != 1) {
                    return false;
                }
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (mView != null) {
                mView.setSwitchEnabled(result);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
