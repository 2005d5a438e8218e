package com.melvaren.lib.modservice.provider.contract;

import android.net.Uri;

import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 往来单位 URI，路径同 ProviderContract.ContactUris
 */
public final class ContactUris {

    public static Uri buildContactsUri(String packageName) {
        return ProviderContract.ContactUris.getContentUri(packageName);
    }
}
