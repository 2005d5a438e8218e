package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;

/**
 * Description: 基础类
 */

public interface TakeoutBaseView extends BaseView {
}
