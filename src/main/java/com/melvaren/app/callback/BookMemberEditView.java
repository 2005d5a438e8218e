package com.melvaren.app.callback;

import android.support.annotation.Nullable;

import com.melvaren.lib.modcore.model.BookMember;

/**
 * In showMemberChange the member may be null, and an error message is passed alongside it.
 */
public interface BookMemberEditView extends BaseView {
    void showLoading();

    void showMemberChange(@Nullable BookMember bookMember, String errorMessage);

    void showError(String name);

    void hideLoading();

    void showSuccess(String name);

    void showEmpty();

    void showWarning(String tips);
}
