/*
 * Bare activity for creating a count; it supplies only a null page id.
 */
package com.melvaren.app.ui.counting;

import com.melvaren.app.base.BaseActivity;

/**
 * 盘点开单界面.
 */
public class CreateCountActivity extends BaseActivity
{

    @Override
    protected String getPageId() {
        return null;
    }
}
