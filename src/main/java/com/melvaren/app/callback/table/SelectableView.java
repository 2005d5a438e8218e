package com.melvaren.app.callback.table;

import com.melvaren.app.callback.BaseView;

/**
 * setSelectedState takes a boxed Boolean that may be null; setSelected cannot.
 */
public interface SelectableView extends BaseView {

    /**
     * 设置选中状态和全选状态
     *
     * @param selected 是否
     */
    void setSelectedState(Boolean selected);

    /**
     * 设置选中状态
     *
     * @param selected 是否
     */
    void setSelected(boolean selected);
}
