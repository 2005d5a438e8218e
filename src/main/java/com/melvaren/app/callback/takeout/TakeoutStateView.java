package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;

public interface TakeoutStateView extends BaseView {


    void setSelected(boolean success);

    void setTakeoutEnabled(boolean enable);

    /**
     * The parameter is named isGone although the method sets visibility.
     */
    void setTakeoutVisible(boolean isGone);

}
