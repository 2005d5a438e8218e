/*
 * Manages printers, categories and print templates, choosing view callbacks by which interface the
 * view implements. Three CursorLoaders, with ids 2101, 114 and 2100, query the printer, category
 * and template provider URIs. onLoadFinished turns each cursor into model objects, sets printer
 * statuses, hands lists to the view and stores templates in AppPreferences per book. Saves and
 * deletes run as one-at-a-time AsyncTasks that write through the ContentResolver and report back
 * in onPostExecute, while the built-in printer is saved to preferences directly. onDestroyView
 * drops the view and destroys the printer and category loaders.
 */
package com.melvaren.app.presenter.impl.printer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.printer.DeviceListener;
import com.melvaren.app.callback.printer.PrinterEditView;
import com.melvaren.app.callback.printer.PrinterListView;
import com.melvaren.app.device.PrinterBindManager;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.connection.PrinterConnection;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.printer.IPrinterPresenter;
import com.melvaren.lib.modcore.model.Category;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.bean.PrintTemplate;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述:打印机管理
 */

public class PrinterPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IPrinterPresenter {

    /**
     * Bundle key that carries the stored template version from loadTemplates to onCreateLoader.
     */
    private static final String TEMPLATE_VERSION = "templateVersion";

    private BaseView mView;
    private AddOrUpdatePrinterTask mAddOrUpdateTask;
    private DeletePrinterTask mDeleteTask;

    public PrinterPresenter(@NonNull BaseView baseView) {
        super(baseView);
        mView = baseView;
    }


    @Override
    public void deletePrinter(PrinterInfo printerInfo) {
        // A delete requested while another is running is ignored, and the view gets no result for
        // it.
        if (mDeleteTask == null || mDeleteTask.getStatus() != AsyncTask.Status.RUNNING) {
            mDeleteTask = new DeletePrinterTask(mContext, printerInfo);
            mDeleteTask.execute();
        }
    }

    @Override
    public void destroyLoader() {
        // Only the printer and category loaders are destroyed; the template loader 2100 is left in
        // place.
        if (mLoaderManager != null) {
            mLoaderManager.destroyLoader(2101);
            mLoaderManager.destroyLoader(114);
        }
    }

    @Override
    public void loadCategories() {
        // Destroying before initLoader forces a fresh query. initLoader alone would reuse an
        // existing loader and redeliver its old cursor.
        mLoaderManager.destroyLoader(114);
        mLoaderManager.initLoader(114, null, this);
    }

    @Override
    public void loadPrinters() {
        mLoaderManager.destroyLoader(2101);
        mLoaderManager.initLoader(2101, null, this);
    }

    @Override
    public void loadTemplates() {
        ServiceAgent user = UserManager.getInstance(mContext).getCurrentUser();
        // Stays -1 when the current user is not a SyncUserAgent, and the query then selects
        // templateVersion = -1.
        int version = -1;
        if (user instanceof SyncUserAgent) {
            SyncUserAgent agent = (SyncUserAgent) user;
            String bookId = agent.getCurrentBookId();
            version = AppPreferences.getPrinterTemplateVersion(bookId);
        }
        mLoaderManager.destroyLoader(2100);
        Bundle args = new Bundle();
        args.putInt(TEMPLATE_VERSION, version);
        mLoaderManager.initLoader(2100, args, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader loader = null;
        if (id == 2101) {
            Uri uri = ProviderContract.printer.getPrinterUri(mContext.getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if (114 == id) {
            // The category loader is built from mActivity, while the other loaders use mContext.
            loader = new CursorLoader(mActivity, ProviderContract.category.getCategoryUri(
                    mActivity.getPackageName()), null, null, null, null);
        } else if (id == 2100) {
            // The 0 default applies only if the key is missing, since loadTemplates always puts
            // it.
            int version = args.getInt(TEMPLATE_VERSION, 0);
            String selection = "templateVersion = ?";
            String[] selectionArgs = new String[]{String.valueOf(version)};
            Uri uri = ProviderContract.printer.getTemplateUri(mContext.getPackageName());
            loader = new CursorLoader(mContext, uri, null, selection, selectionArgs, null);
        }
        // An unknown id returns null.
        return loader;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        destroyLoader();
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        switch (loader.getId()) {
            case 2101:
                if (mView != null && mView instanceof PrinterListView) {
                    List<PrinterInfo> printerInfoList = CursorParser.getPrinters(data);
                    // The built-in printer comes from preferences rather than the provider and is
                    // appended last.
                    PrinterInfo builtInPrinter = AppPreferences.getInnerPrinter();
                    if (builtInPrinter != null) {
                        printerInfoList.add(builtInPrinter);
                    }
                    for (PrinterInfo printerInfo : printerInfoList) {
                        // 打印机是否绑定过
                        boolean isBind = PrinterBindManager.getInstance().getBoundPrinter(mContext, printerInfo.mac) != null;
                        // Status becomes 1 for a bound printer. The cloud check runs second, so a
                        // bound cloud printer ends with 3, and any other printer keeps the status
                        // parsed from the cursor.
                        if (isBind) {
                            printerInfo.status = 1;
                        }
                        if (printerInfo.printerType == PrinterInfo.TYPE_CLOUD) {
                            printerInfo.status = 3;
                        }
                    }
                    ((PrinterListView) mView).onPrintersLoaded(printerInfoList);
                    //保存所有打印机
                    PrintManager.getInstance().setPrinters(printerInfoList);
                }
                break;
            case 114:
                if (mView != null && mView instanceof PrinterEditView) {
                    List<Category> categoryList = new ArrayList<>();
                    int nameIndex = data.getColumnIndex("name");
                    int uuidIndex = data.getColumnIndex("uuid");
                    // Rows are read in provider order; the column indexes are looked up once,
                    // before the loop.
                    while (data.moveToNext()) {
                        Category category = new Category();
                        category.name = data.getString(nameIndex);
                        category.uuid = data.getString(uuidIndex);
                        categoryList.add(category);
                    }
                    ((PrinterEditView) mView).onCategoriesLoaded(categoryList);
                }
                break;
            case 2100:
                // This case needs no view and only updates AppPreferences for the current book.
                int version = CursorParser.getTemplateVersion(data);
                List<PrintTemplate> templates = CursorParser.getPrintTemplates(data);
                ServiceAgent user = UserManager.getInstance(mContext).getCurrentUser();
                if (user instanceof SyncUserAgent) {
                    String bookId = ((SyncUserAgent) user).getCurrentBookId();
                    int curVersion = AppPreferences.getPrinterTemplateVersion(bookId);
                    // Because the test uses >=, an equal version rewrites the templates and an
                    // older one is skipped. With 5 stored, a loaded 4 is ignored, while 5 or 6 is
                    // saved along with its version.
                    if (version >= curVersion) {
                        AppPreferences.setPrintTemplates(templates, bookId);
                        AppPreferences.setPrinterTemplateVersion(bookId, version);
                    }
                }
                break;
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void savePrinter(PrinterInfo printerInfo) {
        // The built-in printer is saved to preferences on the calling thread with no provider
        // insert, and the view is told at once through onActivateError.
        if (printerInfo.printerType == PrinterInfo.TYPE_INNER) {
            AppPreferences.setInnerPrinter(printerInfo);
            ((PrinterEditView) mView).onActivateError("保存成功");
            return;
        }
        // As with delete, a save requested while another is running is ignored.
        if (mAddOrUpdateTask == null || mAddOrUpdateTask.getStatus() != AsyncTask.Status.RUNNING) {
            mAddOrUpdateTask = new AddOrUpdatePrinterTask(mContext, printerInfo);
            mAddOrUpdateTask.execute();
        }
    }

    private class DeletePrinterTask extends AsyncTask<Void, Void, Integer> {
        /**
         * A weak reference lets the task outlive the screen without holding the context. If it has
         * been collected, the task deletes nothing and returns 0.
         */
        WeakReference<Context> mContextWeakReference;
        PrinterInfo printerInfo;

        public DeletePrinterTask(Context context, PrinterInfo printerInfo) {
            mContextWeakReference = new WeakReference<>(context);
            this.printerInfo = printerInfo;
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            Context context = mContextWeakReference.get();
            // Rows are matched on the printer's MAC and bindID, and the deleted row count is
            // passed to onDeleteResult.
            return context != null ? context.getContentResolver().delete(ProviderContract.printer.getPrinterUri(context.getPackageName()),
                    "printerMac = ? ,bindId = ?", new String[]{printerInfo.mac, printerInfo.bindID}) : 0;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            mDeleteTask = null;
            if (mView != null && mView instanceof DeviceListener) {
                ((DeviceListener) mView).onDeleteResult(integer);
            }
        }
    }

    private class AddOrUpdatePrinterTask extends AsyncTask<Void, Void, Uri> {
        WeakReference<Context> mContextWeakReference;
        private PrinterInfo mPrinterInfo;

        public AddOrUpdatePrinterTask(Context context, PrinterInfo printerInfo) {
            mContextWeakReference = new WeakReference<>(context);
            this.mPrinterInfo = printerInfo;
        }

        @Override
        protected Uri doInBackground(Void... voids) {
            Context context = mContextWeakReference.get();
            Uri uri = null;
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                uri = ProviderContract.printer.getPrinterUri(context.getPackageName());
                if (mPrinterInfo != null) {
                    // Only insert is called here. The resulting Uri is null if the context is
                    // gone, printerInfo is null or the insert returns null.
                    uri = resolver.insert(uri, ContentValuesConverter.printerInfoToValues(mPrinterInfo));
                }
            }
            return uri;
        }

        @Override
        protected void onPostExecute(Uri uri) {
            mAddOrUpdateTask = null;
            // A successfully saved type 3 printer that is not yet bound gets a Wi-Fi helper that
            // connects to it at once.
            if (uri != null && mPrinterInfo.printerType == PrinterInfo.TYPE_NETWORK) {
                // The bound check and the connection use the presenter's mContext rather than the
                // weak reference.
                boolean isBind = PrinterBindManager.getInstance().getBoundPrinter(mContext, mPrinterInfo.mac) != null;
                if (!isBind) {
                    PrinterConnection helper = PrinterConnection.createWifi(mContext, mPrinterInfo.mac,
                            mPrinterInfo.name,
                            mPrinterInfo.ip,
                            mPrinterInfo.port);
                    helper.connectPrinter();
                }
            }
            if (mView != null && mView instanceof PrinterEditView) {
                // An empty message signals success to the edit view.
                String message = uri == null ? "保存失败" : "";
                ((PrinterEditView) mView).onActivateError(message);
            }
        }

    }
}
