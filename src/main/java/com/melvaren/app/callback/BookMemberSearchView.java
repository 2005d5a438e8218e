package com.melvaren.app.callback;

import com.melvaren.lib.modcore.model.BookMember;

import java.util.List;

/**
 * Search results are shown apart from the keyword, which is set through its own call.
 */
public interface BookMemberSearchView extends BaseView {
    /**
     * 显示搜索结果
     *
     * @param memberList 会员列表
     */
    void showSearchResults(List<BookMember> memberList);

    /**
     * 显示搜索关键字
     *
     * @param key 关键字
     */
    void showSearchKeyword(String key);
}
