package com.melvaren.app.presenter.guidepage;

import com.melvaren.app.presenter.IPresenter;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import java.util.List;

/**
 * 进入店铺的引导
 */
public interface IGuidePresenter extends IPresenter {

    void enterStore(List<AccountBooksInfo> books);
}
