package com.melvaren.app.callback.guidepage;

import com.melvaren.app.callback.BaseView;

public interface ChooseTypeView extends BaseView {
    void showLoading(String message);
    void hideLoading();
    void showError(String message);
    void updateViewState(boolean success);
    void onUpdateSucceeded();
}
