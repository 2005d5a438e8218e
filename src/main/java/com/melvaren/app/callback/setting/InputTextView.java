/*
 * View callback through which a presenter hands one text string to display.
 */
package com.melvaren.app.callback.setting;

import com.melvaren.app.callback.BaseView;

public interface InputTextView extends BaseView {

    /**
     * 展示文本
     *
     * @param text 文本
     */
    void showText(String text);
}
