package com.melvaren.app.presenter;

import android.content.Intent;

/**
 * Description: Presenter 基础接口，由持有它的 View 在生命周期中回调
 */
public interface IPresenter {

    /**
     * 界面销毁时释放对界面的引用
     */
    void onDestroyView();

    /**
     * @return 需要注册的本地广播 action
     */
    String[] registerLocalReceivers();

    /**
     * 收到已注册的本地广播
     */
    void onLocalReceive(Intent data);

    /**
     * @return 是否已处理该结果
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
