/*
 * Lists, looks up, updates and deletes contacts through the content provider. Loader 109 loads all
 * contacts, and loader 110 loads one contact by uuid. Both results are parsed into a list and sent
 * to the same showSearchedContacts call. Updates and deletes run in their own AsyncTasks, and a
 * second request is dropped while the first is RUNNING. The tasks report back through setSearching
 * and showKeyword. onDestroyView cancels a pending delete, destroys both loaders and detaches the
 * view.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;

import com.melvaren.app.callback.ContactSearchView;
import com.melvaren.app.presenter.IContactPresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * 描述:所有联系人Presenter实现
 */
public class ContactPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>,
        IContactPresenter {

    private static final String TAG = "ContactPresenter";

    private ContactSearchView mView;

    /**
     * Kept so the next request can check whether the previous task is still running.
     */
    private DeleteContactsTask mDeleteContactsTask;
    private UpdateContactTask mUpdateTask;

    public ContactPresenter(@NonNull ContactSearchView baseView) {
        super(baseView);
        mView = baseView;
    }

    private void destroyContactLoader() {
        mLoaderManager.destroyLoader(109);
    }

    private void destroyContactUUidLoader() {
        mLoaderManager.destroyLoader(110);
    }

    private void destroyLoader() {
        destroyContactLoader();
    destroyContactUUidLoader();
    }

    @Override
    public void deleteContact(final Contacts contact) {
        // A delete requested while another is running is ignored, not queued.
        if (mDeleteContactsTask != null && mDeleteContactsTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mDeleteContactsTask = new DeleteContactsTask(contact);

        mDeleteContactsTask.execute();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Stays null for unknown ids, and for id 110 when no arguments are given.
        CursorLoader cursorLoader = null;
        if (id == 109) {
            Uri uri = ProviderContract.ContactUris.getContactsUri(mContext.getPackageName());
            cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
        } else if(id == 110) {
            Uri uri =  ProviderContract.ContactUris.getContactUri(mContext.getPackageName());
            if(args!=null) {
                // The uuid becomes the last path segment of the single-contact URI.
                uri = Uri.withAppendedPath(uri,args.getString("uuid"));
                cursorLoader = new CursorLoader(mContext, uri, null, null, null, null);
            }
        }

        return cursorLoader;
    }

    @Override
    public void onDestroyView() {

        // Cancelling asks the task to stop, with interruption; once cancelled, AsyncTask skips
        // onPostExecute, so no message is shown. The update task is not cancelled, and its
        // onPostExecute checks mView.
        if(mDeleteContactsTask!=null){
            mDeleteContactsTask.cancel(true);
            mDeleteContactsTask = null;
        }
        destroyLoader();
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        int loaderId = loader.getId();

        if(loaderId == 109) {
            List<Contacts> contactsList = CursorParser.getContacts(data);
            if (mView != null) {
                mView.showSearchedContacts(contactsList);
            }
        }else if(loaderId == 110) {
            // A single-contact result is still delivered as a list, through the same view call as
            // the full list.
            List<Contacts> contactsList = CursorParser.getContacts(data);
            if (mView != null) {
                mView.showSearchedContacts(contactsList);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Override
    public void queryContact(String uuid) {
        // Destroyed first so the new uuid bundle is used; initLoader would otherwise reuse the
        // loader built for the previous uuid.
        destroyContactUUidLoader();
        Bundle bundle = new Bundle();
        bundle.putString("uuid",uuid);
        mLoaderManager.initLoader(110, bundle, this);
    }

    @Override
    public void queryContacts() {
        // Destroyed first so each call queries again instead of returning the cached cursor.
        destroyContactLoader();
        mLoaderManager.initLoader(109, null, this);
    }

    @Override
    public void updateContact(final Contacts contacts) {
        // An update requested while another is running is ignored.
        if (mUpdateTask != null && mUpdateTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }

        mUpdateTask = new UpdateContactTask(contacts);

        mUpdateTask.execute();
    }

    class UpdateContactTask extends AsyncTask<Void, Void, Integer> {

        private Contacts contacts;

        public UpdateContactTask(Contacts contacts) {
            this.contacts = contacts;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // -1 is kept only when mContext is null; otherwise the resolver's row count is
            // returned as is.
            int resultCode = -1;
            if (mContext != null) {

                ContentValues values = ContentValuesConverter.contactsToValues(contacts);

                // Sent to the all-contacts URI with no selection or arguments.
                Uri uri = ProviderContract.ContactUris.getContactsUri(mContext.getPackageName());
                resultCode = mContext.getContentResolver().update(uri, values, null, null);
            }
            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);
            if (mView != null) {
                // Any result other than -1, including zero rows, sets searching to true; only -1
                // sets it to false.
                if (resultCode != -1) {
                    mView.setSearching(true);
                } else {
                    mView.setSearching(false);
                }
            }
        }
    }


    private class DeleteContactsTask extends AsyncTask<Void, Void, Integer> {

        private Contacts contacts;

        public DeleteContactsTask(Contacts contacts) {
            this.contacts = contacts;
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The contact's uuid is appended as the last path segment, and the resolver's return
            // value is passed straight to onPostExecute.
            Uri uri = Uri.withAppendedPath(ProviderContract.ContactUris.getContactUri(mContext.getPackageName()), contacts.getUuid());
            return mContext.getContentResolver().delete(uri, null, null);
        }

        @Override
        protected void onPostExecute(Integer resultCode) {
            super.onPostExecute(resultCode);

            String errorMessage = "";
            // The return code is mapped to a message. -1003 and -1002 get specific texts, and 1 is
            // success with an empty message. Any other value, such as 0 or 2, reads as failure.
            switch (resultCode) {
                case -1003:
                    errorMessage = "该联系人被货单使用,不能删除";
                    break;
                case -1002:
                    errorMessage = "uuid参数未进行传递";
                    break;
                case 1:
                    Log.d(TAG, "onPostExecute: 删除成功");
                    break;
                default:
                    errorMessage = "删除失败";
                    break;
            }

            if (mView != null) {
                // The message goes to showKeyword on every outcome, so a successful delete sends
                // an empty string.
                mView.showKeyword(errorMessage);
            }
        }
    }

}
