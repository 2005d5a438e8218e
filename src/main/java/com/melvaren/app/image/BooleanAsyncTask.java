/*
 * Runs a BooleanCallback's evaluate on the AsyncTask background thread and passes its result to
 * onResult on the main thread once the task finishes uncancelled.
 */
package com.melvaren.app.image;

import android.os.AsyncTask;

public class BooleanAsyncTask extends AsyncTask<Void, Void, Boolean> {

    BooleanCallback callback;

    public BooleanAsyncTask(BooleanCallback callback) {
        this.callback = callback;
    }


    @Override
    protected Boolean doInBackground(Void... params) {

        return callback.evaluate();
    }


    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        callback.onResult(result);

    }
}
