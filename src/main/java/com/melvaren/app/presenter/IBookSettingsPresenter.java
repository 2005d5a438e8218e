package com.melvaren.app.presenter;

public interface IBookSettingsPresenter extends IPresenter {
    void loadInventorySettings();
    void queryAutoHandleOrderSettings();
    void updateAutoHandleOrderSettings(boolean status);
    void updateNegativeInventorySetting(boolean enableNegativeInventory);
}
