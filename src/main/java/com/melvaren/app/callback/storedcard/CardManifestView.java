package com.melvaren.app.callback.storedcard;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.CardManifest;

import java.util.List;

/**
 * Description: 购物卡操作流水列表
 */

public interface CardManifestView extends BaseView {

    /**
     * 展示购物卡操作流水列表
     *
     * @param list 购物卡操作流水列表
     */
    void showCardManifests(List<CardManifest> list);

}
