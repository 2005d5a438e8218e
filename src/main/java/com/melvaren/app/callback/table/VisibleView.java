package com.melvaren.app.callback.table;

import com.melvaren.app.callback.BaseView;

/**
 * setVisibleState takes a boxed Boolean that may be null; setSelected cannot.
 */
public interface VisibleView extends BaseView {

    /**
     * 设置可见性
     *
     * @param visible 是否可见
     */
    void setVisibleState(Boolean visible);

    /**
     * 设置可见性 和 全选
     *
     * @param visible 是否可见
     */
    void setSelected(boolean selected);

}
