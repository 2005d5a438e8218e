package com.melvaren.app.ui.store;

import android.content.Context;
import android.content.Intent;

import com.melvaren.app.ui.contacts.PhoneContactListActivity;
import com.melvaren.app.ui.qrcode.QrCodeActivity;

/**
 * 邀请成员: 展示店铺二维码供成员扫码加入, 或从手机通讯录短信邀请
 */
public class PhoneQrCodeActivity extends QrCodeActivity {

    /**
     * @param entranceType 1 邀请成员, 2 店铺二维码
     */
    public static void start(Context context, String storeName, int entranceType) {
        Intent intent = new Intent(context, PhoneQrCodeActivity.class);
        intent.putExtra("key_value_store_name", storeName);
        intent.putExtra("key_value_entrance_type", entranceType);
        context.startActivity(intent);
    }

    @Override
    protected void onInviteClicked() {
        PhoneContactListActivity.start(mContext);
    }
}
