package com.melvaren.app.callback.result;

import com.melvaren.app.callback.qrcode.AuthorizeView;
import com.melvaren.app.callback.qrcode.JoinStoreView;

/**
 * 扫码操作 (加入店铺、授权、登录) 的结果
 */
public interface OnResultCallback extends JoinStoreView, AuthorizeView {
}
