/*
 * Manages two things for a screen. The first is a bound connection to ManifestOperateService,
 * which is handed to a ManifestServiceView once connected or reused if it is already connected.
 * The second is the app's background services, which startBackgroundService starts. onDestroyView
 * unbinds only if some bind succeeded, and it stops background services only if this presenter
 * started them.
 */
package com.melvaren.app.presenter.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.melvaren.app.application.MMRService;
import com.melvaren.app.callback.BaseView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.connection.BluetoothPrinterManager;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.lib.modservice.service.DbUpgradeService;
import com.melvaren.lib.modservice.service.IMService;
import com.melvaren.lib.modservice.service.MMRDataService;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.lib.webserver.MMRWebService;

public class ServicePresenter extends BasePresenter implements IServicePresenter {

    /**
     * mView stays null when the given view is not a ManifestServiceView, and it is cleared again
     * on destroy, so every use is guarded.
     */
    @Nullable
    private ManifestServiceView mView;
    /**
     * 是否启动了后台服务
     */
    private boolean mHasStartBackgroundSrv = false;

    private ManifestOperateService mManifestOpSrv;

    /**
     * Becomes true once any bindService call succeeds. The |= keeps it true across later calls, so
     * onDestroyView unbinds once.
     */
    private boolean mIsSrvBound = false;

    public ServicePresenter(@NonNull BaseView baseView) {
        super(baseView);

        if (baseView instanceof ManifestServiceView) {
            mView = (ManifestServiceView) baseView;
        }
    }

    private ServiceConnection mSrvConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast assumes the binder is ManifestOperateService's own local binder.
            ManifestOperateService.ManifestOperateBinder dataSrvBinder =
                    (ManifestOperateService.ManifestOperateBinder) service;
            mManifestOpSrv = dataSrvBinder.getService();
            if (mView != null) {
                // If the binder yields no service, the screen is closed instead of being left
                // without one.
                if (mManifestOpSrv == null) {
                    mView.finish();
                } else {
                    mView.bindService(mManifestOpSrv);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the service reference is cleared here, so the next bindManifestOpService call
            // binds again; mIsSrvBound is left unchanged.
            mManifestOpSrv = null;
        }
    };

    @Override
    public void bindManifestOpService() {
        // If a service is already connected, the view receives it directly and no second bind is
        // made.
        if (mManifestOpSrv == null) {
            boolean result = mContext.bindService(ManifestOperateService.createIntent(mContext), mSrvConn,
                    Context.BIND_AUTO_CREATE);
            mIsSrvBound |= result;
            // A bind request that the system rejects closes the screen.
            if (!result && mView != null) {
                mView.finish();
            }
        } else {
            if (mView != null) {
                mView.bindService(mManifestOpSrv);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (mIsSrvBound) {
            // unbindService is called only after a successful bind, because Android throws
            // IllegalArgumentException for a connection that is not registered.
            mContext.unbindService(mSrvConn);
            mIsSrvBound = false;
        }
        mManifestOpSrv = null;

        if (mHasStartBackgroundSrv) {
            stopBackgroundService();
        }

        mView = null;

        super.onDestroyView();
    }

    /**
     * {@link IServicePresenter#startBackgroundService()}
     */
    @Override
    public void startBackgroundService() {
        MMRService.start(mContext);
        // 启动消息服务
        IMService.startIMService(mContext);
        // 启动同步服务和web服务
        if (!DbUpgradeService.isUpgradeServiceRunning(mContext)) {
            MMRDataService.startSyncBackground(mContext);
            if (BuildFlavorConfig.isCashRegisterFlavor() || BuildFlavorConfig.isPadFlavor()) {
                if (BuildFlavorConfig.isModeOne()) {
                    MMRWebService.start(mContext);
                }
            }
        }
        // The flag is set even when some services were skipped, so onDestroyView still calls
        // stopBackgroundService.
        mHasStartBackgroundSrv = true;
    }

    /**
     * {@link IServicePresenter#stopBackgroundService()}
     */
    @Override
    public void stopBackgroundService() {
        // 关闭消息服务
        IMService.stopIMService(mContext);
        // 关闭升级服务
        DbUpgradeService.stopUpgradeService(mContext);
        // 断开所有设备链接
        BluetoothPrinterManager.getInstance().disconnectAll();
        // 关闭同步服务
        MMRDataService.startStopSyncBackground(mContext);
    }
}
