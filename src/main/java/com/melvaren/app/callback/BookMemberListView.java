package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.BookMember;

/**
 * Members can be added one at a time or as an array. Loading state takes a boxed Boolean.
 */
public interface BookMemberListView extends BaseView {

    /**
     * 添加成员
     *
     * @param bookMember 成员
     */
    void showMember(BookMember bookMember);

    /**
     * 添加成员组
     *
     * @param bookMembers 成员组
     */
    void showMembers(BookMember[] bookMembers);


    /**
     * 设置刷新
     *
     * @param isRefreshing 是否刷新
     */
    void setLoading(Boolean isRefreshing);
}
