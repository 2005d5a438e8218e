package com.melvaren.useragent.storage;

import android.content.Context;

import com.melvaren.useragent.config.AccountConfig;

/**
 * 账户数据的存放位置 (见 util.StoragePaths)
 */
public class StoragePaths extends AccountConfig {

    public StoragePaths(Context context) {
        super(context);
    }
}
