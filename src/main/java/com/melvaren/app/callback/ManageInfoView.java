/*
 * Single callback for displaying a ManageInfo model.
 */
package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.ManageInfo;

public interface ManageInfoView extends BaseView {
    void showManageInfo(ManageInfo manageInfo);
}
