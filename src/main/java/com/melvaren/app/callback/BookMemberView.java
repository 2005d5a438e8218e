package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.BookMember;

import java.util.List;

/**
 * 账本成员view, 群组成员
 */
public interface BookMemberView extends BaseView {

    /**
     * 显示加载中
     */
    void showLoading();

    /**
     * 设置是否管理员
     *
     * @param isAdmin true 是
     */
    void setAdminFlag(Boolean isAdmin);

    /**
     * 展示成员有列表
     *
     * @param list 成员列表
     */
    void showMembers(List<BookMember> list);

    /**
     * 选择帐号权限
     *
     * @param role 帐号权限
     */
    void showRole(String role);

    /**
     * 显示加账本成员成功
     *
     * @param errorMessage 错误
     */
    void showInviteResult(String errorMessage);
}
