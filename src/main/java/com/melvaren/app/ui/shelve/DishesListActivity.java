/*
 * Lists cuisines so their dishes can be put on or taken off takeout platforms, and routes each row
 * action to a presenter. onCreate binds the product and dish presenters, sets up the list, and
 * asks the product presenter for all cuisines; onCuisinesLoaded then installs a new CuisineAdapter
 * and fills the title and count labels. Take-on and take-off open the same platform popup. Each
 * action sets its own selection listener on that popup, and turns the chosen zero-based entry into
 * a platform number by adding one. Take-off and swipe delete call the dish presenter, and
 * onTakeOffResult and onCuisineDeleted report the outcome with a toast.
 */
package com.melvaren.app.ui.shelve;

import com.melvaren.app.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.callback.takeout.DishesView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.presenter.takeout.IDishPresenter;
import com.melvaren.app.ui.product.ProductEditActivity;
import com.melvaren.app.ui.shelve.adapter.CuisineAdapter;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.util.DialogUtils;
import com.melvaren.app.widget.ListPopupMenu;
import com.melvaren.app.widget.LoadingDialogs;
import com.melvaren.app.widget.SearchView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;
import com.melvaren.useragent.bean.takeout.DishesBean;
import com.yanzhenjie.recyclerview.swipe.Closeable;
import com.yanzhenjie.recyclerview.swipe.OnSwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 描述：菜品上下架列表
 */

public class DishesListActivity extends BaseActivity implements
        View.OnClickListener,
        ProductView,
        DishesView,
        CuisineAdapter.OnCuisineActionListener,
        OnSwipeMenuItemClickListener {
    private LinearLayout sortContainer, categoryLayout, unitLayout, skuLayout;
    private ImageView searchImage;
    private SearchView searchView;
    private TextView titleText, countText;
    private ImageButton addButton;
    private SwipeMenuRecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private IProductPresenter productPresenter;
    private IDishPresenter dishPresenter;
    private CuisineAdapter cuisineAdapter;

    /**
     * Holds the most recent loading dialog, created when a take-off is sent; onCuisinesLoaded,
     * onTakeOffResult and onBooleanResult dismiss it.
     */
    private Dialog loadingDialog;

    /**
     * One popup is shared by take-on and take-off; whichever action last set its listener decides
     * what a selection does.
     */
    private ListPopupMenu platformMenu;

    /**
     * Starts the list with no extras, since all its data is queried in onCreate.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DishesListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate; addPresenter stores the product and dish presenters in their
        // fields, and productPresenter is used at the end of onCreate.
        PresenterBinder.bindPresenters(this, IProductPresenter.class, IDishPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dish_shelve_list);

        findWidget();
        initWidget();
        setListener();

        // The result arrives in onCuisinesLoaded, which creates cuisineAdapter. Until then the scroll
        // listener and the swipe menu handler have no adapter to read.
        productPresenter.queryAllCuisine();
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        sortContainer = (LinearLayout) findViewById(R.id.product_list_sort_container);
        categoryLayout = (LinearLayout) findViewById(R.id.category_ly);
        unitLayout = (LinearLayout) findViewById(R.id.unit_ly);
        skuLayout = (LinearLayout) findViewById(R.id.sku_ly);
        searchImage = (ImageView) findViewById(R.id.search_iv);
        searchView = (SearchView) findViewById(R.id.product_sv);
        recyclerView = (SwipeMenuRecyclerView) findViewById(R.id.product_srv);
        titleText = (TextView) findViewById(R.id.product_title_tv);
        countText = (TextView) findViewById(R.id.count_tv);
        addButton = (ImageButton) findViewById(R.id.add_ib);
    }

    @Override
    protected String getPageId() {
        return "菜品上下架";
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        setTitle("菜品");
        layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        initSwipeMenu();
        // Only builds the platform popup here; onTakeOn and onTakeOff show it.
        showPlatformDialog();

        float v = getResources().getDimension(R.dimen.activity_horizontal_margin);
        com.e.decoration.DividerDecoration dd = new com.e.decoration.DividerDecoration.Builder(mContext)
                .drawable(R.drawable.divider_horizontal_shape)
                .margin((int) v, 0)
                .build();
        recyclerView.addItemDecoration(dd);
    }

    @Override
    protected void setListener() {
        super.setListener();
        categoryLayout.setOnClickListener(this);
        unitLayout.setOnClickListener(this);
        skuLayout.setOnClickListener(this);
        searchImage.setOnClickListener(this);
        recyclerView.setSwipeMenuItemClickListener(this);
        addButton.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Keeps the title in step with scrolling. The adapter's items mix String headers
                // and Product rows, so the first visible entry yields either the header text
                // itself or the product's type.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                Object o = cuisineAdapter.getItems().get(firstVisibleItemPosition);
                if (o instanceof String) {
                    titleText.setText((String) o);
                } else if (o instanceof Product) {
                    titleText.setText(((Product) o).type);
                }
            }
        });
    }

    private void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // only rows of view type 1 get a delete action
                if (1 == viewType) {
                    int colorPrimary = R.color.primary;
                    // Width is 70dp converted to pixels; a height of -1 equals
                    // ViewGroup.LayoutParams.MATCH_PARENT, so the button fills the row height.
                    SwipeMenuItem deleteButton = new SwipeMenuItem(mContext)
                            .setBackgroundColorResource(colorPrimary).setText("删除").setTextColor(Color.WHITE).setTextSize(18).setWidth(DensityUtils.dpToPx(mContext, 70.0F)).setHeight(-1);
                    rightMenu.addMenuItem(deleteButton);
                }
            }
        };
        recyclerView.setSwipeMenuCreator(creator);
    }

    /**
     * Builds the popup without showing it. Entry order matters because callers map index 0 to
     * platform 1 and index 1 to platform 2.
     */
    private void showPlatformDialog() {
        platformMenu = new ListPopupMenu(this, "选择外卖平台");
        List<String> items = new ArrayList<>();
        items.add("美团");
        items.add("饿了么");
        platformMenu.setItems(items);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_ib) {
            // An empty id opens the editor for a new product; onItemClick passes the same mode
            // value 2 together with a cuisine uuid.
            ProductEditActivity.start(mContext, "", 2);
        }

    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> cuisineList) {
        // Closes any loading dialog still open before the new adapter replaces the old one.
        DialogUtils.dismissDialog(loadingDialog);
        // A new adapter and listener are built on every load, not updated in place.
        cuisineAdapter = new CuisineAdapter(mContext, cuisineList);
        cuisineAdapter.setOnCuisineActionListener(this);
        recyclerView.setAdapter(cuisineAdapter);

        // With a null or empty list the title is hidden and the count reads 0. Otherwise the title
        // starts at the first cuisine's type and the count is the list size, so 12 cuisines give a
        // count of 12.
        if (cuisineList == null || cuisineList.isEmpty()) {
            titleText.setVisibility(View.GONE);
            titleText.setText("");
            countText.setText(String.format(Locale.CHINA, "%d件菜品", 0));
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(cuisineList.get(0).type);
            countText.setText(String.format(Locale.CHINA, "%d件菜品", cuisineList.size()));
        }
    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> adapterList) {

    }

    @Override
    public void onProductsLoaded(List<Product> dataList) {

    }

    @Override
    public void onProductUpdated(Product product) {

    }

    @Override
    public void onProductLoaded(Product product) {

    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {

    }

    @Override
    public void onLoadingChanged(boolean success) {
    }

    @Override
    public void showDishes(List<DishesBean> dishes) {

    }

    @Override
    public void onTakeOffResult(boolean success) {
        // Closes the dialog opened in onTakeOff before the result toast.
        DialogUtils.dismissDialog(loadingDialog);
        if (success) {
            ToastUtils.show(mContext, "下架成功");
        } else {
            ToastUtils.show(mContext, "下架失败");
        }
    }

    @Override
    public void onDishesSynced(boolean result) {

    }

    @Override
    public void onTakeOnResult(boolean result) {

    }

    @Override
    public void onItemClick(Cuisine cuisine) {
        // Opens the editor for the tapped cuisine by its uuid.
        ProductEditActivity.start(mContext, cuisine.uuid, 2);
    }

    @Override
    public void onTakeOn(final Cuisine cuisine) {
        // A duplicate product name stops the take-on before any platform is offered.
        if (productPresenter.isProductNameDuplicate(cuisine.name)) {
            ToastUtils.show(this, "商品名重复了，请修改后上架");
        } else {
            platformMenu.showAtBottom(recyclerView);
            platformMenu.setListener(new ListPopupMenu.OnItemSelectedListener() {
                @Override
                public void onItemSelected(int index, String itemText) {
                    // The popup index is zero-based while platforms start at 1, so picking the
                    // second entry passes platform 2 to DishesTakeOnActivity.
                    DishesTakeOnActivity.start(mContext, cuisine, index + 1);
                }
            });
        }
    }

    @Override
    public void onTakeOff(final Cuisine cuisine) {
        platformMenu.showAtBottom(recyclerView);
        platformMenu.setListener(new ListPopupMenu.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index, String itemText) {
                // takeOff takes a list, so the single cuisine is wrapped in one.
                ArrayList<Cuisine> list = new ArrayList<>();
                list.add(cuisine);
                int platform = index + 1;
                // Sends a take-off only when the cuisine has a bind ID for that platform and its
                // status there is 0; in every other case nothing is sent and a toast says no
                // take-off is needed.
                if (!TextUtils.isEmpty(cuisine.takeout.getBindID(platform)) && cuisine.takeout.getStatus(platform) == 0) {
                    loadingDialog = LoadingDialogs.createDialog(mContext, "下架中...");
                    dishPresenter.takeOff(list, platform);
                } else {
                    ToastUtils.show(mContext, "该菜品无需下架");
                }
            }
        });
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // Each presenter is stored by its interface; a presenter of neither type goes only to the
        // base class.
        super.addPresenter(presenter);
        if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        } else if (presenter instanceof IDishPresenter) {
            dishPresenter = (IDishPresenter) presenter;
        }
    }

    @Override
    public void onCuisineDeleted(boolean result) {
        if (result) {
            ToastUtils.show(mContext, "删除成功");
        } else {
            ToastUtils.show(mContext, "删除失败");
        }
    }

    @Override
    public void onItemClick(Closeable closeable, int adapterPosition, int menuPosition, int direction) {
        // Only Cuisine items at the swiped position are deleted; any other item type is ignored.
        Object item = cuisineAdapter.getItem(adapterPosition);
        if (item instanceof Cuisine) {

            dishPresenter.deleteCuisine((Cuisine) item);
        }
    }

    @Override
    public void onBooleanResult(Boolean aBoolean) {
        // Closes any loading dialog, then shows the raw boolean appended to the result label.
        DialogUtils.dismissDialog(loadingDialog);
        ToastUtils.showLong(mContext, "菜品更新结果: " + aBoolean);
    }
}
