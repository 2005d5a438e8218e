package com.melvaren.app.presenter.impl.smallshop;

import android.os.AsyncTask;
import android.support.annotation.NonNull;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melvaren.app.callback.shop.ShopBaseView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.smallshop.ISmallShopDataPresenter;
import com.melvaren.lib.modcore.model.SKUType;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.api.SmallShopCatalogRequest;
import com.melvaren.useragent.result.SmallShopResult;

import java.util.ArrayList;

/**
 * 把规格同步到小麦铺; 成功后由界面保存到本地
 */
public class SmallShopDataPresenter extends BasePresenter implements ISmallShopDataPresenter {

    private ShopBaseView mView;

    public SmallShopDataPresenter(@NonNull ShopBaseView view) {
        super(view);
        mView = view;
    }

    @Override
    public void addSku(SKUType skuType, ArrayList<SKUValue> values) {
        new SpecTask(true).execute(toSpecJson(skuType, values));
    }

    @Override
    public void updateSku(SKUType skuType, ArrayList<SKUValue> values) {
        new SpecTask(false).execute(toSpecJson(skuType, values));
    }

    private static String toSpecJson(SKUType skuType, ArrayList<SKUValue> values) {
        JSONObject spec = new JSONObject();
        spec.put("uuid", skuType.getSkuTypeUUID());
        spec.put("name", skuType.getSkuTypeName());
        JSONArray array = new JSONArray();
        for (SKUValue value : values) {
            JSONObject item = new JSONObject();
            item.put("uuid", value.getSkuValueUUID());
            item.put("value", value.getSkuValue());
            array.add(item);
        }
        spec.put("values", array);
        return spec.toJSONString();
    }

    private class SpecTask extends AsyncTask<String, Void, SmallShopResult> {

        private final boolean mAdd;

        SpecTask(boolean add) {
            mAdd = add;
        }

        @Override
        protected SmallShopResult doInBackground(String... specs) {
            ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
            if (!(agent instanceof SyncUserAgent)) {
                return null;
            }
            SyncUserAgent user = (SyncUserAgent) agent;
            String token = user.getUserInfo().getToken();
            SmallShopCatalogRequest request = new SmallShopCatalogRequest();
            return mAdd ? request.addSpec(user.getCurrentBookId(), token, specs[0])
                    : request.modifySpec(user.getCurrentBookId(), token, specs[0]);
        }

        @Override
        protected void onPostExecute(SmallShopResult result) {
            if (mView == null) {
                return;
            }
            if (result != null && result.success) {
                mView.showLoading();
            } else {
                mView.showErrorMessage(result == null || result.message == null ? "同步规格失败" : result.message);
            }
        }
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
