package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.Unit;

import java.util.List;

/**
 * 单位信息view
 */
public interface UnitView extends BaseView {

    /**
     * 展示单位信息
     *
     * @param units 单位信息列表
     */
    void showUnits(List<Unit> units);
}
