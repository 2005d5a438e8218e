/*
 * Presents a paged list of manifests to a ManifestView, with awaiting-payment manifests placed
 * ahead of the general list. The first page of each list comes from a LoaderManager CursorLoader
 * on the manifest content provider. Later pages of the general list come from QueryManifestTask,
 * at an offset equal to the number of manifests already held. Both paths send the shared
 * ManifestCondition as JSON in the selection arguments; screen, reset and search rebuild that
 * condition, clear the general list and restart paging. Return and part-return requests go to
 * ManifestOperateService, and their results come back as local broadcasts that are forwarded to
 * the view.
 */
package com.melvaren.app.presenter.impl;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melvaren.app.callback.presenter.ManifestView;
import com.melvaren.app.presenter.BasePresenter;
import com.melvaren.app.presenter.IManifestPresenter;
import com.melvaren.app.util.DateUtils;
import com.melvaren.lib.modcore.ManifestService;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.ManifestCondition;
import com.melvaren.lib.modservice.bean.ReturnManifestBean;
import com.melvaren.lib.modservice.parser.CursorParser;
import com.melvaren.lib.modservice.provider.ProviderContract;
import com.melvaren.lib.modservice.service.ManifestOperateService;
import com.melvaren.useragent.PermissionManager;
import com.melvaren.useragent.ServiceAgent;
import com.melvaren.useragent.SyncUserAgent;
import com.melvaren.useragent.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单Presenter
 */
public class ManifestPresenter extends BasePresenter implements LoaderManager.LoaderCallbacks<Cursor>, IManifestPresenter{

    // 加载所有单据的id
    private static final int LOADER_ID_ALL_MANIFEST = 0X00;

    // 加载待付款订单id
    private static final int LOADER_ID_WAIT_PAY_MANIFEST = 0X01;

    /**
     * 订单数据offset Key
     */
    private static final String EXTRA_KEY_OFFSET = "extra.offset";
    /**
     * 等待显示的单据列表
     */
    private List<Manifest> mManifestList = new ArrayList<>();

    /**
     * 等待显示的待付款单据列表
     */
    private List<Manifest> mAwaitPayManifestList = new ArrayList<>();

    /**
     * 实际显示的单据列表
     */
    private List<Manifest> mAllManifestList = new ArrayList<>();
    /**
     * UI界面
     */
    private ManifestView mManifestView;

    /**
     * 条件筛选
     */
    private ManifestCondition mManifestCondition = new ManifestCondition();

    /**
     * 查询订单任务
     */
    private QueryManifestTask mQueryManifestTask = null;

    /**
     * 是否有更多订单
     */
    private boolean mHasMoreManifest = true;

    /**
     * 是否加载待付款订单
     */
    private boolean mNeedLoadAwaitPay = false;

    public ManifestPresenter(@NonNull ManifestView manifestView) {
        super(manifestView);
        this.mManifestView = manifestView;
    }

    /**
     * 根据权限设置订单筛选条件
     */
    private void checkManifestPermission() {
        // For staff operators the condition's types are narrowed to 1 and 3. A null or empty array
        // becomes {1, 3}; otherwise other values are dropped while order and duplicates are kept,
        // e.g. {0, 3, 1, 3} becomes {3, 1, 3}, and an array holding neither becomes empty. It runs
        // before each all-manifest query so that the serialized condition carries the restriction.
        if (PermissionManager.isStaff()) {
            // 仅保留单据类型 1 和 3
            if (mManifestCondition.manifestTypes == null || mManifestCondition.manifestTypes.length == 0) {
                mManifestCondition.manifestTypes = new int[]{1, 3};
            } else {
                List<Integer> list = new ArrayList<>();
                for (int i : mManifestCondition.manifestTypes) {
                    if (1 == i) {
                        list.add(1);
                    } else if (3 == i) {
                        list.add(3);
                    }
                }
                mManifestCondition.manifestTypes = new int[list.size()];
                for (int index = 0; index < list.size(); index ++) {
                    mManifestCondition.manifestTypes[index] = list.get(index);
                }
            }
        }
    }


    /**
     * 删除单据
     *
     * @param manifestUUID 单据ID
     * @param manifestType 单据类型
     */
    @Override
    public void deleteManifest(String manifestUUID, int manifestType) {

        // The delete runs synchronously on the calling thread through the content resolver; the
        // provider interprets the selection and its two arguments, the id first and then the type
        // as a string.
        ContentResolver contentResolver = mActivity.getContentResolver();
        Uri uri = ProviderContract.ManifestUris.getManifestUri(mActivity.getPackageName());

        String where = "id=?,type=?";
        String[] selectionArgs = new String[]{manifestUUID, String.valueOf(manifestType)};
        // 根据单据号和单据类型删除单据
        contentResolver.delete(uri, where, selectionArgs);
    }

    @Override
    public void partReturnManifest(ReturnManifestBean manifestBean) {
        // The view is notified through onDateChooseClick before the service starts; the outcome
        // arrives later as an "action.partReturnManifest" broadcast handled in onLocalReceive.
        mManifestView.onDateChooseClick();
        ManifestOperateService.startPartReturnManifest(mContext, manifestBean);
    }

    /**
     * 查询待付款单据
     */
    @Override
    public void queryAwaitPayManifest(boolean needLoadAwaitPay) {
        // Storing the flag makes later screen, reset and search calls reload awaiting-payment
        // manifests too, through resetAwaitPayManifest.
        mNeedLoadAwaitPay = needLoadAwaitPay;
        // Destroying first forces a new loader built from the current condition, because
        // initLoader alone reuses an existing loader with the same id.
        mLoaderManager.destroyLoader(LOADER_ID_WAIT_PAY_MANIFEST);
        mLoaderManager.initLoader(LOADER_ID_WAIT_PAY_MANIFEST, null, this);
    }

    @Override
    public void loadAllManifestList() {
        mLoaderManager.destroyLoader(LOADER_ID_ALL_MANIFEST);
        // No args bundle is passed, so onCreateLoader queries the bare manifest URI without an
        // offset segment.
        mLoaderManager.initLoader(LOADER_ID_ALL_MANIFEST, null, this);
    }

    /**
     * 加载更多的单据列表
     */
    @Override
    public boolean loadMoreManifest() {

        boolean started = true;

        // Returns false only after an earlier page came back empty; a call ignored because a page
        // task is already running still returns true.
        if (mHasMoreManifest) {

            // An empty list means the first page is wanted, so the loader is restarted with offset
            // 0 and its result replaces the list in onLoadFinished.
            if (mManifestList.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putInt(EXTRA_KEY_OFFSET, 0);
                mLoaderManager.destroyLoader(LOADER_ID_ALL_MANIFEST);
                mLoaderManager.initLoader(LOADER_ID_ALL_MANIFEST, bundle, this);
            } else {
                // Later pages use a background task at offset mManifestList.size(), e.g. 20 held
                // manifests gives offset 20; only one task runs at a time.
                if (mQueryManifestTask == null || mQueryManifestTask.getStatus() != AsyncTask.Status.RUNNING) {
                    mQueryManifestTask = new QueryManifestTask(mManifestList.size());
                    mQueryManifestTask.execute();
                }
            }

        } else {
            // Paging has ended, so the view gets onTimeChooseClick instead of a new load.
            started = false;
            if (mManifestView != null) {
                mManifestView.onTimeChooseClick();
            }
        }

        return started;
    }

    @Override
    public void screenManifest(Bundle filterArgs) {
        // The order matters: the condition is rebuilt first, then clearing the list and resetting
        // the flag make loadMoreManifest take the loader path at offset 0 instead of returning
        // early.
        resetManifestCondition(filterArgs);
        mManifestList.clear();
        mHasMoreManifest = true;
        loadMoreManifest();
        // 同时加载待付款单据
        resetAwaitPayManifest();
    }

    @Override
    public void resetFilterCondition() {
        // A null bundle gives a fresh default condition with no filters and no search text.
        resetManifestCondition(null);
        mManifestList.clear();
        mHasMoreManifest = true;
        loadMoreManifest();
        // 同时加待付款单据
        resetAwaitPayManifest();
    }

    @Override
    public void searchManifest(String searchString) {

        // The reload is skipped only when both the new and the stored search text are empty, e.g.
        // null passed while "" is stored, and then the current lists are just shown again. A
        // search drops any screen filters, because the condition is reset before the text is set.
        if (!(TextUtils.isEmpty(searchString) && TextUtils.isEmpty(mManifestCondition.searchText))) {
            resetManifestCondition(null);
            mManifestCondition.searchText = searchString;
            mManifestList.clear();
            mHasMoreManifest = true;
            loadMoreManifest();
            // 同时加待付款单据
            resetAwaitPayManifest();
        } else {
            showManifestList();
        }

    }

    /**
     * 重新加载待付款单据
     */
    private void resetAwaitPayManifest() {
        // This only runs after queryAwaitPayManifest(true), so the awaiting-payment list is
        // otherwise left as it is.
        if (mNeedLoadAwaitPay) {
            mAwaitPayManifestList.clear();
            queryAwaitPayManifest(true);
        }
    }

    /**
     * 重置条件筛选对象
     */
    private void resetManifestCondition(Bundle bundle) {

        // A new object every time, so any field not set below keeps the ManifestCondition default.
        mManifestCondition = new ManifestCondition();

        if (bundle != null) {
            // Dates are read as yyyy-MM-dd text, and clock times are parsed by parseTimeToSeconds.
            // The integer defaults are each mask's "all" bit, so a missing key means no filtering
            // on it.
            String beginTime = bundle.getString("beginDate", "");
            String endTime = bundle.getString("endDate", "");
            String beginClockTime = bundle.getString("beginTime", "");
            String endClockTime = bundle.getString("endTime", "");
            String minAmount = bundle.getString("minAmount");
            String maxAmount = bundle.getString("maxAmount");
            int manifestTypeCondition = bundle.getInt("manifestType", 1);
            int payWayCondition = bundle.getInt("payWay", 1);
            int settleStatusCondition = bundle.getInt("credit", 1);
            // 8192 is 0x2000, the bit that the third-party check below treats as "all".
            int thirdPartTypeCondition = bundle.getInt("thirdPartyType", 8192);
            int selfShopOrderStatusCondition = bundle.getInt("orderStatus", 1);
            mManifestCondition.searchText = bundle.getString("searchString", "");

            if (!TextUtils.isEmpty(beginTime)) {
                long beginSeconds = DateUtils.parseToSeconds(beginTime, "yyyy-MM-dd");
                // The begin date is widened to the start of its day and the end date to the end of
                // its day, so a one-day range covers the whole day; both pass through an int cast.
                mManifestCondition.beginDateTime = DateUtils.getDayStartSeconds((int) beginSeconds);
            }

            if (!TextUtils.isEmpty(endTime)) {
                long endSeconds = DateUtils.parseToSeconds(endTime, "yyyy-MM-dd");
                mManifestCondition.endDateTime = DateUtils.getDayEndSeconds((int) endSeconds);
            }

            if (!TextUtils.isEmpty(beginClockTime)) {
                // Clock times are stored as a fixed reference day plus the seconds of the time of
                // day, so only the time part varies between conditions.
                mManifestCondition.beginTimeOfDay = DateUtils.parseToSeconds("2016-01-01", "yyyy-MM-dd") + DateUtils.parseTimeToSeconds(beginClockTime);
            }

            if (!TextUtils.isEmpty(endClockTime)) {
                mManifestCondition.endTimeOfDay = DateUtils.parseToSeconds("2016-01-01", "yyyy-MM-dd") + DateUtils.parseTimeToSeconds(endClockTime);
            }


            if (!TextUtils.isEmpty(minAmount)) {
                // Non-numeric text makes Double.parseDouble throw NumberFormatException, which is
                // not caught here.
                mManifestCondition.minAmount = Double.parseDouble(minAmount);
            }

            if (!TextUtils.isEmpty(maxAmount)) {
                mManifestCondition.maxAmount = Double.parseDouble(maxAmount);
            }

            List<Integer> list = new ArrayList<>();
            // Bit 1 selects types 0 to 3 and ignores every other bit. Otherwise each bit adds its
            // types: 2→0, 4→1, 8→2, 0x10→3, 0x40→8, 0x80→6, 0x400→9, 0x200→7, 0x100→23, and 0x20
            // adds 8, 6, 9, 7 and 23 together, so duplicates can occur, e.g. 0x60 gives {8, 8, 6,
            // 9, 7, 23}.
            if ((manifestTypeCondition & 1) == 1) {
                list.add(0);
                list.add(1);
                list.add(2);
                list.add(3);
            } else {
                if ((manifestTypeCondition & 2) == 2) {
                    list.add(0);
                }
                if ((manifestTypeCondition & 4) == 4) {
                    list.add(1);
                }
                if ((manifestTypeCondition & 8) == 8) {
                    list.add(2);
                }
                if ((manifestTypeCondition & 0x10) == 0x10) {
                    list.add(3);
                }
                if ((manifestTypeCondition & 0x40) == 0x40) {
                    list.add(8);
                }
                if ((manifestTypeCondition & 0x80) == 0x80) {
                    list.add(6);
                }
                if ((manifestTypeCondition & 0x400) == 0x400) {
                    list.add(9);
                }
                if ((manifestTypeCondition & 0x200) == 0x200) {
                    list.add(7);
                }
                if ((manifestTypeCondition & 0x100) == 0x100) {
                    list.add(23);
                }
                if ((manifestTypeCondition & 0x20) == 0x20) {
                    list.add(8);
                    list.add(6);
                    list.add(9);
                    list.add(7);
                    list.add(23);
                }
            }
            // A mask with no recognised bit, e.g. 0, yields an empty array rather than null.
            int[] manifestTypes = new int[list.size()];
            for (int index = 0; index < list.size(); index ++) {
                manifestTypes[index] = list.get(index);
            }
            mManifestCondition.manifestTypes = manifestTypes;


            // Bit 1 leaves paymentAccounts unset. Otherwise 2→0, 4→1 and 2, 8→3 and 0x10→4, so 6
            // gives {0, 1, 2}.
            if ((payWayCondition & 1) != 1) {
                List<Integer> payWayList = new ArrayList<>();
                if ((payWayCondition & 2) == 2) {
                    payWayList.add(0);
                }
                if ((payWayCondition & 4) == 4) {
                    payWayList.add(1);
                    payWayList.add(2);
                }
                if ((payWayCondition & 8) == 8) {
                    payWayList.add(3);
                }
                if ((payWayCondition & 0x10) == 0x10) {
                    payWayList.add(4);
                }

                int[] payWay = new int[payWayList.size()];
                for (int index = 0; index < payWayList.size(); index ++) {
                    payWay[index] = payWayList.get(index);
                }
                mManifestCondition.paymentAccounts = payWay;
            }

            // The values follow the order of the checks, not bit order: 8→0, 2→2, 0x10→1, 4→3, so
            // 0x1A gives {0, 2, 1}.
            if ((settleStatusCondition & 1) != 1) {
                List<Integer> settleStatusList = new ArrayList<>();
                if ((settleStatusCondition & 8) == 8) {
                    settleStatusList.add(0);
                }
                if ((settleStatusCondition & 2) == 2) {
                    settleStatusList.add(2);
                }
                if ((settleStatusCondition & 0x10) == 0x10) {
                    settleStatusList.add(1);
                }
                if ((settleStatusCondition & 4) == 4) {
                    settleStatusList.add(3);
                }

                int[] settleStatusArray = new int[settleStatusList.size()];
                for (int index = 0; index < settleStatusList.size(); index ++) {
                    settleStatusArray[index] = settleStatusList.get(index);
                }
                mManifestCondition.settleStatuses = settleStatusArray;
            }

            // Only the first matching bit of 0x1000, 0x800 and 0x4000 counts, so 0x1800 gives {1};
            // 0x800 on its own, or no match, gives an empty array.
            if ((thirdPartTypeCondition & 0x2000) != 0x2000) {
                List<Integer> thirdPartTypeList = new ArrayList<>();
                if ((thirdPartTypeCondition & 0x1000) == 0x1000) {
                    thirdPartTypeList.add(1);
                } else if ((thirdPartTypeCondition & 0x800) == 0x800) {
                    // 该筛选项不添加第三方类型
                } else if ((thirdPartTypeCondition & 0x4000) == 0x4000) {
                    thirdPartTypeList.add(0);
                    thirdPartTypeList.add(2);
                    thirdPartTypeList.add(3);
                    thirdPartTypeList.add(4);
                }

                int[] thirdPartTypes = new int[thirdPartTypeList.size()];
                for (int index = 0; index < thirdPartTypeList.size(); index ++) {
                    thirdPartTypes[index] = thirdPartTypeList.get(index);
                }
                mManifestCondition.thirdPartTypes = thirdPartTypes;
            }

            // Bit 1 leaves orderStatus unset; otherwise 2→3, 4→4 and 8→8.
            if ((selfShopOrderStatusCondition & 1) != 1) {
                List<Integer> selfShopOrderStatusList = new ArrayList<>();
                if ((selfShopOrderStatusCondition & 2) == 2) {
                    selfShopOrderStatusList.add(3);
                }
                if ((selfShopOrderStatusCondition & 4) == 4) {
                    selfShopOrderStatusList.add(4);
                }
                if ((selfShopOrderStatusCondition & 8) == 8) {
                    selfShopOrderStatusList.add(8);
                }
                int[] selfShopOrderStatusArray = new int[selfShopOrderStatusList.size()];

                for (int index = 0; index < selfShopOrderStatusList.size(); index ++) {
                    selfShopOrderStatusArray[index] = selfShopOrderStatusList.get(index);
                }
                mManifestCondition.orderStatus = selfShopOrderStatusArray;
            }
        }
    }

    @Override
    public boolean isManifestCanBeDeleted(String manifestUUID, int manifestType) {

        // Deletion is allowed exactly when the manifest service reports the manifest as unpaid.
        return getManifestService().isManifestUnpaid(manifestUUID, manifestType);
    }

    protected ManifestService getManifestService() {

        ServiceAgent serviceAgent = UserManager.getInstance(mContext).getCurrentUser();
        // Returns null when no user is logged in.
        return serviceAgent == null ? null : serviceAgent.getServiceManager().getManifestService();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {

        Uri uri;
        CursorLoader loader = null;

        // The offset comes from the args bundle and is appended as a path segment only when it is
        // zero or more; a null bundle (loadAllManifestList) gives -1 and so the bare URI.
        if (loaderId == LOADER_ID_ALL_MANIFEST) {

            uri = ProviderContract.ManifestUris.getManifestUri(mActivity.getPackageName());

            int offset = args != null ? args.getInt(EXTRA_KEY_OFFSET, -1) : -1;
            if (offset >= 0) {
                uri = Uri.withAppendedPath(uri, String.valueOf(offset));
            }
            // 检测当前操作员权限
            checkManifestPermission();
            // The whole condition travels as JSON in the single selection argument, after the
            // staff narrowing above.
            loader = new CursorLoader(mActivity, uri, null, "condition = ?",
                    new String[]{JSON.toJSONString(mManifestCondition)}, null);

        } else if (loaderId == LOADER_ID_WAIT_PAY_MANIFEST) {

            uri = ProviderContract.ManifestUris.getAwaitPayManifestUri(mActivity.getPackageName());

            // The awaiting-payment query always starts at offset "0" and uses the shared condition
            // as it stands; checkManifestPermission is not called on this path.
            loader = new CursorLoader(mActivity, uri, null, "offset = ? , manifestCondition = ?",
                    new String[]{"0", JSON.toJSONString(mManifestCondition)}, null);
        }

        // Any other loader id yields null.
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Any loader delivery cancels a pending page task, so a page fetched for the old list is
        // not appended to the newly loaded one.
        if (mQueryManifestTask != null) {
            mQueryManifestTask.cancel(true);
            mQueryManifestTask = null;
        }

        int loaderId = loader.getId();

        if (loaderId == LOADER_ID_ALL_MANIFEST) {

            // The first page replaces the general list rather than adding to it; an empty result
            // sets mHasMoreManifest to false, so later loadMoreManifest calls stop.
            mManifestList = CursorParser.getManifests(cursor);
            mHasMoreManifest = mManifestList.size() > 0;

        } else if (loaderId == LOADER_ID_WAIT_PAY_MANIFEST) {

            mAwaitPayManifestList = CursorParser.getManifests(cursor);
        }

        // 刷新显示数据
        showManifestList();
    }

    private void showManifestList() {
        // The shared display list is rebuilt each time, with awaiting-payment manifests first and
        // then the general list, and the same list object is passed to the view. It is cleared
        // even when the view is gone.
        mAllManifestList.clear();
        if (mManifestView != null) {
            mAllManifestList.addAll(mAwaitPayManifestList);
            mAllManifestList.addAll(mManifestList);
            mManifestView.onManifestsLoaded(mAllManifestList);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public void onLocalReceive(Intent intent) {

        String action = intent.getAction();

        // Both actions carry "extra.result". The description is read only on failure and stays ""
        // on success, and the last argument tells the view whether it was a part return.
        if ("action.returnManifest".equals(action) || "action.partReturnManifest".equals(action)) {

            boolean result = intent.getBooleanExtra("extra.result", false);
            String resultDescription = "";

            if (!result) {
                resultDescription = intent.getStringExtra("extra.resultDesc");
            }
            if ("action.partReturnManifest".equals(action)) {

                mManifestView.onReturnResult(result, resultDescription, true);
            } else {

                mManifestView.onReturnResult(result, resultDescription, false);
            }

        } else {
            // Other actions are left to the base presenter.
            super.onLocalReceive(intent);
        }
    }

    @Override
    public String[] registerLocalReceivers() {

        // These are the two actions that onLocalReceive handles itself.
        return new String[] {
                "action.returnManifest",
                "action.partReturnManifest"};
    }

    @Override
    public void returnManifest(Manifest manifest, String password) {

        // As with a part return, the view is notified first; the result arrives as an
        // "action.returnManifest" broadcast.
        mManifestView.onDateChooseClick();
        ManifestOperateService.startReturnManifest(mContext, manifest, password);
    }

    @Override
    public void destroyLoader() {
        // Resetting the lists and the flag makes the next loadMoreManifest start again at offset 0
        // through the loader.
        mManifestList.clear();
        mHasMoreManifest = true;
        mAwaitPayManifestList.clear();
        mAllManifestList.clear();

        mLoaderManager.destroyLoader(LOADER_ID_ALL_MANIFEST);
        mLoaderManager.destroyLoader(LOADER_ID_WAIT_PAY_MANIFEST);
    }

    @Override
    public void onDestroyView() {
        // Loaders and the page task are stopped before the view reference is cleared, so no late
        // result reaches a destroyed view through them.
        destroyLoader();
        if (mQueryManifestTask != null) {
            mQueryManifestTask.cancel(true);
            mQueryManifestTask = null;
        }
        mManifestView = null;
        super.onDestroyView();
    }

    private BookMember getCurrentBookMember() {
        ServiceAgent serviceAgent = UserManager.getInstance(mContext).getCurrentUser();
        // A member exists only for a SyncUserAgent; any other agent, or no user, gives null.
        if (serviceAgent instanceof SyncUserAgent) {
            return ((SyncUserAgent) serviceAgent).getSelfMember();
        } else {
            return null;
        }
    }

    /**
     * 过滤发货单
     *
     * @param manifestList 原始单据列表
     * @return 过滤后的单据列表
     */
    @Override
    public List<Manifest> filterShipmentManifestIfNecessary(List<Manifest> manifestList) {

        BookMember member = getCurrentBookMember();
        // Unless the current member has the role id compared here, manifests of types 0 and 2 are
        // removed into a new list. With that role, the input list object is returned unchanged.
        if (member == null || !member.getRoleUUID().equals("05A7D86A-99B7-11E5-A26A-6D60D60F6875")) {
            List<Manifest> manifests = new ArrayList<>();
            for (Manifest manifest : manifestList) {
                if (manifest.getType() != 0
                        && manifest.getType() != 2) {
                    manifests.add(manifest);
                }
            }
            manifestList = manifests;
        }
        return manifestList;
    }

    /**
     * 查询订单的AsyncTask
     */
    private class QueryManifestTask extends AsyncTask<Void, Void, List<Manifest>> {

        /**
         * The URI, resolver and condition JSON are captured when the task is built, on the calling
         * thread, so later changes to mManifestCondition do not affect a running task.
         */
        private Uri queryUri = null;
        private ContentResolver contentResolver;
        private String conditionJson;

        QueryManifestTask(int offset) {
            if (mActivity != null) {
                // The offset is the last path segment, e.g. offset 20 queries the manifest URI
                // followed by "/20".
                this.queryUri = Uri.withAppendedPath(ProviderContract.ManifestUris.getManifestUri(mActivity.getPackageName()), String.valueOf(offset));
                this.contentResolver = mContext.getContentResolver();
            }
            // 检测当前操作员权限
            checkManifestPermission();
            this.conditionJson = JSON.toJSONString(mManifestCondition);
        }

        @Override
        protected List<Manifest> doInBackground(Void... params) {

            List<Manifest> manifestList = null;

            // Cancellation is checked before the query and again before parsing. A cancelled task
            // returns null, and the cursor is closed in both cases.
            if (!isCancelled()) {
                Cursor cursor = contentResolver.query(queryUri, null, "condition = ?",
                        new String[]{conditionJson}, null);

                if (!isCancelled()) {
                    manifestList = CursorParser.getManifests(cursor);
                }

                if (cursor != null) {
                    cursor.close();
                }
            }

            return manifestList;
        }

        @Override
        protected void onPostExecute(List<Manifest> manifestList) {
            super.onPostExecute(manifestList);
            // A non-empty page is appended and shown, and the task reference is cleared. An empty
            // page marks the end of paging and notifies the view through onTimeChooseClick.
            mHasMoreManifest = manifestList.size() > 0;

            if (manifestList.size() > 0) {
                mQueryManifestTask = null;
                mManifestList.addAll(manifestList);
                showManifestList();
            } else {
                if (mManifestView != null) {
                    mManifestView.onTimeChooseClick();
                }
            }
        }
    }
    
}
