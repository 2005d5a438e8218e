package com.melvaren.app.widget.popup;

import android.view.View;

/**
 * 页面隐藏时要在根布局上显示的内容（弹窗等）。
 */
public interface OnPageHiddenListener {

    void onPageHidden(View rootView);
}
