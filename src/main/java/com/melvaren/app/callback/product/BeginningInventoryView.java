package com.melvaren.app.callback.product;

import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface BeginningInventoryView extends BaseView {
    void showBeginningInventory(List<BeginningInventoryInfo> infos);
}
