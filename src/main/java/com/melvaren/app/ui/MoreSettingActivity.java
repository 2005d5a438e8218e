/*
 * A settings screen that only supplies a null page id.
 */
package com.melvaren.app.ui;

import com.melvaren.app.base.BaseActivity;

/**
 * 描述更多设置的页面
 */

public class MoreSettingActivity extends BaseActivity {

    @Override
    protected String getPageId() {
        return null;
    }

}
