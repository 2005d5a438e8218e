package com.melvaren.app.callback.bookmember;

import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.app.callback.BaseView;

public interface BookMemberDetailView extends BaseView {
    void onRemoveResult(boolean success, String tips);
    void onQuitResult(boolean success);
    void showMemberInfo(BookMember member, Role role, boolean canEdit, boolean canDelete, boolean canQuit);
}
