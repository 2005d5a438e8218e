package com.melvaren.app.callback.guide;

/**
 * 启动页使用的 {@link com.melvaren.app.callback.guidepage.AccountBookLoader}, 回调名称不同
 */
public interface AccountBookLoader extends com.melvaren.app.callback.guidepage.AccountBookLoader {

    void onRoleRequired();

    void onStoreRequired();

    void onMainRequired();

    @Override
    default void openChooseRole() {
        onRoleRequired();
    }

    @Override
    default void openChooseStore() {
        onStoreRequired();
    }

    @Override
    default void openMain() {
        onMainRequired();
    }
}
