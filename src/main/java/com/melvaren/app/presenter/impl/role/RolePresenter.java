package com.melvaren.app.presenter.impl.role;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.callback.role.RoleView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.role.IRolePresenter;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 描述: 权限P实现类
 */
public class RolePresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IRolePresenter {

    private RoleView mView;

    private UpdateRolePermissionTask mUpdateRolePermissionTask;

    /**
     * 唯一构造函数
     *
     * @param view 权限V接口
     */
    public RolePresenter(@NonNull RoleView view) {
        super(view);
        mView = view;
    }


    private void destroyLoader() {
        // The fixed id 2009 is shared by onCreateLoader, onLoadFinished and queryAllRoles.
        mLoaderManager.destroyLoader(2009);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;

        if (2009 == id) {
            Uri uri = ProviderContract.Roles.getContentUri(mActivity.getPackageName());
            loader = new CursorLoader(mContext, uri, null, null, null, null);
        }

        return loader;
    }

    @Override
    public void onDestroyView() {
        // The task is cancelled and the view cleared, so a pending update cannot reach a destroyed
        // view.
        destroyLoader();
        if (mUpdateRolePermissionTask != null) {
            mUpdateRolePermissionTask.cancel(true);
            mUpdateRolePermissionTask = null;
        }
        mView = null;
        super.onDestroyView();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Results are taken only from loader 2009; any other id is ignored.
        if (2009 == loader.getId()) {
            Role[] roles = CursorParser.getRoles(data);
            if (mView != null) {
                mView.showRoles(roles);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void queryAllRoles() {
        // Destroying first forces a new query, not a redelivery of the cached cursor.
        destroyLoader();
        mLoaderManager.initLoader(2009, null, this);
    }

    @Override
    public void updateRolePermission(Role r) {
        // Updates requested while one is still running are dropped rather than queued.
        if (mUpdateRolePermissionTask == null || mUpdateRolePermissionTask.getStatus() != AsyncTask.Status.RUNNING) {
            mUpdateRolePermissionTask = new UpdateRolePermissionTask(r);
            mUpdateRolePermissionTask.execute();
        }
    }

    private class UpdateRolePermissionTask extends AsyncTask<Void, Void, Boolean> {

        private Role role;


        UpdateRolePermissionTask(Role role) {
            this.role = role;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean result = false;

            if (mContext == null) {
                return false;
            }

            Uri uri = ProviderContract.Roles.getContentUri(mContext.getPackageName());
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues values = new ContentValues();
            values.put("roleUUID", role.roleUUID);
            values.put("roleName", role.roleName);
            // The whole Role is stored as JSON in the "role" column, next to its uuid and name.
            values.put("role", JSONObject.toJSONString(role));

            // Counts as success only when exactly one row is updated; zero or several rows give
            // false.
            if (resolver.update(uri, values, null, null) == 1) {
                result = true;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (mView != null) {
                mView.setRoleFlag(result);
            }
        }
    }
}
