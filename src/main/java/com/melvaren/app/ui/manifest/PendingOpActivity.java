/*
 * Lists parked sale manifests and lets the user resume one, check it out, add products to it or
 * delete it. onCreate creates the three presenters, loads the stored manifests and binds the
 * manifest service. showManifests copies the loaded list and shows it, and bindService hands the
 * bound service to manifestOpPresenter. Swipe-menu items and row taps look up the manifest by
 * position in pendingManifests, pass it to manifestOpPresenter.recoverManifest and then open the
 * next screen. Deletion goes through a confirm dialog to stashManifestPresenter, and its result
 * only shows a toast.
 */
package com.melvaren.app.ui.manifest;

import com.melvaren.app.R;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.ManifestListView;
import com.melvaren.app.callback.ManifestServiceView;
import com.melvaren.app.callback.PlaceholderView;
import com.melvaren.app.presenter.IManifestOpPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.IServicePresenter;
import com.melvaren.app.presenter.IStashManifestPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.ui.account.CheckoutActivity;
import com.melvaren.app.ui.manifest.adapter.ManifestAdapter;
import com.melvaren.app.ui.product.ChooseProductActivity;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modservice.service.ManifestOperateService;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:挂单管理页面
 * <p>
 */
public class PendingOpActivity extends BaseActivity implements View.OnClickListener, PlaceholderView, ManifestServiceView, ManifestListView {

    /**
     * Description:启动挂单页面
     *
     * @param context context
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, PendingOpActivity.class);
        context.startActivity(intent);
    }

    private View backButton;
    private TextView titleTextView;

    private View emptyView;
    private SwipeMenuListView listView;

    /**
     * 挂单列表数据提供器
     */
    private ManifestAdapter adapter;
    /**
     * 显示数据
     */
    private List<Manifest> pendingManifests;

    /*=============================== 各种presenter ===============================*/
    /**
     * 挂单相关Presenter
     */
    private IStashManifestPresenter stashManifestPresenter;
    /**
     * 服务绑定的Presenter
     */
    private IServicePresenter servicePresenter;

    /**
     * 挂单操作的Presenter
     */
    private IManifestOpPresenter manifestOpPresenter;


    /**
     * Dispatches on the item id set in initSwipeMenu, not on the item's index: 2 deletes, 1 checks
     * out and 0 adds products.
     */
    private SwipeMenuListView.OnMenuItemClickListener menuItemClickListener = new SwipeMenuListView.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // position indexes pendingManifests, which is the list given to the adapter, so rows
            // and data line up only while both are updated together.
            Manifest manifest = pendingManifests.get(position);
            // Declared final so the dialog listener can use it after this method returns.
            final String manifestId = manifest.getId();

            switch (menu.getMenuItem(index).getId()) {
                case 2: {
                    DialogInterface.OnClickListener sureListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs only when the user confirms; the result comes back through
                            // setEmptyVisible.
                            stashManifestPresenter.deleteManifest(manifestId);
                        }
                    };

                    DialogUtils.showConfirmDialog(mContext, "删除挂单", "挂单删除后不可恢复，确定要删除？", "删除", "取消", sureListener, null);
                    break;
                }

                case 1: { // 结账
                    // The manifest goes to the operation presenter before the checkout screen
                    // starts.
                    manifestOpPresenter.recoverManifest(manifest);
                    CheckoutActivity.start(mContext);
                    break;
                }

                case 0: { // 添加商品
                    // As for checkout, the manifest is recovered first, then the product picker
                    // opens in its pending-manifest mode.
                    manifestOpPresenter.recoverManifest(manifest);
                    ChooseProductActivity.startFromPending(mContext);
                    break;
                }

                default:
                    break;
            }

            // Closes the open swipe menu after any item, unknown ids included; returning true
            // marks the click as handled.
            listView.smoothCloseMenu();
            return true;
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A plain tap recovers the manifest and opens the sale screen, with no menu involved.
            Manifest manifest = pendingManifests.get(position);
            manifestOpPresenter.recoverManifest(manifest);
            SaleManifestActivity.start(mContext);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Presenters are created before super.onCreate, so they exist before the base class setup
        // and before the load and bind calls below.
        PresenterBinder.createPresenters(this, IStashManifestPresenter.class, IServicePresenter.class, IManifestOpPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manifest_pending);

        findWidget();
        initWidget();
        setListener();

        // The load answers through showManifests and the bind through bindService;
        // manifestOpPresenter gets the service only when bindService runs.
        stashManifestPresenter.loadStashManifest();
        servicePresenter.bindManifestOpService();
    }

    @Override
    protected String getPageId() {
        return "挂单列表";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        listView = (SwipeMenuListView) findViewById(R.id.activity_manifest_pending_lv);
        emptyView = findViewById(R.id.activity_manifest_empty_view);
        backButton = findViewById(R.id.common_title_back_btn);
        titleTextView = (TextView) findViewById(R.id.common_title_content_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        initSwipeMenu();

        titleTextView.setText("挂单管理");
    }

    @Override
    protected void setListener() {
        super.setListener();
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through and
        // nothing happens.
        if (v.getId() == R.id.common_title_back_btn) {
            onBackPressed();
            return;
        }
    }

    /**
     * Description:初始化侧滑菜单
     */
    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Only rows of view type 1 get menu items; any other type gets an empty menu.
                switch (menu.getViewType()) {
                    case 1: {
                        SwipeMenuItem deleteItem = new SwipeMenuItem(PendingOpActivity.this);
                        deleteItem.setBackground(R.color.x_dark_gray);
                        // Each item is 70 dp wide, converted to pixels for the screen density,
                        // e.g. 140 px at density 2.0.
                        deleteItem.setWidth(DensityUtils.dpToPx(PendingOpActivity.this, 70.0F));
                        deleteItem.setIcon(R.drawable.pending_more_open_delete);
                        // These ids, not the order the items are added in, are what
                        // menuItemClickListener switches on.
                        deleteItem.setId(2);
                        menu.addMenuItem(deleteItem);

                        SwipeMenuItem addItem = new SwipeMenuItem(PendingOpActivity.this);
                        addItem.setBackground(R.color.x_dark_gray);
                        addItem.setWidth(DensityUtils.dpToPx(PendingOpActivity.this, 70.0F));
                        addItem.setTitle("继续添加");
                        addItem.setIcon(R.drawable.pending_more_open_add);
                        addItem.setId(0);
                        menu.addMenuItem(addItem);

                        SwipeMenuItem checkoutItem = new SwipeMenuItem(PendingOpActivity.this);
                        checkoutItem.setBackground(R.color.x_dark_gray);
                        checkoutItem.setWidth(DensityUtils.dpToPx(PendingOpActivity.this, 70.0F));
                        checkoutItem.setTitle("结账");
                        checkoutItem.setIcon(R.drawable.pending_more_open_checkout);
                        checkoutItem.setId(1);
                        menu.addMenuItem(checkoutItem);
                        break;
                    }
                    default:
                        break;
                }
            }
        };

        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(menuItemClickListener);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Description:更新listView的内容，并切换列表与空视图的显示
     */
    private void updateListVisibility() {
        // A null or empty list hides the list and shows emptyView instead.
        if (pendingManifests != null && pendingManifests.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // The adapter is created only once, with type -1 and a null second argument; later
            // calls just pass it the refreshed list.
            if (adapter == null) {
                adapter = new ManifestAdapter(this, null, listView);
                adapter.setType(-1);
                listView.setAdapter(adapter);
            }
            adapter.setManifests(pendingManifests);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示数量
     *
     * @param count 数量
     */
    @Override
    public void showManifestCount(int count) {
        // do nothing
    }

    /**
     * Description:绑定上{@link ManifestOperateService}时候的回调
     *
     * @param service 成功绑定上的服务
     */
    @Override
    public void bindService(@NonNull ManifestOperateService service) {
        // Hands the bound service to the operation presenter, which has no service before this
        // callback.
        manifestOpPresenter.init(service);
    }

    /**
     * Description:显示{@link Manifest},在局部视图中
     *
     * @param pendingManifests {@link Manifest} 需要展现的数据集合
     */
    @Override
    public void showManifests(List<Manifest> pendingManifests) {
        // An empty result closes the screen instead of showing emptyView.
        if (pendingManifests.isEmpty()) {
            finish();
        } else {
            // The field keeps its own list, cleared and refilled, so the adapter and click
            // listeners keep the same list object across reloads.
            if (this.pendingManifests == null) {
                this.pendingManifests = new ArrayList<>();
            } else {
                this.pendingManifests.clear();
            }
            this.pendingManifests.addAll(pendingManifests);
            updateListVisibility();
        }
    }

    /**
     * Description:删除挂单返回删除结果
     *
     * @param deleteSuccess delete result
     */
    @Override
    public void setEmptyVisible(boolean deleteSuccess) {
        // Only a toast is shown here; the list is not reloaded in this callback.
        if (deleteSuccess) {
            ToastUtils.showShort(this, "删除成功");
        } else {
            ToastUtils.showShort(this, "删除失败");
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // After passing the presenter to the base class, each one is stored in its typed field by
        // an instanceof check; a presenter matching none of the three types is not stored here.
        super.addPresenter(presenter);
        if (presenter instanceof IManifestOpPresenter) {
            manifestOpPresenter = (IManifestOpPresenter) presenter;
        } else if (presenter instanceof IStashManifestPresenter) {
            this.stashManifestPresenter = (IStashManifestPresenter) presenter;
        } else if (presenter instanceof IServicePresenter) {
            this.servicePresenter = (IServicePresenter) presenter;
        }
    }
}
