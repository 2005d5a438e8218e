package com.melvaren.app.presenter.impl.takeout;

import android.net.Uri;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.melvaren.app.callback.takeout.DishesView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.takeout.IDishPresenter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modservice.parser.DishJsonBuilder;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.bean.takeout.DishesBean;
import com.melvaren.useragent.bean.takeout.SkuItem;
import com.melvaren.useragent.order.DishApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 外卖菜品: 查询平台上的价格, 上架、下架, 删除菜品
 */
public class DishPresenter extends BasePresenter implements IDishPresenter {

    private DishesView mView;

    public DishPresenter(@NonNull DishesView view) {
        super(view);
        mView = view;
    }

    /**
     * 当前登录用户, 不是同步用户时为 null
     */
    private SyncUserAgent getSyncUser() {
        ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
        return agent instanceof SyncUserAgent ? (SyncUserAgent) agent : null;
    }

    @Override
    public void queryDishPrice(final List<String> ids, final int platform) {
        new AsyncTask<Void, Void, List<DishesBean>>() {
            @Override
            protected List<DishesBean> doInBackground(Void... params) {
                SyncUserAgent user = getSyncUser();
                if (user == null) {
                    return null;
                }
                return new DishApi().getDishAbstracts(user.getUserInfo().getToken(), user.getCurrentBookId(), platform, ids);
            }

            @Override
            protected void onPostExecute(List<DishesBean> dishes) {
                if (mView != null) {
                    mView.showDishes(dishes);
                }
            }
        }.execute();
    }

    @Override
    public void takeOn(final int platform, final ArrayList<Cuisine> cuisines, final List<SkuItem> skuItems) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SyncUserAgent user = getSyncUser();
                if (user == null) {
                    return false;
                }
                String json = DishJsonBuilder.buildDishJson(mContext, platform, cuisines, new ArrayList<>(skuItems));
                return new DishApi().putOnDishes(user.getUserInfo().getToken(), user.getCurrentBookId(), platform, json);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mView != null) {
                    mView.onTakeOnResult(success);
                }
            }
        }.execute();
    }

    @Override
    public void takeOff(final ArrayList<Cuisine> cuisines, final int platform) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SyncUserAgent user = getSyncUser();
                if (user == null) {
                    return false;
                }
                List<String> bindIds = new ArrayList<>();
                for (Cuisine cuisine : cuisines) {
                    String bindId = cuisine.takeout.bindIDs[platform];
                    if (!TextUtils.isEmpty(bindId)) {
                        bindIds.add(bindId);
                    }
                }
                return new DishApi().putOffDishes(user.getUserInfo().getToken(), user.getCurrentBookId(), platform, bindIds);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                if (mView != null) {
                    mView.onTakeOffResult(success);
                }
            }
        }.execute();
    }

    /**
     * 先从已上架的外卖平台删除, 再删除本地菜品
     */
    @Override
    public void deleteCuisine(final Cuisine cuisine) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                SparseArray<List<String>> dishes = new SparseArray<>();
                for (int platform = 0; platform < cuisine.takeout.bindIDs.length; platform++) {
                    String bindId = cuisine.takeout.bindIDs[platform];
                    if (!TextUtils.isEmpty(bindId)) {
                        List<String> ids = new ArrayList<>();
                        ids.add(bindId);
                        dishes.put(platform, ids);
                    }
                }
                if (dishes.size() > 0) {
                    SyncUserAgent user = getSyncUser();
                    if (user == null || !new DishApi().deleteDishes(user.getUserInfo().getToken(), user.getCurrentBookId(), dishes)) {
                        return false;
                    }
                }
                Uri uri = Uri.withAppendedPath(ProviderContract.ProductUriProvider.getCuisineUri(mContext.getPackageName()),
                        cuisine.getUuid());
                return mContext.getContentResolver().delete(uri, null, null) > 0;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (mView != null) {
                    mView.onCuisineDeleted(result);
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
