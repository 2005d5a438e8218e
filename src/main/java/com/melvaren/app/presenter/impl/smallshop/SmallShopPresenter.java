package com.melvaren.app.presenter.impl.smallshop;

import android.content.Intent;
import android.support.annotation.NonNull;

import com.melvaren.app.callback.shop.AddressListView;
import com.melvaren.app.callback.shop.ShopBaseView;
import com.melvaren.app.callback.shop.TextPairView;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.smallshop.ISmallShopPresenter;
import com.melvaren.lib.modcore.model.DiningTable;
import com.melvaren.lib.modservice.service.SmallShopService;
import com.melvaren.useragent.bean.OpenSmallShopParamBean;
import com.melvaren.useragent.result.SmallShopResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 小麦铺: 开通、店铺二维码、同步店铺信息、打印餐桌二维码
 */
public class SmallShopPresenter extends BasePresenter implements ISmallShopPresenter {

    private ShopBaseView mView;

    public SmallShopPresenter(@NonNull ShopBaseView view) {
        super(view);
        mView = view;
    }

    @Override
    public void syncData() {
        SmallShopService.startPushBookInfo(mContext);
    }

    @Override
    public void getSmallShopInfo() {
        SmallShopService.startGetQrCode(mContext);
    }

    /**
     * @param areaType 1000 省, 2000 市, 3000 区, 4000 街道
     * @param parentId 上一级的ID, 省一级为空
     */
    @Override
    public void getAreaInfo(int areaType, String parentId) {
        SmallShopService.startGetAreaInfo(mContext, parentId, areaType);
    }

    @Override
    public void openSmallShop(OpenSmallShopParamBean param) {
        SmallShopService.startOpenSmallShop(mContext, param);
    }

    /**
     * 每张餐桌打印一行: 餐桌名和扫码点餐的地址
     *
     * @return 没有打印机时返回 false
     */
    @Override
    public boolean printTableQrCode(String qrUrl, List<DiningTable> tables) {
        StringBuilder text = new StringBuilder();
        for (DiningTable table : tables) {
            String tableName = URLEncoder.encode(table.regionName + table.tableName);
            text.append(table.regionName).append(table.tableName).append('\n')
                    .append(String.format(Locale.CHINESE, "%s&tid=%d&tn=%s", qrUrl, table.tableID, tableName))
                    .append("\n\n");
        }
        return PrintManager.getInstance().broadcastText(text.toString());
    }

    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.pushBookInfo", "action.getQrCode", "action.getAreaInfo", "action.openSmallShop"};
    }

    @Override
    public void onLocalReceive(Intent data) {
        if (mView == null) {
            return;
        }
        String action = data.getAction();
        if ("action.getAreaInfo".equals(action)) {
            if (mView instanceof AddressListView) {
                ArrayList list = data.getParcelableArrayListExtra("result");
                ((AddressListView) mView).showAddresses(data.getIntExtra("extra.areaType", 0),
                        list == null ? new ArrayList() : list);
            }
            return;
        }
        SmallShopResult result = getResult(data);
        if (result == null) {
            mView.showErrorMessage("请先登录");
        } else if ("action.getQrCode".equals(action)) {
            if (mView instanceof TextPairView) {
                if (result.success) {
                    ((TextPairView) mView).showTextPair(result.qrCode, result.name);
                } else {
                    ((TextPairView) mView).showTextValue(result.message);
                }
            } else if (!result.success) {
                mView.showErrorMessage(result.message);
            }
        } else if (result.success) {
            mView.showLoading();
        } else {
            mView.showErrorMessage(result.message);
        }
    }

    /**
     * 服务放在 "result" 中的结果, 未登录时没有
     */
    static SmallShopResult getResult(Intent data) {
        Object extra = data.getExtras() == null ? null : data.getExtras().get("result");
        return extra instanceof SmallShopResult ? (SmallShopResult) extra : null;
    }

    @Override
    public void onDestroyView() {
        mView = null;
        super.onDestroyView();
    }
}
