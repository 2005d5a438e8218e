package com.melvaren.app.callback.product;

import com.melvaren.lib.modcore.model.Bom;
import java.util.List;
import com.melvaren.app.callback.BaseView;

public interface ProductBomView extends BaseView {
    void showBoms(List<Bom> result);
    void showSaveResult(String saveResult);
}
