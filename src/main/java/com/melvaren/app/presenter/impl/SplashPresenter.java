/*
 * Drives the splash screen. autoRegister records the start time. With no user, it starts
 * auto-registration when online and shows the start screen when offline; with a user it waits for
 * syncing. waitSyncing waits on a worker thread until the user agent allows reading. Once at least
 * 400 ms have passed since the start, it calls enterApp on the main thread. enterApp picks the
 * start, stop or resume screen from the stored phone, token and protect password. The
 * auto-registration broadcast shows the start screen.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.callback.ProgressView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.ISplashPresenter;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.UserManager;
import com.tencent.bugly.crashreport.CrashReport;

public class SplashPresenter extends BasePresenter implements ISplashPresenter {

    @Nullable
    private ProgressView mSplashView;

    /**
     * 进入应用的开始时间
     */
    private long mBeginTime = 0;

    /**
     * mBeginTime stays 0 if waitSyncing runs without autoRegister, which makes the computed delay
     * negative, so it is clamped to 0.
     */
    public SplashPresenter(@NonNull ProgressView baseView) {
        super(baseView);
        mSplashView = baseView;
    }

    /**
     * {@link ISplashPresenter#autoRegister()}
     */
    @Override
    public void autoRegister() {
        // The start time is recorded before the view check, so the 400 ms minimum counts from this
        // call.
        mBeginTime = System.currentTimeMillis();
        if (mSplashView == null) {
            return;
        }

        UserInfo userInfo = UserManager.getInstance(mContext).getCurrentUserInfo();
        if (userInfo == null) {
            if (NetworkUtils.isNetworkAvailable(mContext)) {
                UserService.startAutoRegister(mContext);
            } else {
                mSplashView.showStart();
            }
        } else {
            waitSyncing();
        }
    }

    /**
     * {@link ISplashPresenter#enterApp()}
     */
    @Override
    public void enterApp() {
        if (mSplashView == null) {
            return;
        }

        UserManager userManager = UserManager.getInstance(mContext);
        UserInfo userInfo = userManager.getCurrentUserInfo();

        String phone = (userInfo == null) ? "" : userInfo.getPhone();
        String token = (userInfo == null) ? "" : userInfo.getToken();

        // 自动注册成功, 并登录.
        if (userInfo == null || TextUtils.isEmpty(phone) || TextUtils.isEmpty(token)) {
            mSplashView.showStart();
        } else {
            // crash report
            CrashReport.setUserId(mContext, userInfo.getUserId());

            String safePassword = AppPreferences.getProtectPassword(phone);
            // The protect password is looked up by phone. If one is set the view's showStop is
            // called, otherwise showResume.
            if (!TextUtils.isEmpty(safePassword)) {
                mSplashView.showStop();
            } else {
                mSplashView.showResume();
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mLoaderManager != null) {
            // Loader 101 is destroyed here if a loader manager exists.
            mLoaderManager.destroyLoader(101);
        }
        mSplashView = null;
        super.onDestroyView();
    }

    /**
     * {@link ISplashPresenter#onLocalReceive(Intent)}
     */
    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();

        if ("action.autoRegister".equals(action)) {
            // 自动注册完成
            if (mSplashView != null) {
                mSplashView.showStart();
            }
        } else {
            super.onLocalReceive(intent);
        }
    }

    /**
     * {@link ISplashPresenter#registerLocalReceivers()}
     */
    @Override
    public String[] registerLocalReceivers() {
        return new String[]{"action.autoRegister"};
    }

    /**
     * {@link ISplashPresenter#waitSyncing()}
     */
    @Override
    public void waitSyncing() {
        // The Handler is bound to the main Looper so that view callbacks run on the UI thread
        // while the waiting happens on the new thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ServiceAgent userAgent = UserManager.getInstance(mContext).getCurrentUser();
                // tryBeginRead is tried first. Only if it fails is the pause screen shown and
                // beginRead called. endRead follows either way, so read access is taken only to
                // wait for it and is released at once.
                boolean result = userAgent.tryBeginRead();
                if (!result) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mSplashView != null) {
                                mSplashView.showPause();
                            }
                        }
                    });
                    userAgent.beginRead();
                }
                userAgent.endRead();

                // 进入应用的时间
                long leftMills = 400 - (System.currentTimeMillis() - mBeginTime);
                if (leftMills <= 0) {
                    leftMills = 0;
                }

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // enterApp runs on the main thread and checks for a null view itself, so
                        // it is safe to run after the screen is destroyed.
                        enterApp();
                    }
                }, leftMills);
            }
        }).start();
    }
}
