package com.melvaren.app.callback.shop;

/**
 * Description: 显示文本界面
 */

public interface TextPairView extends ShopBaseView {

    /**
     * 显示单个文本
     *
     * @param text 文本
     */
    void showTextValue(String text);

    /**
     * 显示文本键值对
     *
     * @param key 键
     * @param value 值
     */
    void showTextPair(String key, String value);
}
