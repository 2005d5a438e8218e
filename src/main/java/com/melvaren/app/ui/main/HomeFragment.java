/*
 * Builds the home screen: it loads the user's account books as stores, shows them eight per page
 * in a draggable header, and switches the current account book when a store is tapped. Presenters
 * report back through the callback interfaces this fragment implements, and most of those
 * callbacks close the shared progress dialog and show a toast. onCreateView finds the views,
 * onActivityCreated sets up sound, header and click listeners, and onLazyLoad starts the
 * presenters and installs the child content fragment. Switch and login results arrive as local
 * broadcasts handled in onLocalReceive. onLazyLoad dereferences the presenter fields, which this
 * class never assigns.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.application.AppPreferences;
import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.bean.StoreBean;
import com.melvaren.app.callback.DialogView;
import com.melvaren.app.callback.MapView;
import com.melvaren.app.callback.LoadingView;
import com.melvaren.app.callback.UserInfoView;
import com.melvaren.app.callback.accountbook.AccountBookView;
import com.melvaren.app.callback.result.OnResultCallback;
import com.melvaren.app.callback.load.OnLoadCallback;
import com.melvaren.app.callback.takeout.TakeoutBaseView;
import com.melvaren.app.connection.PrintManager;
import com.melvaren.app.helper.BuildFlavorConfig;
import com.melvaren.app.helper.sound.SoundIds;
import com.melvaren.app.helper.sound.SoundPlayer;
import com.melvaren.app.presenter.IAutoConnectPrinterPresenter;
import com.melvaren.app.presenter.ILocationPresenter;
import com.melvaren.app.presenter.IQrCodePresenter;
import com.melvaren.app.presenter.ISyncPresenter;
import com.melvaren.app.presenter.IUserPresenter;
import com.melvaren.app.presenter.accountbook.IAccountBookPresenter;
import com.melvaren.app.presenter.printer.IPrinterPresenter;
import com.melvaren.app.presenter.takeout.IXiaoMiPushPresenter;
import com.melvaren.app.ui.account.AddOtherCashBalanceActivity;
import com.melvaren.app.ui.devices.PrinterManagerActivity;
import com.melvaren.app.ui.guidepage.ChooseRoleActivity;
import com.melvaren.app.ui.loginsplash.LoginSplashActivity;
import com.melvaren.app.ui.main.adapter.PagerViewAdapter;
import com.melvaren.app.ui.main.adapter.StoreGridAdapter;
import com.melvaren.app.ui.qrcode.ScanQRCodeActivity;
import com.melvaren.app.ui.user.LoginActivity;
import com.melvaren.app.ui.user.MMRSrvWindowActivity;
import com.melvaren.app.ui.user.MeActivity;
import com.melvaren.app.ui.user.RegisterGuideActivity;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.util.ScreenUtils;
import com.melvaren.app.widget.ConnectingDialog;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.draggable.DraggableRelativeLayout;
import com.melvaren.app.widget.popup.ListPopupMenu;
import com.melvaren.lib.common.strings.NetworkUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;
import com.melvaren.lib.modcore.model.PrinterInfo;
import com.melvaren.lib.modcore.model.UserInfo;
import com.melvaren.lib.modservice.service.UserService;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;
import com.melvaren.useragent.result.LoginResult;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 首页Fragment
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener,
        AccountBookView,
        DialogView,
        UserInfoView,
        LoadingView,
        OnResultCallback,
        OnLoadCallback,TakeoutBaseView,MapView {

    /**
     * Plays on the first non-empty account-book load and after each successful switch; it is
     * created in onActivityCreated and closed in onDestroy.
     */
    private SoundPlayer switchStoreSound;
    /**
     * Presenters return their results through the view callbacks in this class, such as
     * onAccountBooksLoaded, showDialog and onPrintersLoaded.
     */
    protected IAccountBookPresenter accountBookPresenter;
    protected IUserPresenter userPresenter;
    protected IQrCodePresenter qrCodePresenter;
    protected ISyncPresenter syncPresenter;
    protected ILocationPresenter locationPresenter;
    protected IPrinterPresenter printerPresenter;

    /**
     * Its autoConnect result drives autoConnectPrinter: -1 and 0 only show a toast, and any other
     * value shows the connecting dialog.
     */
    protected IAutoConnectPrinterPresenter autoConnectPrinterPresenter;

    /**
     * The push account is set to the current book id in mode one or two builds, and set to an
     * empty string on logout when the resource flag allows it.
     */
    protected IXiaoMiPushPresenter xiaoMiPushPresenter;

    /**
     * Anchor view for the service popup menu in showServiceMenu.
     */
    private View titleView;
    /**
     * When opened, this layout shows the store grid; dragging stays disabled until the stores have
     * loaded.
     */
    private DraggableRelativeLayout draggableLayout;
    /**
     * Its visibility also acts as the signed-in check in onClick: it is hidden until account books
     * load. It is disabled while a switch is in progress and re-enabled by the switch broadcast.
     */
    private TextView myStoreTextView;
    private RoundedImageView avatarImageView;
    private ImageView scanImageView;
    private ImageView addImageView;
    /**
     * Holds one GridView page for every eight entries of storeList.
     */
    private ViewPager headerViewPager;
    private LinearLayout headerDotLayout;
    private ListPopupMenu servicePopup;
    private RelativeLayout headerLayout;

    /**
     * Kept from onCreateView so refreshStorePages can inflate grid pages later.
     */
    private LayoutInflater layoutInflater;

    /**
     * Filtered stores followed by a trailing add-store entry that has no id; it is null until the
     * first updateStoreList.
     */
    private List<StoreBean> storeList;

    /**
     * Only the manual sync menu item sets this flag, and showDialog ignores sync results unless it
     * is set, so sync results from other sources show no toast.
     */
    private boolean syncing = false;
    /**
     * Cleared by the first onPrintersLoaded in either branch and never set again, so automatic
     * connection runs at most once per fragment instance.
     */
    private boolean autoConnectPending = true;

    /**
     * Both values are recomputed by computePageCount; onPageSelected also updates currentPage as
     * the user swipes.
     */
    private int pageCount = 0;
    private int currentPage = 0;

    /**
     * Index into storeList, including the add entry. It keeps its value across reloads until
     * updateStoreList finds a match or it goes out of range.
     */
    private int selectedStoreIndex = 0;

    /**
     * Created in replaceContentFragment; lazyLoad and resetLoadState use it afterwards.
     */
    private BaseFragment contentFragment;

    /**
     * Shared by sync, QR and switch flows; each new dialog first dismisses the previous one, so
     * only one is open at a time.
     */
    private Dialog progressDialog = null;

    /**
     * Null until the first onPrintersLoaded; the print-connect menu item uses null to mean the
     * settings are still loading.
     */
    private List<PrinterInfo> printerList;
    /**
     * Created lazily and reused for every connection attempt.
     */
    private ConnectingDialog connectingDialog = null;

    @Override
    public String getPageId() {
        return "首页";
    }

    @Override
    public String getPageSuffix() {
        return "";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * A null or empty id or an empty list is ignored, so the header stays hidden. The switch sound
     * plays only on the first accepted load, guarded by initialLoad.
     */
    @Override
    public void onAccountBooksLoaded(String accountBookId, List<AccountBooksInfo> data) {
        if (!TextUtils.isEmpty(accountBookId) && !data.isEmpty()) {
            if (BuildFlavorConfig.isModeOne() || BuildFlavorConfig.isModeTwo()) {
                xiaoMiPushPresenter.setXiaoMiPushAccount(accountBookId);
            }
            updateStoreList(accountBookId, data);
            setupAvatarBorder();

            if (initialLoad) {
                switchStoreSound.playDefault();
                initialLoad = false;
            }
        }
    }

    /**
     * Keys: 0 is a sync error that asks the user to sign in again, 1 is no network, 2 is a failure
     * that appends msg, and 3 is success. Any other key only closes the dialog and clears the
     * flag.
     */
    @Override
    public void showDialog(int key, String msg) {
        if (syncing) {
            DialogUtils.dismissDialog(progressDialog);
            switch (key) {
                case 0: {
                    ToastUtils.showToast(getContext(), "同步异常，请重新登录");
                }
                break;
                case 1: {
                    ToastUtils.showMessage(getContext(), R.string.refresh_failed_no_internet);
                }
                break;
                case 2: {
                    ToastUtils.showToast(getContext(), "同步失败:" + msg);
                }
                break;
                case 3: {
                    ToastUtils.showToast(activity, "同步成功");
                }
                break;
            }
            // Cleared for every key, so later sync callbacks stay silent until the next manual
            // sync.
            syncing = false;
        }
    }

    /**
     * Handles the two actions added in registerLocalReceivers.
     */
    @Override
    protected void onLocalReceive(Intent intent) {
        super.onLocalReceive(intent);
        String action = intent.getAction();
        if ("action.switchAccountBook".equals(action)) {
            // Undoes the disable applied in onMove when the switch started.
            myStoreTextView.setEnabled(true);
            boolean result = intent.getBooleanExtra("extra.result", false);
            if (result) {
                String id = intent.getStringExtra("extra.accountBookId");
                // 账套切换成功时,这里初始化PrintManager
                PrintManager.getInstance().init(id, getActivity().getApplicationContext());

                // Reloads printers and templates for the new book. onPrintersLoaded will not
                // auto-connect again, because autoConnectPending is already false.
                printerPresenter.loadPrinters();
                printerPresenter.loadTemplates();

                if (BuildFlavorConfig.isModeOne() || BuildFlavorConfig.isModeTwo()) {
                    xiaoMiPushPresenter.setXiaoMiPushAccount(id);
                }

                // 将返回的id转换成门店名称,在主页显示
                if (storeList != null && storeList.size() > 0) {
                    // Matches stores by id; the add entry has a null id and is skipped. If nothing
                    // matches, the title, selection and pages stay as they were and no sound
                    // plays.
                    for (int i = 0, size = storeList.size(); i < size; i++) {
                        StoreBean store = storeList.get(i);
                        // 遍历列表找出切换的门店
                        if (store.getId() != null && store.getId().equals(id)) {
                            myStoreTextView.setText(store.getName());
                            // 记录最新的selectedIndex
                            selectedStoreIndex = i;
                            // 刷新账套列表
                            refreshStorePages();
                            // The sound plays only once a matching store has been found and shown.
                            switchStoreSound.playDefault();
                            break;
                        }
                    }
                }
            } else {
                // 提示出错信息
                String msg = intent.getStringExtra("extra.resultDescription");
                // On failure, the broadcast's description is shown as is.
                ToastUtils.showMessage(activity, msg);
            }
            // The progress dialog closes on both success and failure.
            DialogUtils.dismissDialog(progressDialog);
        } else if ("action.login".equals(action)) {
            // User info is requested only after a successful login while the network is available;
            // the dialog closes in every case.
            LoginResult loginResult = intent.getParcelableExtra("extra.loginResult");
            if (loginResult != null && loginResult.isSuccess()) {
                if (NetworkUtils.isNetworkAvailable(getActivity())) {
                    // 查询用户信息
                    UserService.startRequestUserInfo(getActivity());
                }
            }
            DialogUtils.dismissDialog(progressDialog);
        }
    }

    /**
     * The avatar string is turned into a drawable resource id through ImageUtils and not loaded as
     * an image URL; an empty string falls back to the default avatar.
     */
    @Override
    public void showUserInfo(UserInfo userInfo) {
        // 1.根据头像uri显示
        String avatar = userInfo.getAvatarUrl();
        if (!TextUtils.isEmpty(avatar)) {
            int resId = ImageUtils.getDrawableResId(getContext(), avatar);
            avatarImageView.setImageResource(resId);
        } else {
            // 2.显示默认的
            avatarImageView.setImageResource(R.drawable.avatar_default);
        }
    }

    /**
     * 根据页数生成dot圆点,并跟随页面切换更新选中的圆点
     */
    public void updatePageDots() {
        // Rebuilds all dots on each call. Clearing the listeners first keeps repeated refreshes
        // from stacking them. For example, 10 entries give pageCount 2, and index 9 gives
        // currentPage 1, so the second dot is drawn dark.
        if (pageCount > 0) {
            headerDotLayout.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                headerDotLayout.addView(LayoutInflater.from(activity).inflate(R.layout.product_vp_dot, headerDotLayout, false));
            }
            headerDotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray_deep);

            headerViewPager.clearOnPageChangeListeners();
            headerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Reverts the previously selected page's dot before marking the new one, then
                    // records the new page for the next change.
                    headerDotLayout.getChildAt(currentPage).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray);
                    headerDotLayout.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray_deep);
                    currentPage = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    @Override
    public void onDateChooseClick() {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(getContext(), "请切换至您自己的店铺进行授权");
    }

    @Override
    public void promptLocationPermission() {

    }

    /**
     * Caches the list for the print-connect menu item. Auto-connect runs only on the first load
     * and only when the preference is on; if the preference is off at that first load, enabling it
     * later has no effect in this instance.
     */
    @Override
    public void onPrintersLoaded(List<PrinterInfo> printers) {
        printerList = printers;

        if (!AppPreferences.isAutoConnectPrinter()) {
            autoConnectPending = false;
        } else {
            if (autoConnectPending) {
                autoConnectPending = false;
                autoConnectPrinter(printers);
            }
        }
    }

    @Override
    public void showPrinterManager(String qRCodeInfo) {
        DialogUtils.dismissDialog(progressDialog);
        PrinterManagerActivity.startWithQrCode(getContext(), qRCodeInfo);
    }

    @Override
    public void onQrCodeError() {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(getContext(), "二维码有误,请重新扫描");
    }

    @Override
    public void handleIntent(Intent result) {

    }

    @Override
    public void onOperationResult(boolean isSuccess, String message) {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void onRequestFailed(boolean requestType, String message) {
        DialogUtils.dismissDialog(progressDialog);
        ToastUtils.showToast(getContext(), message);
    }

    @Override
    public void onLoadFailed(boolean loadType, String message) {
        ToastUtils.showToast(activity, message);
        DialogUtils.dismissDialog(progressDialog);
    }

    /**
     * Clears the push account only when the resource flag is set, then opens the splash screen and
     * finishes.
     */
    @Override
    public void showLogoutSuccess() {
        if (getResources().getBoolean(R.bool.xiao_mi_set_account)) {
            xiaoMiPushPresenter.setXiaoMiPushAccount("");
        }
        // 退出之后进入导航页
        LoginSplashActivity.start(activity);
        finish();
    }

    /**
     * Hides the connecting dialog opened by autoConnectPrinter, if one exists.
     */
    @Override
    public void showSpinner() {
        if (connectingDialog != null) {
            connectingDialog.hide();
        }
    }
    @Override
    public void showAddress(String name, String street, String description, double lat, double lng) {
    }

    @Override
    public void showConfirmDialog() {

    }

    @Override
    public void showCancelDialog() {

    }

    /**
     * Makes the switch sound play only for the first non-empty account-book load.
     */
    private boolean initialLoad = true;

    /**
     * Cycles through five images by position, for example index 7 gives 7 % 5 = 2 and img_store_3.
     * The default branch is reached only for a negative index, because Java's % keeps the sign.
     */
    private int getStoreImage(int index) {
        int resId;
        // 按位置循环使用5张门店图片
        switch (index % 5) {
            case 0: {
                resId = R.drawable.img_store_1;
            }
            break;
            case 1: {
                resId = R.drawable.img_store_2;
            }
            break;
            case 2: {
                resId = R.drawable.img_store_3;
            }
            break;
            case 3: {
                resId = R.drawable.img_store_4;
            }
            break;
            case 4: {
                resId = R.drawable.img_store_5;
            }
            break;
            default: {
                resId = R.drawable.img_store_1;
            }
        }
        return resId;
    }

    /**
     * 更新门店列表
     *
     * @param accountBookId 当前账套id
     * @param data          新的账套列表
     */
    private void updateStoreList(String accountBookId, List<AccountBooksInfo> data) {
        // Showing the title marks the user as signed in for onClick.
        myStoreTextView.setVisibility(View.VISIBLE);
        // When this flag is set, stores are named from their book info and the title's compound
        // drawables are removed.
        boolean takeout_shop = getResources().getBoolean(R.bool.main_title_takeout_shop);
        final int size = data.size();
        List<StoreBean> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            AccountBooksInfo info = data.get(i);
            BookInfo bookInfo = info.getBookInfo();
            if (bookInfo != null) {
                //1.过滤掉系统注册的账套
                if ("系统注册初始化001".equals(bookInfo.getBookType())) {
                    // Skipped system books still advance i, so the images follow positions in the
                    // incoming data, not in the filtered list.
                    continue;
                }
            }
            String name = info.getAccountBookName();
            // 需要时改为显示账套信息中的门店名称 (a book whose info is not here yet keeps its book name)
            if (takeout_shop && bookInfo != null) {
                // Only applies when book info exists; otherwise the account-book name is kept.
                name = bookInfo.bookName;
            }
            int image = getStoreImage(i);
            StoreBean store = new StoreBean(name, image);
            store.setId(info.getAccountBooksId());
            // Only connected books are enabled; tapping a disabled store shows a toast and does
            // not switch.
            store.setEnable(info.getStatus() == AccountBooksInfo.STATUS_CONNECTED);
            list.add(store);
            // 如果遍历列表时ID一致,则该ID为当前选择的账套
            if (accountBookId.equals(info.getAccountBooksId())) {
                // Uses the position in the filtered list, not i, because skipped system entries
                // would otherwise shift the selection. If no entry matches accountBookId,
                // selectedStoreIndex keeps its previous value while it is still in range.
                selectedStoreIndex = list.size() - 1;
            }
        }

        // 最后添加一个没有id的"新增小店"入口,点击时据此进入新增流程
        list.add(new StoreBean("新增小店", R.drawable.btn_join_store));
        // The add entry means the list is never empty. For example, a previous index of 5 with
        // only two stores (list size 3) is reset to 0.
        if (selectedStoreIndex >= list.size()) {
            selectedStoreIndex = 0;
        }

        storeList = list;
        // Listeners and the draggable setup are applied again on every load, after storeList has
        // been replaced.
        initDraggableListeners();

        refreshStorePages();

        // The clamp above keeps this index valid. With no stores at all, the title shows the add
        // entry's label.
        String storeName = list.get(selectedStoreIndex).getName();
        // 设置当前选择的账套
        myStoreTextView.setText(storeName);
        if (takeout_shop) {
            myStoreTextView.setCompoundDrawables(null, null, null, null);
        }

    }

    /**
     * 自动连接打印机
     *
     * @param printerList 打印机列表
     */
    private void autoConnectPrinter(List<PrinterInfo> printerList) {
        // The toasts treat -1 as no printer configured and 0 as already connected. Any other
        // result opens the connecting dialog through the activity's fragment manager.
        int length = autoConnectPrinterPresenter.autoConnect(printerList);
        if (length == -1) {
            ToastUtils.showToast(activity, "没有设置的打印机");
        } else if (length == 0) {
            ToastUtils.showToast(activity, "打印机已连接");
        } else {
            if (connectingDialog == null) {
                connectingDialog = new ConnectingDialog(activity);
            }
            connectingDialog.show(activity.getFragmentManager(), "ConnectingDialog");
        }
    }

    /**
     * 加载内容的fragment
     */
    private void replaceContentFragment() {
        // A per-book-and-user preference chooses the boss page or the shop-manager page.
        // commitAllowingStateLoss lets this run even after the state has been saved.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (AppPreferences.isMainPageTypeDefault(getBookAndUserId())) {
            contentFragment = new BossMainFragment();
        } else {
            contentFragment = new ShopManagerFragment();
        }

        transaction.replace(R.id.fragment_main_content, contentFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化切换账套的辅助类
     */
    private void initSwitchStoreSound() {
        // Uses the switch-store sound id from SoundIds.
        switchStoreSound = new SoundPlayer(getActivity(), SoundIds.getSwitchStoreSoundId());
    }

    /**
     * 初始化标题区域的视图
     */
    private void initHeaderViews() {
        // Keeps the header from dragging and hides the title until stores load; updateStoreList
        // and initDraggableListeners enable both later.
        setupAvatarBorder();
        boolean scanVisible = getResources().getBoolean(R.bool.main_title_scan_visible);
        scanImageView.setVisibility(scanVisible ? View.VISIBLE : View.GONE);
        setupServiceMenu();
        draggableLayout.setScrollable(false);

        // 我的账套默认设置为隐藏
        myStoreTextView.setVisibility(View.GONE);
    }

    /**
     * Applied again on each account-book load as well as during header setup.
     */
    private void setupAvatarBorder() {
        avatarImageView.setBorderColor(getResources().getColor(R.color.white));
        avatarImageView.setBorderWidth(R.dimen.ring_stroke_width);
        avatarImageView.setCornerRadius(100.0F);
    }

    private void setupServiceMenu() {
        // The click listener matches these exact titles, so renaming an entry means changing the
        // matching branch too.
        List<String> menuTexts = new ArrayList<>();
        Collections.addAll(menuTexts, "店铺服务", "数据同步", "记  一  笔", "打印连接");
        List<Drawable> menuIcons = new ArrayList<>();
        Collections.addAll(menuIcons, ContextCompat.getDrawable(activity, R.drawable.ic_homepage_add_service),
                ContextCompat.getDrawable(activity, R.drawable.ic_homepage_add_synchronization),
                ContextCompat.getDrawable(activity, R.drawable.ic_homepage_add_account),
                ContextCompat.getDrawable(activity, R.drawable.ic_homepage_add_copy));
        servicePopup = new ListPopupMenu(activity, menuIcons, menuTexts, false);
        servicePopup.setOnMenuItemClickListener(new ListPopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onClick(int position, String title) {
                // 店铺服务
                if (("店铺服务").equalsIgnoreCase(title)) {
                    MMRSrvWindowActivity.start(activity);
                } else if ("数据同步".equalsIgnoreCase(title)) {
                    // The flag is set before the sync starts so that showDialog reports its
                    // result; the non-cancelable dialog stays open until that callback arrives.
                    DialogUtils.dismissDialog(progressDialog);
                    progressDialog = LoadingDialogs.createDialog(getContext(), "同步中...");
                    progressDialog.setCancelable(false);
                    syncing = true;
                    // Uploads location with a manual-sync label before the data sync starts.
                    locationPresenter.uploadLocation("手动同步",true);
                    syncPresenter.startSync();
                } else if ("记  一  笔".equalsIgnoreCase(title)) {
                    AddOtherCashBalanceActivity.start(activity);
                } else if ("打印连接".equals(title)) {
                    // While printers have not loaded, the user only gets a toast.
                    if (printerList == null) {
                        ToastUtils.showToast(activity, "正在获取打印机设置信息");
                    } else {
                        autoConnectPrinter(printerList);
                    }
                }

                // Returns true for every item, including titles that match no branch.
                return true;
            }
        });
    }

    /**
     * 初始化可拖动区域的监听
     */
    private void initDraggableListeners() {

        // This resource flag decides whether the store list can be opened at all.
        final boolean isOwnAccountBook = getResources().getBoolean(R.bool.main_account_book_list_visible);

        // 不显示账套列表时,门店名称不响应点击
        if (!isOwnAccountBook) {
            // Removes the listener set in bindClickListeners, so tapping the title does nothing
            // when the list is hidden.
            myStoreTextView.setOnClickListener(null);
        }

        // 初始化可拖动布局
        draggableLayout.setScrollable(isOwnAccountBook);
        draggableLayout.init();

        draggableLayout.setOnDraggedListener(new DraggableRelativeLayout.OnDraggedListener() {
            @Override
            public void onDragged(boolean isMoved) {
                // The title's selected state follows whether the drag left the layout open.
                myStoreTextView.setSelected(isMoved);
            }
        });

        headerViewPager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Dragging is disabled while a finger is on the pager and enabled again on
                // ACTION_UP, so horizontal paging does not move the layout. Returning false lets
                // the pager still handle the event.
                draggableLayout.setScrollable(motionEvent.getAction() == MotionEvent.ACTION_UP);
                return false;
            }
        });
    }

    /**
     * 刷新滑动列表
     */
    private void refreshStorePages() {
        // 重新计算门店页数
        computePageCount();

        // Each page is a GridView whose adapter gets the whole list, the page index and eight
        // items per page.
        List<View> viewList = new ArrayList<>();
        for (int i = 0; i < pageCount; i++) {
            GridView gridView = (GridView) layoutInflater.inflate(R.layout.store_gridview, headerViewPager, false);
            StoreGridAdapter storeGridAdapter = new StoreGridAdapter(getActivity(), storeList, i, 8);
            // Every page receives the same selected index so the current store is highlighted on
            // whichever page holds it.
            storeGridAdapter.setSelectedIndex(selectedStoreIndex);
            gridView.setAdapter(storeGridAdapter);
            viewList.add(gridView);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                    // The item comes from the page adapter, so the store is found within that
                    // page's slice of storeList.
                    final StoreBean store = (StoreBean) adapterView.getItemAtPosition(i);
                    if (!store.isEnable()) {
                        //非属于该用户自己的店铺,提示用户切换效果受限
                        ToastUtils.showToast(getContext(), "您暂时无法切换至此店铺,请咨询店长");
                    } else {
                        // Only the add entry has an empty id; it starts the role-choice flow and
                        // does not switch.
                        if (TextUtils.isEmpty(store.getId())) {
                            ChooseRoleActivity.start(getContext());
                        } else {
                            // Closes the list first; the switch waits in onMove until the closing
                            // movement stops.
                            draggableLayout.setOpened(false);
                            myStoreTextView.setSelected(false);
                            // 等视图移动完毕后再切换账套
                            draggableLayout.setOnMoveListener(new DraggableRelativeLayout.OnMoveListener() {
                                @Override
                                public void onMove(boolean isMoving) {
                                    if (!isMoving) {
                                        // Stays disabled until the switch broadcast arrives in
                                        // onLocalReceive.
                                        myStoreTextView.setEnabled(false);
                                        // 移除OnMoveListener,避免重复切换
                                        draggableLayout.setOnMoveListener(null);
                                        if (accountBookPresenter != null) {
                                            String bookId = store.getId();
                                            FragmentActivity activity = getActivity();
                                            // The host activity, if it implements the listener, is
                                            // told before the presenter starts the switch.
                                            if (activity != null && activity instanceof OnAccountBookSwitchListener) {
                                                ((OnAccountBookSwitchListener) activity).onAccountBookSelected(bookId);
                                            }
                                            accountBookPresenter.switchAccountBook(bookId);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        PagerViewAdapter pagerViewAdapter = new PagerViewAdapter(viewList);
        headerViewPager.setAdapter(pagerViewAdapter);
        // Opens the pager on the page computed from selectedStoreIndex.
        headerViewPager.setCurrentItem(currentPage);

        updatePageDots();

        // Counts include the add entry. Up to 8 fit on one page, so the dots are hidden. For
        // height, 3 stores plus the add entry make 4 and get the smallest header, 5 to 8 the
        // middle one, and more the tallest.
        if (storeList != null && storeList.size() > 0) {
            // 只有一页时隐藏dot圆点
            if (headerDotLayout != null) {
                if (storeList.size() <= 8) {
                    headerDotLayout.setVisibility(View.GONE);
                } else {
                    headerDotLayout.setVisibility(View.VISIBLE);
                }
            }

            // 根据门店数量调整头部高度
            if (storeList.size() <= 4) {
                setHeaderHeight(R.dimen.height_x_x_xlarge);
            } else if (storeList.size() >= 4 && storeList.size() <= 8) {
                setHeaderHeight(R.dimen.height_8x_large);
            } else {
                setHeaderHeight(R.dimen.height_9x_large);
            }
        }
    }

    /**
     * 计算门店列表的页数
     */
    private void computePageCount() {
        // Ceiling division by eight, for example 17 entries give 2 + 1 = 3 pages and 16 give
        // exactly 2. Selected index 9 lands on page 9 / 8 = 1.
        pageCount = (storeList.size() % 8 > 0 ? storeList.size() / 8 + 1 : storeList.size() / 8);
        currentPage = (selectedStoreIndex == -1 ? 0 : selectedStoreIndex / 8);
    }

    /**
     * 给控件绑定监听器
     */
    private void bindClickListeners() {
        // Store text and scan actions depend on whether the title is visible, which onClick checks
        // at the time of the tap.
        avatarImageView.setOnClickListener(this);
        myStoreTextView.setOnClickListener(this);
        scanImageView.setOnClickListener(this);
        addImageView.setOnClickListener(this);
    }

    @Override
    protected void onLazyLoad() {
        // replaceContentFragment must run before contentFragment.lazyLoad, because it creates that
        // fragment.
        accountBookPresenter.loadAccountBookList();
        userPresenter.loadUserInfo();
        replaceContentFragment();
        contentFragment.lazyLoad();
        ServiceAgent agent = UserManager.getInstance(activity).getCurrentUser();
        // PrintManager is set up only for a SyncUserAgent, but printers and templates are
        // requested in every case.
        if (agent instanceof SyncUserAgent) {
            String accountBookId = ((SyncUserAgent) agent).getCurrentBookId();
            PrintManager.getInstance().init(accountBookId, getActivity().getApplicationContext());
        }
        printerPresenter.loadPrinters();
        printerPresenter.loadTemplates();
    }

    @Override
    public void resetLoadState() {
        // Loaders and the child fragment are reset only when isLoaded reports true;
        // contentFragment is null until onLazyLoad has run.
        if (isLoaded()) {
            accountBookPresenter.destroyLoader();
            userPresenter.destroyLoader();
            contentFragment.resetLoadState();
        }

        super.resetLoadState();
    }

    @Override
    public void onDetach() {
        // Resets the load state before detaching so a later attach loads everything again.
        resetLoadState();
        super.onDetach();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so every view field used here has already been found.
        initSwitchStoreSound();
        initHeaderViews();
        bindClickListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the scan started in onClick. The scanned text goes to the QR
        // presenter behind a non-cancelable dialog, and showPrinterManager or onQrCodeError later
        // closes it.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            String qrCode = data.getStringExtra("extra.qrCode");

            DialogUtils.dismissDialog(progressDialog);
            progressDialog = LoadingDialogs.createDialog(getContext(), "处理中..");
            progressDialog.setCancelable(false);
            qrCodePresenter.handleQrCode(qrCode);
        }
    }

    @Override
    public void onClick(View v) {
        // A hidden store title means no account books have loaded, so these taps lead to login or
        // registration.
        if (v.getId() == R.id.fragment_main_title_avatar) {
            if (myStoreTextView.isShown()) {
                MeActivity.start(getContext());
            } else {
                LoginActivity.start(activity);
            }
        } else if (v.getId() == R.id.fragment_main_my_store_tv) {
            if (myStoreTextView.isShown()) {
                // Toggles the list and keeps the title's selected state matching it.
                draggableLayout.setOpened(!draggableLayout.isOpened());
                myStoreTextView.setSelected(draggableLayout.isOpened());
            } else {
                RegisterGuideActivity.start(getActivity());
            }
        } else if (v.getId() == R.id.fragment_main_title_scan_iv) {
            if (myStoreTextView.isShown()) {
                ScanQRCodeActivity.startScanFromFragment(this, 1);
            } else {
                RegisterGuideActivity.start(getActivity());
            }
        } else if (v.getId() == R.id.fragment_main_title_add_iv) {
            showServiceMenu();
        }
    }

    @Override
    public void onDestroy() {
        // Null check covers a destroy before onActivityCreated.
        if (switchStoreSound != null) {
            switchStoreSound.close();
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // Kept for inflating grid pages in refreshStorePages.
        this.layoutInflater = inflater;

        titleView = view.findViewById(R.id.fragment_main_title);
        draggableLayout = (DraggableRelativeLayout) view.findViewById(R.id.fragment_main_draggable_view);
        myStoreTextView = (TextView) view.findViewById(R.id.fragment_main_my_store_tv);

        avatarImageView = (RoundedImageView) view.findViewById(R.id.fragment_main_title_avatar);
        scanImageView = (ImageView) view.findViewById(R.id.fragment_main_title_scan_iv);
        addImageView = (ImageView) view.findViewById(R.id.fragment_main_title_add_iv);

        headerViewPager = (ViewPager) view.findViewById(R.id.fragment_main_header_viewpager);
        headerDotLayout = (LinearLayout) view.findViewById(R.id.fragment_main_header_dot);

        headerLayout = (RelativeLayout) view.findViewById(R.id.fragment_main_header_layout);

        return view;
    }

    @Override
    protected String[] registerLocalReceivers() {
        // Arrays.asList returns a fixed-size list, so the base actions are copied into an
        // ArrayList before the two extra actions are added.
        List<String> list = Arrays.asList(super.registerLocalReceivers());
        List<String> newList = new ArrayList<>();
        newList.addAll(list);
        // 登录广播
        newList.add("action.login");
        // 切换账套的广播
        newList.add("action.switchAccountBook");

        return newList.toArray(new String[1]);
    }

    private void setHeaderHeight(int dimenId) {
        // Converts the dimension resource to pixels and applies it as the header's layout height.
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        layoutParams.height = getResources().getDimensionPixelSize(dimenId);
        headerLayout.setLayoutParams(layoutParams);
    }

    /**
     * 显示服务菜单
     */
    private void showServiceMenu() {
        // 菜单靠屏幕右侧显示,留出5dp的边距
        int offsetX = ScreenUtils.getScreenWidth(activity) - servicePopup.getWidth() - DensityUtils.dpToPx(activity, 5.0F);
        // For example, a 1080 px screen, a 400 px popup and 5 dp at density 3 (15 px) give an x
        // offset of 665, placing the menu at the right edge below the title.
        servicePopup.show(titleView, offsetX, 0);
    }

    /**
     * 切换账套,接口类---更新UI之用
     */
    public interface OnAccountBookSwitchListener {
        /**
         * Called with the chosen book id before accountBookPresenter.switchAccountBook starts the
         * switch.
         */
        void onAccountBookSelected(String id);
    }
}
