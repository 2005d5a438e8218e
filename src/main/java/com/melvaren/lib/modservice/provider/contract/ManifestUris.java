package com.melvaren.lib.modservice.provider.contract;

import android.net.Uri;

import com.melvaren.lib.modservice.provider.ProviderContract;

/**
 * 货单 URI（挂单/下单列表、详情、删除），路径同 ProviderContract.ManifestUris
 */
public final class ManifestUris {

    /** 单个挂单/下单，删除用 manifests/stash/{id} */
    public static Uri buildManifestUri(String packageName, String manifestId) {
        return Uri.withAppendedPath(ProviderContract.ManifestUris.getContentUri(packageName), "stash/" + manifestId);
    }

    /** 下单(预开单)列表，条件放在 manifestCondition */
    public static Uri buildManifestsUri(String packageName) {
        return ProviderContract.ManifestUris.getAwaitPayManifestUri(packageName);
    }

    /** 货单详情，后接货单号 */
    public static Uri buildManifestDetailUri(String packageName) {
        return ProviderContract.ManifestUris.getDetailUri(packageName);
    }
}
