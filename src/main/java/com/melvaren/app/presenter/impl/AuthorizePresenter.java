/*
 * Drives a QR-code authorization screen by choosing, from the current user agent, one of four
 * outcomes: account login, an authorization QR code, a book-member login QR code, or the login
 * result of a member already stored on the device. Waiting for a scan is handed to
 * AuthorizeService, and its outcomes come back as local broadcasts to onLocalReceive, which moves
 * the flow on; a successful authorization leads to the member login QR. The view reference is
 * cleared in onDestroyView, so every view call first checks it. The authorization QR is built on a
 * worker thread that posts view updates through the activity's UI thread, and mThread keeps a
 * second such thread from starting while one runs.
 */
package com.melvaren.app.presenter.impl;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melvaren.app.callback.BookMemberEditView;
import com.melvaren.app.presenter.IAuthorizePresenter;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.lib.common.log.PerfTracer;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.AuthorizeService;
import com.melvaren.useragent.qrcode.QrCodeHelper;
import com.melvaren.useragent.LegacyServiceAgent;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.List;

/**
 * 会员账号授权扫码登录
 */
public class AuthorizePresenter extends BasePresenter implements IAuthorizePresenter {

    /**
     * Cleared in onDestroyView, so broadcasts or worker-thread posts that arrive later must check
     * it before use.
     */
    @Nullable
    private BookMemberEditView mAuthView;

    // 刷新辅助线程
    private Thread mThread = null;

    public AuthorizePresenter(@NonNull BookMemberEditView view) {
        super(view);
        mAuthView = view;
    }

    // 获取授权二维码
    private void refreshAuthQrCode() {
        // Skipping here also means no authorization wait is started once the view is gone.
        if (mAuthView == null) {
            return;
        }

        // 设备未初始化时无法授权
        ServiceAgent currentUser = UserManager.getInstance(mContext).getCurrentUser();
        // Any agent other than LegacyServiceAgent is later cast to SyncUserAgent inside the worker
        // thread.
        if (currentUser instanceof LegacyServiceAgent) {
            ToastUtils.show(mContext, "\u60a8\u7684\u8bbe\u5907\u5c1a\u672a\u521d\u59cb\u5316");
        } else {
            // 避免重复启动刷新线程，时间检查失败时提示界面
            if (mThread == null) {
                // A non-null mThread means a refresh is still running, so this call is ignored;
                // the field is reset to null on the failure path and after waitForAuthorize
                // returns.
                mThread = new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        PerfTracer.start("\u65f6\u95f4\u68c0\u67e5", true);
                        // The server time is fetched off the UI thread, and a result of 0 is
                        // treated as a failed time check.
                        int timestamp = NetworkUtils.getServerTime();
                        PerfTracer.stop("\u65f6\u95f4\u68c0\u67e5");
                        if (timestamp == 0) {
                            // Cleared before the failure is shown, so a retry started from that UI
                            // can launch a new thread.
                            mThread = null;
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAuthView != null) {
                                        mAuthView.showTimeCheckFailed();
                                    }
                                }
                            });
                        } else {
                            // 用户名使用当前用户的用户ID
                            String userId = ((SyncUserAgent) currentUser).getUserInfo().getUserId();
                            // The full text is what the view draws, while the key derived from it
                            // by getQrCodeKey is what the service waits on.
                            final String rawQrCodeText = QrCodeHelper.buildAuthQrCode(userId);
                            // 使用主线程刷新界面
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mAuthView != null) {
                                        mAuthView.showAuthQrCode(rawQrCodeText);
                                    }
                                }
                            });
                            // 等待扫码授权
                            String qrCodeText = QrCodeHelper.getQrCodeKey(rawQrCodeText);
                            // mThread is cleared only after this call returns, so refresh requests
                            // made while it runs are dropped.
                            AuthorizeService.waitForAuthorize(mContext, qrCodeText);
                            mThread = null;
                        }
                    }
                };
                mThread.start();
            }
        }
    }

    // 获取并刷新 '小工' 的登录二维码
    private void refreshBookMemberLoginQrCode() {
        // 设备未初始化时无法登录
        ServiceAgent currentUser = UserManager.getInstance(mContext).getCurrentUser();
        // Unlike the authorization QR, this runs on the calling thread and does no server time
        // check.
        if (currentUser instanceof LegacyServiceAgent) {
            ToastUtils.show(mContext, "\u60a8\u7684\u8bbe\u5907\u5c1a\u672a\u521d\u59cb\u5316");
        } else {
            String bookId = ((SyncUserAgent) currentUser).getCurrentBookId();

            String rawQrCodeText = QrCodeHelper.buildMemberLoginQrCode(bookId);
            // The wait is started only when the QR could be shown, so a destroyed view starts no
            // member-login wait.
            if (mAuthView != null) {
                mAuthView.showMemberLoginQrCode(rawQrCodeText);
                String qrCodeText = QrCodeHelper.getQrCodeKey(rawQrCodeText);
                AuthorizeService.waitForMemberLogin(mContext, qrCodeText);
            }
        }
    }

    @Override
    public void initAuthorize() {
        UserManager userManager = UserManager.getInstance(mContext);
        ServiceAgent currentUser = userManager.getCurrentUser();
        // For an uninitialized device, exactly one stored user is switched to automatically; zero
        // users or, for example, two users lead to account login instead.
        if (currentUser instanceof LegacyServiceAgent) {
            List<UserInfo> userInfos = userManager.listUsers();
            if (userInfos.size() != 1) {
                // 有多个或没有账户时需要进行账号登录
                if (mAuthView != null) {
                    mAuthView.showAccountLogin();
                }
            } else {
                // 只有一个账户时切换到该账户
                currentUser = userManager.switchUser(userInfos.get(0).getUserId());
                // The switch can still yield an agent that is not a SyncUserAgent, which falls
                // back to account login.
                if (currentUser instanceof SyncUserAgent) {
                    refreshAuthQrCode();
                } else {
                    if (mAuthView != null) {
                        mAuthView.showAccountLogin();
                    }
                }
            }
        } else {
            SyncUserAgent syncAgent = (SyncUserAgent) currentUser;
            String bookId = syncAgent.getCurrentBookId();
            // TextUtils.isEmpty covers both a null and an empty book id, and either one means no
            // current book, so authorization comes first.
            if (TextUtils.isEmpty(bookId)) {
                // 没有当前账本时显示授权二维码
                refreshAuthQrCode();
            } else {
                // 本地是否存在bookMember
                BookMember bookMember = syncAgent.getSelfMember();
                // A member already stored locally is shown at once with an empty description, and
                // no QR wait is started.
                if (bookMember != null) {
                    if (mAuthView != null) {
                        mAuthView.showLoginResult(bookMember, "");
                    }
                } else {
                    // 需要提示用户扫码登录
                    refreshBookMemberLoginQrCode();
                }
            }
        }
    }

    @Override
    public void stopService() {
        // Ends whatever QR wait AuthorizeService is running.
        AuthorizeService.stop(mContext);
    }

    @Override
    public void bookMemberLogout() {
        ServiceAgent currentUser = UserManager.getInstance(mContext).getCurrentUser();
        // Only a SyncUserAgent holds a self member; for other agents logout does nothing.
        if (currentUser instanceof SyncUserAgent) {
            ((SyncUserAgent) currentUser).clearSelfMember();
            refreshBookMemberLoginQrCode();
        }
    }

    @Override
    public void refreshQrCode() {
        // The whole decision is run again rather than only redrawing the QR, so changes to the
        // agent, book or stored member are picked up.
        initAuthorize();
    }

    @Override
    public void loginByAccount(String userId, String bookId) {
        // Pending QR waits are stopped before the password login is handed to the service.
        stopService();
        ServiceAgent currentUser = UserManager.getInstance(mContext).getCurrentUser();
        if (currentUser instanceof LegacyServiceAgent) {
            ToastUtils.show(mContext, "\u60a8\u7684\u8bbe\u5907\u5c1a\u672a\u521d\u59cb\u5316");
        } else {
            AuthorizeService.loginWithPassword(mContext, userId, bookId);
        }
    }

    @Override
    public String[] registerLocalReceivers() {
        // Each action listed here has a matching branch in onLocalReceive.
        return new String[]{
                "action.syncBackground",
                "action.waitForAuthorize",
                "action.waitForAuthorize_connect",
                "action.waitForAuthorize_push",
                "action.waitForMemberLogin",
                "action.memberLogin",
                "action.tokenInvalid",
        };
    }

    @Override
    public void onLocalReceive(Intent intent) {
        String action = intent.getAction();
        // A successful authorization moves straight on to the member login QR; a failure passes
        // the service's description to the view with a null member.
        if ("action.waitForAuthorize".equals(action)) {
            final boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                // 授权成功后显示 '小工' 登录二维码
                refreshBookMemberLoginQrCode();
            } else {
                String resultDescription = intent.getStringExtra("extra.resultDescription");
                if (mAuthView != null) {
                    mAuthView.showLoginResult(null, resultDescription);
                }
            }
        } else if ("action.waitForAuthorize_connect".equals(action)) {
            // 各种提示
            if (mAuthView != null) {
                // The connect and push stages only update the progress text.
                mAuthView.showProgress("\u83b7\u53d6\u5e97\u94fa\u6570\u636e");
            }
        } else if ("action.waitForAuthorize_push".equals(action)) {
            if (mAuthView != null) {
                mAuthView.showProgress("\u540c\u6b65\u8bbe\u5907\u4fe1\u606f");
            }
        } else if ("action.waitForMemberLogin".equals(action)) {
            final boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                if (mAuthView != null) {
                    // On success the current agent is assumed to be a SyncUserAgent, and the
                    // member it now holds is shown.
                    SyncUserAgent syncAgent = (SyncUserAgent) UserManager.getInstance(mContext).getCurrentUser();
                    BookMember bookMember = syncAgent.getSelfMember();
                    mAuthView.showLoginResult(bookMember, "");
                }
            } else {
                String resultDescription = intent.getStringExtra("extra.resultDescription");
                if (mAuthView != null) {
                    mAuthView.showLoginResult(null, resultDescription);
                }
            }
        } else if ("action.syncBackground".equals(action)) {
            boolean isAuthority = intent.getBooleanExtra("extra.authorityResult", false);
            // A missing extra defaults to false, so it also restarts the whole decision through
            // initAuthorize.
            if (!isAuthority) {
                initAuthorize();
            }
        } else if ("action.memberLogin".equals(action)) {
            if (mAuthView != null) {
                final boolean result = intent.getBooleanExtra("extra.result", false);
                String resultDesc;
                if (result) {
                    resultDesc = "\u767b\u5f55\u6210\u529f";
                } else {
                    resultDesc = intent.getStringExtra("extra.resultDescription");
                    // On failure, a missing or empty description is replaced by a fixed default
                    // text.
                    if (TextUtils.isEmpty(resultDesc)) {
                        resultDesc = "\u767b\u5f55\u5931\u8d25";
                    }
                }

                // A success passes the stored member with an empty description, and a failure
                // passes a null member with the text chosen above.
                if (result) {
                    ServiceAgent agent = UserManager.getInstance(mContext).getCurrentUser();
                    BookMember bookMember = ((SyncUserAgent) agent).getSelfMember();
                    mAuthView.showLoginResult(bookMember, "");
                } else {
                    mAuthView.showLoginResult(null, resultDesc);
                }
            }
        } else if ("action.tokenInvalid".equals(action)) {
            if (mAuthView != null) {
                mAuthView.showTokenInvalid();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stopping the service and dropping the view before base teardown turns late broadcasts
        // and queued UI posts into no-ops.
        AuthorizeService.stop(mContext);
        mAuthView = null;
        super.onDestroyView();
    }

}
