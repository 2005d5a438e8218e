package com.melvaren.app.presenter;

import android.content.SharedPreferences;

public interface IStoreBgPresenter extends IPresenter {
    void changeStoreBg(int resId);
    void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key);
    void queryStoreBg();
}
