package com.melvaren.app.callback.member;

import com.melvaren.app.callback.BaseView;
import com.melvaren.useragent.bean.MMRMemberConfig;

/**
 * Description: 会员配置
 */

public interface MemberConfigView extends BaseView {

    /**
     * 显示会员配置
     *
     * @param customizePriceOpen 是否开启
     * @param config 会员配置
     */
    void showMemberConfig(boolean customizePriceOpen, MMRMemberConfig config);

}
