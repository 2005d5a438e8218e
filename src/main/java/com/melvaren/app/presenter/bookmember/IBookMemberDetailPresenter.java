package com.melvaren.app.presenter.bookmember;

import com.melvaren.app.presenter.IPresenter;

/**
 * 账簿成员
 */

public interface IBookMemberDetailPresenter extends IPresenter {

    //加载userUuid 对应的账簿成员数据
    void loadBookMember(String userUuid);

    //修改备注
    void updateRemark(String remarkName);

    //修改手机号
    void updatePhone(String mobileNumber);

    //修改角色
    void updateRole(String roles);

    //移除该账簿成员
    void removeThisBookMember();
}
