package com.melvaren.useragent.config;

import android.content.Context;

import com.melvaren.useragent.util.StoragePaths;

/**
 * 账户数据的存放位置 (见 StoragePaths)
 */
public class AccountConfig extends StoragePaths {

    public AccountConfig(Context context) {
        super(context);
    }
}
