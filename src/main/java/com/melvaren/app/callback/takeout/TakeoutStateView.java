/*
 * Receives success flags after a takeout category is inserted, updated or deleted.
 */
package com.melvaren.app.callback.takeout;

import com.melvaren.app.callback.BaseView;

public interface TakeoutStateView extends BaseView {


    void onCategoryInserted(boolean success);

    void onCategoryUpdated(boolean success);

    void onCategoryDeleted(boolean success);

}
