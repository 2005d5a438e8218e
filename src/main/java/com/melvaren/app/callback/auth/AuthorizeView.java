package com.melvaren.app.callback.auth;

import com.melvaren.app.callback.BaseView;

public interface AuthorizeView extends BaseView {

}
