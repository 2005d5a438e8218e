/*
 * Callback that a screen implements so a presenter can push one book member's business report,
 * with the member and an int position, and switch loading on or off.
 */
package com.melvaren.app.callback.bookmember;

import com.melvaren.app.callback.BaseView;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.BookMemberReport;

public interface BookMemberView extends BaseView {

    /**
     * 显示 账套成员业务报表信息
     *
     * @param report 业务报表
     * @param member 成员
     */
    void showMemberReport(BookMemberReport report, BookMember member, int position);

    /**
     * 设置加载状态
     */
    void setMemberLoading(boolean flag);

}
