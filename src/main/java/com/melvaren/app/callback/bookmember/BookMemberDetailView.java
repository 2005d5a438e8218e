package com.melvaren.app.callback.bookmember;

import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Role;
import com.melvaren.app.callback.BaseView;

public interface BookMemberDetailView extends BaseView {
    void onRemoveResult(boolean success, String tips);
    void onUpdateResult(boolean success);
    void showBookMemberDetail(BookMember bookMember, Role role, boolean canUpdate, boolean canUpdateRole, boolean canRemove);
}
