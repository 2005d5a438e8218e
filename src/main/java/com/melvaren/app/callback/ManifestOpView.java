package com.melvaren.app.callback;

/**
 * 单据操作界面 (由 ManifestOpPresenter 管理)
 */
public interface ManifestOpView extends PlaceholderView {
}
