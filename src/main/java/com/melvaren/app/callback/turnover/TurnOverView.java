package com.melvaren.app.callback.turnover;

import com.melvaren.app.callback.bookmember.BookMemberView;

/**
 * 店员营业额界面
 */
public interface TurnOverView extends BookMemberView {
}
