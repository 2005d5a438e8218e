/*
 * Checks and fills a Contacts record, then writes it to the app's content provider on an
 * AsyncTask, uploading a local avatar image first when one is given. Deletion also runs on an
 * AsyncTask and removes the row addressed by the record's uuid. saveContacts throws on a missing
 * name or relationship before any task starts, and replaces null optional strings with empty ones.
 * Both tasks report to the CounterView on the UI thread, and onDestroyView cancels whichever task
 * is still running.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.CounterView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IContactsEditorPresenter;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modservice.parser.ContentValuesConverter;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ImageManager;
import com.melvaren.useragent.callback.UploadCallback;

import java.io.File;

public class ContactsEditorPresenter extends BasePresenter implements IContactsEditorPresenter {

    private CounterView mContactsEditorView;

    private DeleteContactsTask mDeleteContactsTask;
    private SaveContactsTask mSaveContactsTask;

    public ContactsEditorPresenter(@NonNull CounterView view) {
        super(view);
        mContactsEditorView = view;
    }

    @Override
    public void deleteContacts(Contacts contacts) {

        // cancel(false) does not interrupt the worker. doInBackground checks isCancelled and
        // returns -1, and AsyncTask then calls onCancelled instead of onPostExecute, so the old
        // task never reaches the view.
        if (mDeleteContactsTask != null && mDeleteContactsTask.getStatus() == AsyncTask.Status.RUNNING){
            mDeleteContactsTask.cancel(false);
        }

        // A new task is made on each call because an AsyncTask instance can be executed only once.
        mDeleteContactsTask = new DeleteContactsTask(contacts);
        mDeleteContactsTask.execute();
    }

    @Override
    public void onDestroyView() {

        if (mSaveContactsTask != null && mSaveContactsTask.getStatus() == AsyncTask.Status.RUNNING){
            mSaveContactsTask.cancel(false);
        }

        if (mDeleteContactsTask != null && mDeleteContactsTask.getStatus() == AsyncTask.Status.RUNNING){
            mDeleteContactsTask.cancel(false);
        }

        super.onDestroyView();
    }

    @Override
    public void saveContacts(Contacts contacts, File file) {

        // 名称不能为空
        // 电话号码允许为空


        if (TextUtils.isEmpty(contacts.getName())) {
            // TextUtils.isEmpty is true for both null and "", so a missing or blank name aborts
            // the save with an exception the caller must handle, before the record has been
            // changed.
            throw new NullPointerException("名称不能为空");
        }
        if (TextUtils.isEmpty(contacts.getPhone())) {
            // A blank phone is allowed and set to "".
            contacts.setPhone("");
        }

        String[] relationships = contacts.getRelationships();
        if (relationships == null || relationships.length == 0) {
            // A null or zero-length relationships array is rejected the same way as a blank name.
            throw new NullPointerException("关系不能为空");
        }

        if (contacts.getUuid() == null) {
            // An empty uuid later makes SaveContactsTask insert rather than update.
            contacts.setUuid("");
        }
        if (contacts.getAvatar() == null) {
            contacts.setAvatar("");
        }

        if (contacts.getCompany() == null) {
            contacts.setCompany("");
        }

        if (contacts.getCompanyAddress() == null) {
            contacts.setCompanyAddress("");
        }

        if (contacts.getMemo() == null) {
            contacts.setMemo("");
        }

        // The record is changed in place by the checks above and again by the upload callback, so
        // the caller's object ends up holding the saved values.
        mSaveContactsTask = new SaveContactsTask(contacts, file);
        mSaveContactsTask.execute();
    }

    //region inner task

    class DeleteContactsTask extends AsyncTask<Void, Void, Integer> {

        private Contacts contacts;

        public DeleteContactsTask(Contacts contacts) {
            this.contacts = contacts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {

            if (isCancelled()) {
                return -1;
            }

            Uri url = ProviderContract.ContactUris.getDeleteUri(mContext.getPackageName());
            // The uuid is appended as the last path segment of the delete URI.
            url = Uri.withAppendedPath(url, contacts.getUuid());

            if (isCancelled()) {
                return -1;
            }

            ContentResolver contentResolver = mContext.getContentResolver();
            // Returns the provider's count of deleted rows, which onPostExecute passes to
            // showCount.
            return contentResolver.delete(url, null, null);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            if (mContactsEditorView != null) {
                mContactsEditorView.hideContent();
                mContactsEditorView.showCount(integer);
            }
        }
    }

    /**
     * 保存联系人
     */
    private class SaveContactsTask extends AsyncTask<Void, Void, Boolean> {

        private Contacts contacts;
        private File contactsImg;
        /**
         * Starts true so that, when there is no image to upload, the wait loop in doInBackground
         * is skipped.
         */
        private boolean isUploadDone = true;

        public SaveContactsTask(Contacts contacts, File contactsImg) {
            this.contacts = contacts;
            this.contactsImg = contactsImg;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (contactsImg != null) {
                // Runs on the UI thread before the worker starts, and the view state depends only
                // on whether an image file was given.
                mContactsEditorView.showLoading();
            } else {
                mContactsEditorView.showEmptyState();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = true;

            // 如果还有本地图片没有上传
            if (contactsImg != null) {
                // 上传未完成
                isUploadDone = false;
                // The current avatar value is used as the upload's file name, and the callback
                // then overwrites it with the returned path.
                String fileName = contacts.getAvatar();
                ImageManager imageManager = ImageManager.create(mContext);
                if (imageManager != null) {
                    imageManager.uploadImage(fileName, contactsImg, new UploadCallback() {
                        @Override
                        public boolean onUploadFinished(boolean isSuccess, String filePath) {
                            // The avatar is replaced even when the upload failed, with whatever
                            // path the callback reports.
                            contacts.setAvatar(filePath);
                            isUploadDone = true;
                            // 如果上传成功设置图片内容为空  下次不会重复上传
                            if (isSuccess) {
                                // The file is cleared only on success, so after a failure this
                                // task object still holds it.
                                contactsImg = null;
                            }
                            return isSuccess;
                        }
                    });
                } else {
                    // Without an ImageManager the upload is skipped and the avatar keeps its
                    // previous value.
                    isUploadDone = true;
                }
            }

            // The worker thread blocks here, checking once a second, and goes on only after the
            // upload callback has set the flag, so each wait adds up to a second of delay.
            while (!isUploadDone) {
                // 等待上传图片
                SystemClock.sleep(1000);
            }

            ContentValues values = ContentValuesConverter.contactsToValues(contacts);
            ContentResolver contentResolver = mContext.getContentResolver();
            // An empty uuid means a new record. Insert fails when the provider returns no URI, and
            // update counts as success only when it reports exactly one changed row, so 0 or 2
            // rows both give false.
            if (TextUtils.isEmpty(contacts.getUuid())) {
                Uri url = ProviderContract.ContactUris.getContentUri(mContext.getPackageName());
                if (contentResolver.insert(url, values) == null) {
                    result = false;
                }
            } else {
                Uri url = ProviderContract.ContactUris.getContentUri(mContext.getPackageName());
                if (contentResolver.update(url, values, null, null) != 1) {
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);


            // The flag from doInBackground decides which of the two view states follows
            // hideContent.
            if (mContactsEditorView != null) {
                mContactsEditorView.hideContent();

                if (isSuccess) {
                    mContactsEditorView.showError();
                } else {
                    mContactsEditorView.showContent();
                }
            }
        }
    }

    //endregion
}
