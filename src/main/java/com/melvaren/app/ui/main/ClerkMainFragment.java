/*
 * Clerk home screen that shows the store name, avatar and a pending-count badge, and opens the
 * other screens from a grid of tiles. Presenters are requested in onAttach before super runs, and
 * addPresenter keeps each one in a typed field. onActivityCreated wires every tile to the single
 * onClick handler, then calls lazyLoad; onLazyLoad sends the load requests, and the view callbacks
 * fill in the widgets. The one mProgressDialog field is shared by page loads and QR handling, and
 * most result callbacks dismiss it. The enabled flag of syncRotateImage marks whether a sync was
 * started from this screen: onClick clears it and showDialog sets it again.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.PlaceholderView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.ManifestListView;
import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.UserInfoView;
import com.melvaren.app.callback.BookInfoView;
import com.melvaren.app.callback.qrcode.AuthorizeView;
import com.melvaren.app.callback.qrcode.JoinStoreView;
import com.melvaren.app.presenter.IBookInfoPresenter;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IQrCodePresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IStashManifestPresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.presenter.IUserPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.contacts.RelationshipActivity;
import com.melvaren.app.ui.devices.DeviceManageActivity;
import com.melvaren.app.ui.inventory.InventoryActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.manifest.ManifestActivity;
import com.melvaren.app.ui.manifest.PendingOpActivity;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.ui.user.BookInfoActivity;
import com.melvaren.app.ui.user.MeActivity;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

/**
 * 店员首页展示fragment
 */
public class ClerkMainFragment extends BaseFragment implements View.OnClickListener,
    PlaceholderView,
    ManifestServiceView,
    ManifestListView,
    DialogView,
    UserInfoView,
    BookInfoView,
    AuthorizeView,
    JoinStoreView {


    /**
     * Store avatar; tapping it opens MeActivity, and showUserInfo replaces its image.
     */
    private RoundedImageView storeIconImage;

    private TextView storeNameText; //店铺名称

    private RelativeLayout syncLayout; //同步数据布局

    private ImageView syncRotateImage; //同步数据按钮图片

    /**
     * Scan tile; it starts the QR scanner with request code 0, which onActivityResult checks.
     */
    private RelativeLayout scanCodeLayout;

    /**
     * Billing tile; it has a listener, but onClick does nothing for it.
     */
    private RelativeLayout billingLayout;

    private TextView pendingCountText; //待处理数量，不显示就隐藏即可

    private RelativeLayout inventoryLayout; //库存管理

    private RelativeLayout orderLayout;

    private RelativeLayout deviceLayout; //设备管理

    private RelativeLayout memberLayout;

    /**
     * Created on the first sync and reused for every later sync, so it is null until the first tap
     * on the sync tile.
     */
    private ObjectAnimator objectAnimator; //旋转动画

    private IServicePresenter mServicePresenter;

    private IBookInfoPresenter mBookInfoPresenter;

    private ISyncPresenter mSyncPresenter;

    private IUserPresenter mUserPresenter;

    private IQrCodePresenter mQrCodePresenter;

    private IManifestOpPresenter mManifestOpPresenter;

    private IStashManifestPresenter mStashManifestPresenter;

    /**
     * Loading dialog shared by onLazyLoad and onActivityResult. The callbacks that finish those
     * requests dismiss it through DialogUtils.dismissDialog.
     */
    private Dialog mProgressDialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.activity_clerk_main, container, false);

        storeIconImage = (RoundedImageView) rootView.findViewById(R.id.clerk_main_icon_riv);
        storeNameText = (TextView) rootView.findViewById(R.id.clerk_store_name_tv);
        syncLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_synchronization_rl);
        syncRotateImage = (ImageView) rootView.findViewById(R.id.clerk_synchronization_rotate_iv);
        scanCodeLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_main_scan_code_rl);
        billingLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_main_billing_rl);
        pendingCountText = (TextView) rootView.findViewById(R.id.clerk_pending_count_tv);
        inventoryLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_main_inventory_rl);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_main_order_rl);
        deviceLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_main_device_rl);
        memberLayout = (RelativeLayout) rootView.findViewById(R.id.clerk_main_member_rl);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are set before the first load, so taps and load results work against views
        // that are fully bound.
        setClickListeners();
        lazyLoad();
    }

    private void setClickListeners() {
        storeNameText.setOnClickListener(this);
        storeIconImage.setOnClickListener(this);
        syncLayout.setOnClickListener(this);
        scanCodeLayout.setOnClickListener(this);
        billingLayout.setOnClickListener(this);
        inventoryLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        deviceLayout.setOnClickListener(this);
        memberLayout.setOnClickListener(this);
        pendingCountText.setOnClickListener(this);
    }

    private void startSyncAnimation() {
        if (objectAnimator == null) {
            // With a single value, the animation runs from the view's current rotation to 360
            // degrees. At 300 ms per pass with a linear interpolator, the icon turns at a steady
            // rate of about 3.3 turns a second. It repeats until cancelled.
            objectAnimator = ObjectAnimator.ofFloat(syncRotateImage, "rotation", 360.0f);
            objectAnimator.setDuration(300L);
            objectAnimator.setInterpolator(new LinearInterpolator());
            objectAnimator.setRepeatCount(ValueAnimator.INFINITE);

        }
        // The animator is reused, so repeated syncs do not build new animators.
        objectAnimator.start();
    }

    private void stopSyncAnimation() {
        // cancel is called only while the animator runs. Cancel leaves the icon at whatever angle
        // it has reached.
        if (objectAnimator != null && objectAnimator.isRunning()) {
            objectAnimator.cancel();
        }
    }

    @Override
    public void showBookInfo(BookInfo bookInfo) {
        // The loading dialog is dismissed even when bookInfo is null, so a missing result does not
        // leave the spinner on screen.
        DialogUtils.dismissDialog(mProgressDialog);
        if (bookInfo != null) {
            storeNameText.setText(bookInfo.getBookName());
        }
    }

    @Override
    public void showUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            String avatar = userInfo.getAvatarUrl();
            if (!TextUtils.isEmpty(avatar)) {
                // The avatar string is turned into a local drawable resource id through
                // ImageUtils. An empty or null avatar keeps the current image.
                int resId = ImageUtils.getDrawableResId(getContext(), avatar);
                storeIconImage.setImageResource(resId);
            }
        }
    }

    @Override
    public void showDialog(int result, String msg) {

        // The spinner stops on every sync result, including results for syncs that were not
        // started from this screen.
        stopSyncAnimation();

        // The image is still enabled when no sync is pending from onClick. In that case the result
        // is dropped silently, with no toast.
        if (!syncRotateImage.isEnabled()) {
            // Each of the values 0 to 3 picks its own toast, and only value 2 adds msg to its
            // text. Any other value shows no toast but still re-enables the image below.
            if (result == 3) {
                ToastUtils.showToast(getContext(), "同步成功");
            } else if (result == 0) {
                ToastUtils.showToast(getContext(), "没有用户信息，请重新登录");
            } else if (result == 1) {
                ToastUtils.showToast(getContext(), "同步失败,请检测网络配置");
            } else if (result == 2) {
                ToastUtils.showToast(getContext(), "同步失败:" + msg);
            }

            syncRotateImage.setEnabled(true);
        }
    }

    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        // Passes the bound manifest operation service on to the manifest-operation presenter.
        mManifestOpPresenter.init(service);
    }

    @Override
    public void showManifests(List<Manifest> manifests) {

    }

    @Override
    public void showManifestCount(int count) {
        // A count of 0 hides the badge, and a negative count leaves the badge as it was. Above 9
        // the text is capped: 12 shows "9+", while 5 shows "5".
        if (count == 0) {
            pendingCountText.setVisibility(View.GONE);
        } else if (count > 0) {
            pendingCountText.setVisibility(View.VISIBLE);
            // 大于9时显示为9+
            if (count > 9) {
                pendingCountText.setText("9+");
            } else {
                pendingCountText.setText(String.valueOf(count));
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean isVisible) {

    }

    @Override
    protected void onLazyLoad() {
        // The previous dialog is dismissed before a new one is created, so a reload does not leave
        // an old dialog on screen with no reference to dismiss it.
        DialogUtils.dismissDialog(mProgressDialog);
        mProgressDialog = LoadingDialogs.createDialog(getContext(), getString(R.string.loading));
        // Unlike the other three presenters, the service presenter is called without a null check.
        mServicePresenter.bindManifestOpService();
        if (mBookInfoPresenter != null) {
            mBookInfoPresenter.loadBookInfo();
        }

        if (mUserPresenter != null) {
            mUserPresenter.loadUserInfo();
        }

        // 挂单数目 (shown by showManifestCount)
        if (mStashManifestPresenter != null) {
            mStashManifestPresenter.calcStashManifestCount();
        }
    }

    @Override
    public void onOperationResult(boolean result, String msg) {
        // On success, the load state is reset and lazyLoad is called again, so book, user and
        // pending-count data are fetched fresh. On failure, only the message is shown.
        DialogUtils.dismissDialog(mProgressDialog);
        if (result) {
            resetLoadState();
            lazyLoad();
        } else {
            ToastUtils.showToast(getContext(), msg);
        }
    }

    @Override
    public void onRequestFailed(boolean result, String msg) {
        DialogUtils.dismissDialog(mProgressDialog);

        ToastUtils.showToast(getContext(), msg);
    }

    @Override
    public void onLoadFailed(boolean result, String msg) {
        // A failed load only removes the spinner; no message is shown.
        DialogUtils.dismissDialog(mProgressDialog);
    }

    @Override
    public void showLogoutSuccess() {
        // After logout, the login splash screen opens and the host is finished, so Back cannot
        // return to this page.
        LoginSplashActivity.start(getContext());
        finish();
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // super is called first so the base fragment also registers the presenter. Because this is
        // an else-if chain, a presenter that implements several interfaces fills only the first
        // matching field, in the order listed.
        super.addPresenter(presenter);
        if (presenter instanceof IBookInfoPresenter) {
            mBookInfoPresenter = (IBookInfoPresenter) presenter;
        } else if (presenter instanceof IUserPresenter) {
            mUserPresenter = (IUserPresenter) presenter;
        } else if (presenter instanceof ISyncPresenter) {
            mSyncPresenter = (ISyncPresenter) presenter;
        } else if (presenter instanceof IQrCodePresenter) {
            mQrCodePresenter = (IQrCodePresenter) presenter;
        } else if (presenter instanceof IManifestOpPresenter) {
            mManifestOpPresenter = (IManifestOpPresenter) presenter;
        } else if (presenter instanceof IServicePresenter) {
            mServicePresenter = (IServicePresenter) presenter;
        } else if (presenter instanceof IStashManifestPresenter) {
            mStashManifestPresenter = (IStashManifestPresenter) presenter;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used for the scan tile in onClick. Cancelled scans or other
        // requests are ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("extra.qrCode");
            // The dialog cannot be cancelled, so the user waits until the QR result callback
            // dismisses it.
            mProgressDialog = LoadingDialogs.createDialog(getContext());
            mProgressDialog.setCancelable(false);
            mQrCodePresenter.handleQrCode(qrCode);

        }
    }

    @Override
    public void onAttach(Activity activity) {
        // All seven presenter types listed here have a matching field in addPresenter. They are
        // requested before super.onAttach runs.
        PresenterBinder.createPresenters(this,
            IUserPresenter.class,
            IServicePresenter.class,
            IStashManifestPresenter.class,
            ISyncPresenter.class,
            IQrCodePresenter.class,
            IBookInfoPresenter.class,
            IManifestOpPresenter.class
        );
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Views are dispatched by id. Each tile either opens an activity or, for sync, starts the
        // animation and the sync request.
        int vId = v.getId();
        if (vId == R.id.clerk_store_name_tv) {
            BookInfoActivity.start(getContext());
        } else if (vId == R.id.clerk_main_icon_riv) {
            MeActivity.start(getContext());
        } else if (vId == R.id.clerk_synchronization_rl) {
            startSyncAnimation();
            // Disabling the image marks the sync as started here, which showDialog checks
            // before showing a toast.
            syncRotateImage.setEnabled(false);
            // The sync result comes back through showDialog, which stops the spinner.
            mSyncPresenter.startSync();
        } else if (vId == R.id.clerk_main_scan_code_rl) {
            // Request code 0 must match the check in onActivityResult.
            ScanQRCodeActivity.startScanFromFragmentWithTitle(this, 0, "示例应用扫码");
        } else if (vId == R.id.clerk_main_billing_rl) {
            // 开单入口点击不做处理

        } else if (vId == R.id.clerk_main_inventory_rl) {
            InventoryActivity.start(getContext());
        } else if (vId == R.id.clerk_main_order_rl) {

            ManifestActivity.start(getContext());

        } else if (vId == R.id.clerk_main_device_rl) {
            DeviceManageActivity.start(getContext());
        } else if (vId == R.id.clerk_main_member_rl) {

            // The member tile opens the relationship screen for the customer group, named by the
            // R.string.customer label.
            RelationshipActivity.startRelationship(getContext(), getResources().getString(R.string.customer));

        } else if (vId == R.id.clerk_pending_count_tv) {
            // Tapping the badge opens the pending operations list.
            PendingOpActivity.start(getContext());
        }
    }

    @Override
    public void onQrCodeError() {
        // Dismisses the non-cancelable QR dialog before asking the user to scan again.
        DialogUtils.dismissDialog(mProgressDialog);
        ToastUtils.showToast(getContext(), "二维码有误,请重新扫描");
    }

    @Override
    public void showConfirmDialog() {

    }

    @Override
    public void showCancelDialog() {

    }

    @Override
    public void onDateChooseClick() {
        // Ends the QR flow with a toast telling the user to switch to the current store before
        // authorizing.
        DialogUtils.dismissDialog(mProgressDialog);
        ToastUtils.showToast(getContext(), "请切换当前店铺进行授权");
    }

    @Override
    public String getPageId() {
        return "店员首页";
    }
}
