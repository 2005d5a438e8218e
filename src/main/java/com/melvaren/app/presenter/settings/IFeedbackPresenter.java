package com.melvaren.app.presenter.settings;

import com.melvaren.app.presenter.IPresenter;

public interface IFeedbackPresenter extends IPresenter {
    void commit(int questionType, String mobile, String content, boolean isSend);
}
