package com.melvaren.app.ui.main;

import com.melvaren.app.base.BaseFragment;

public class InventoryFragment extends BaseFragment {

    public static InventoryFragment newInstance(boolean showBackBtn) {
        return new InventoryFragment();
    }

    @Override
    public String getPageId() {
        // This page id is the class name, unlike the other fragments' display titles.
        return "InventoryFragment";
    }
}
