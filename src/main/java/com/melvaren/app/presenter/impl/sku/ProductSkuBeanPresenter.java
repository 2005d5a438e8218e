package com.melvaren.app.presenter.impl.sku;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.sku.SkuView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.sku.IProductSkuBeanPresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.List;

/**
 * 全部规格类型及其规格值 (用于按规格筛选)
 */
public class ProductSkuBeanPresenter extends BasePresenter implements IProductSkuBeanPresenter {

    private SkuView mView;

    public ProductSkuBeanPresenter(@NonNull SkuView view) {
        super(view);
        mView = view;
    }

    @Override
    public void querySkuTypeAndSkuValue() {
        final ContentResolver resolver = mContext.getContentResolver();
        final String packageName = mContext.getPackageName();
        new AsyncTask<Void, Void, SkuBean>() {
            @Override
            protected SkuBean doInBackground(Void... params) {
                SkuBean skuBean = new SkuBean();
                List<SKUType> types;
                Cursor cursor = resolver.query(ProviderContract.SkuTypes.getContentUri(packageName), null, null, null, null);
                try {
                    types = CursorParser.getSkuTypes(cursor);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                String prefix = ProviderContract.SKUValues.getUriPrefix(packageName).toString();
                for (SKUType type : types) {
                    cursor = resolver.query(Uri.parse(prefix + type.getSkuTypeUUID()), null, null, null, null);
                    try {
                        skuBean.put(type.getSkuTypeUUID(), CursorParser.getSkuValues(cursor));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                return skuBean;
            }

            @Override
            protected void onPostExecute(SkuBean skuBean) {
                if (mView != null) {
                    mView.showSku(skuBean);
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
