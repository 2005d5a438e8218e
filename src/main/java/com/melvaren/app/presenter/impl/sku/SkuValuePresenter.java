package com.melvaren.app.presenter.impl.sku;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.sku.SkuMapView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.sku.ISkuValuePresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 规格值: 按规格类型读取规格值, 计算规格值的组合
 */
public class SkuValuePresenter extends BasePresenter implements ISkuValuePresenter {

    private SkuMapView mView;

    public SkuValuePresenter(@NonNull SkuMapView view) {
        super(view);
        mView = view;
    }

    @Override
    public void loadSkuValue(SKUType... skuTypes) {
        new LoadSkuValueTask().execute(skuTypes == null ? new SKUType[0] : skuTypes);
    }

    /**
     * 规格值的笛卡尔积: 每个组合从每一组中各取一个值。任一组为空时没有组合。
     */
    @Override
    public List<List<SKUValue>> calculateSkuValueComposition(List<List<SKUValue>> allSkuValues) {
        List<List<SKUValue>> result = new ArrayList<>();
        if (allSkuValues == null || allSkuValues.isEmpty()) {
            return result;
        }
        result.add(new ArrayList<SKUValue>());
        for (List<SKUValue> group : allSkuValues) {
            List<List<SKUValue>> next = new ArrayList<>();
            if (group != null) {
                for (List<SKUValue> combo : result) {
                    for (SKUValue value : group) {
                        List<SKUValue> newCombo = new ArrayList<>(combo);
                        newCombo.add(value);
                        next.add(newCombo);
                    }
                }
            }
            result = next;
        }
        return result;
    }

    /**
     * 逐个规格类型读取规格值, 按类型 UUID 分组
     */
    private class LoadSkuValueTask extends AsyncTask<SKUType, Void, HashMap<String, List<SKUValue>>> {

        private final ContentResolver mResolver = mContext.getContentResolver();
        private final String mPrefix = ProviderContract.SKUValues.getUriPrefix(mContext.getPackageName()).toString();

        @Override
        protected HashMap<String, List<SKUValue>> doInBackground(SKUType... skuTypes) {
            HashMap<String, List<SKUValue>> skuMap = new HashMap<>();
            for (SKUType type : skuTypes) {
                Cursor cursor = mResolver.query(Uri.parse(mPrefix + type.getSkuTypeUUID()), null, null, null, null);
                try {
                    skuMap.put(type.getSkuTypeUUID(), CursorParser.getSkuValues(cursor));
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return skuMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, List<SKUValue>> skuMap) {
            if (mView != null) {
                mView.showSkuMap(skuMap);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
