package com.melvaren.app.presenter.impl.sku;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melvaren.app.callback.sku.SkuValueListView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.sku.ISkuEditPresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.utils.BusinessUtils;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑一个规格类型及其规格值
 */
public class SkuEditPresenter extends BasePresenter implements ISkuEditPresenter {

    private SkuValueListView mView;

    private SKUType mSkuType = new SKUType();

    private List<SKUValue> mSkuValues = new ArrayList<>();

    public SkuEditPresenter(@NonNull SkuValueListView view) {
        super(view);
        mView = view;
    }

    private String getValuesUri(String typeUUID) {
        return ProviderContract.SKUValues.getUriPrefix(mContext.getPackageName()) + typeUUID;
    }

    @Override
    public void loadSkuValue(SKUType skuType) {
        mSkuType = skuType;
        mSkuValues = new ArrayList<>();
        if (TextUtils.isEmpty(skuType.getSkuTypeUUID())) {
            mView.showSkuValueList(mSkuValues);
            return;
        }
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri uri = Uri.parse(getValuesUri(skuType.getSkuTypeUUID()));
        new AsyncTask<Void, Void, List<SKUValue>>() {
            @Override
            protected List<SKUValue> doInBackground(Void... params) {
                Cursor cursor = resolver.query(uri, null, null, null, null);
                try {
                    return CursorParser.getSkuValues(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            @Override
            protected void onPostExecute(List<SKUValue> values) {
                mSkuValues = values;
                if (mView != null) {
                    mView.showSkuValueList(mSkuValues);
                }
            }
        }.execute();
    }

    @Override
    public void addSkuValue(String value) {
        mSkuValues.add(new SKUValue(mSkuType.getSkuTypeUUID(), value));
        mView.showSkuValueList(mSkuValues);
    }

    /**
     * 只能去掉还没保存的规格值
     */
    @Override
    public void removeSkuValue(SKUValue value) {
        if (!TextUtils.isEmpty(value.getSkuValueUUID())) {
            mView.showSkuName("已保存的规格属性不能删除");
            return;
        }
        mSkuValues.remove(value);
        mView.showSkuValueList(mSkuValues);
    }

    /**
     * 保存新的规格类型和新加的规格值, 成功后关闭界面
     */
    @Override
    public void save() {
        if (TextUtils.isEmpty(mSkuType.getSkuTypeName())) {
            mView.showSkuCode("请输入规格名称");
            return;
        }
        final List<SKUValue> newValues = new ArrayList<>();
        for (SKUValue value : mSkuValues) {
            if (TextUtils.isEmpty(value.getSkuValueUUID()) && !TextUtils.isEmpty(value.getSkuValue())) {
                newValues.add(value);
            }
        }
        final ContentResolver resolver = mContext.getContentResolver();
        final Uri typesUri = ProviderContract.SkuTypes.getContentUri(mContext.getPackageName());
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                if (TextUtils.isEmpty(mSkuType.getSkuTypeUUID())) {
                    String typeUUID = BusinessUtils.generateUUID();
                    ContentValues typeValues = new ContentValues();
                    typeValues.put("skuTypeUUID", typeUUID);
                    typeValues.put("skuTypeName", mSkuType.getSkuTypeName());
                    if (resolver.insert(typesUri, typeValues) == null) {
                        return false;
                    }
                    mSkuType.setSkuTypeUUID(typeUUID);
                }
                Uri valuesUri = Uri.parse(getValuesUri(mSkuType.getSkuTypeUUID()));
                for (SKUValue value : newValues) {
                    ContentValues values = new ContentValues();
                    String valueUUID = BusinessUtils.generateUUID();
                    values.put("valueUUID", valueUUID);
                    values.put("value", value.getSkuValue());
                    values.put("typeUUID", mSkuType.getSkuTypeUUID());
                    values.put("type", mSkuType.getSkuTypeName());
                    if (resolver.insert(valuesUri, values) == null) {
                        return false;
                    }
                    value.setSkuValueUUID(valueUUID);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mView == null) {
                    return;
                }
                if (success) {
                    mView.finish();
                } else {
                    mView.showSkuCode("保存失败");
                }
            }
        }.execute();
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
