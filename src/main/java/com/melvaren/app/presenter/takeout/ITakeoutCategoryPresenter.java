package com.melvaren.app.presenter.takeout;

import com.melvaren.app.presenter.IPresenter;
import java.util.List;

/**
 * 外卖菜品分类
 */
public interface ITakeoutCategoryPresenter extends IPresenter {

    void insertCategory(String name, String index);

    void updateCategory(String oldName, String newName, String index);

    void deleteCategory(List<String> categoryNames);
}
