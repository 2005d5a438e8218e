package com.melvaren.app.callback;

/**
 * 选择商品界面
 */
public interface ChooseProductView extends ManifestOpView {
}
