package com.melvaren.app.callback;

/**
 * 占位view接口
 */

public interface PlaceholderView extends BaseView {
}
