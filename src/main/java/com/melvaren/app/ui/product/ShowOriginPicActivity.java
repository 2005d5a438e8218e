/*
 * Shows a product's or cuisine's original images full screen in a pager, opened with a zoom
 * animation. initWidget asks the product presenter for one record by uuid. The answer arrives in
 * onProductLoaded or onCuisineLoaded, and both hand it to onProductUpdated, which collects the
 * image names, opens the pager at the requested image and builds one dot per image. currentIndex
 * is shared by the pager setup and the page listener to track which dot is highlighted, and the
 * adapter's close callback finishes with the reverse animation.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.product.ProductView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.product.IProductPresenter;
import com.melvaren.app.ui.product.adapter.ImagePagerAdapter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductUnit;

import java.util.ArrayList;
import java.util.List;

public class ShowOriginPicActivity extends BaseActivity implements ProductView, ImagePagerAdapter.OnCloseListener {

    private ViewPager viewPager;
    private LinearLayout dotContainer;

    /**
     * Uuid passed to the presenter query.
     */
    private String itemProductUuid;
    /**
     * Image name asked for by the caller, used only to choose the starting page.
     */
    private String imageName;
    /**
     * Index of the shown page and highlighted dot, moved by the page change listener.
     */
    private int currentIndex;
    /**
     * Count of non-empty image names; at zero, no adapter is set and no dots are drawn.
     */
    private int imageCount;

    private IProductPresenter productPresenter;

    @Override
    public void onProductsLoaded(List<Product> productList) {

    }

    @Override
    public void onProductLoaded(Product product) {
        // queryOneProduct answers here; a product's images take the same path as a cuisine's.
        onProductUpdated(product);
    }

    @Override
    public void onProductUpdated(Product model) {
        // Names are taken in the fixed order imageName to imageName5 and empty ones are skipped:
        // "a", "", "c" gives [a, c], so "c" is at page 1.
        List<String> imageNameList = new ArrayList<>();

        if (!TextUtils.isEmpty(model.imageName)) {
            imageNameList.add(model.imageName);
        }

        if (!TextUtils.isEmpty(model.imageName2)) {
            imageNameList.add(model.imageName2);
        }

        if (!TextUtils.isEmpty(model.imageName3)) {
            imageNameList.add(model.imageName3);
        }

        if (!TextUtils.isEmpty(model.imageName4)) {
            imageNameList.add(model.imageName4);
        }

        if (!TextUtils.isEmpty(model.imageName5)) {
            imageNameList.add(model.imageName5);
        }

        imageCount = imageNameList.size();
        // The first image is shown when the requested name is not among the collected ones.
        currentIndex = indexOfImage(imageNameList);
        if (!imageNameList.isEmpty()) {

            ImagePagerAdapter adapter = new ImagePagerAdapter(this, imageNameList, true);
            adapter.setOnCloseListener(this);

            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(currentIndex);
        }
        showDots();
    }

    @Override
    public void onCuisinesLoaded(List<Cuisine> cuisineList) {

    }

    @Override
    public void onProductUnitsLoaded(List<ProductUnit> productUnitList) {

    }

    @Override
    public void onCuisineLoaded(Cuisine cuisine) {
        // A Cuisine is passed where a Product is expected, so cuisine images go through the same
        // collection.
        onProductUpdated(cuisine);
    }

    @Override
    public void onBooleanResult(Boolean success) {

    }

    @Override
    public void onLoadingChanged(boolean loading) {

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        // Keeps the typed product presenter that initWidget queries.
        super.addPresenter(presenter);
        if (presenter instanceof IProductPresenter) {
            productPresenter = (IProductPresenter) presenter;
        }
    }

    @Override
    protected void findWidget() {
        super.findWidget();

        viewPager = (ViewPager) findViewById(R.id.show_origin_pic_vp);
        dotContainer = (LinearLayout) findViewById(R.id.show_origin_pic_dot);
    }

    @Override
    protected String getPageId() {
        return "显示商品原图";
    }

    @Override
    protected void initWidget() {
        super.initWidget();

        Intent intent = getIntent();
        itemProductUuid = intent.getStringExtra("extra.itemProductUuid");
        imageName = intent.getStringExtra("extra.imageName");
        // The flag defaults to false, so startShowOriginPic, which does not set it, always queries
        // a product.
        boolean isCuisineType = intent.getBooleanExtra("extra.isCuisineType", false);

        if (isCuisineType) {
            productPresenter.queryOneCuisine(itemProductUuid);
        } else {
            productPresenter.queryOneProduct(itemProductUuid);
        }
    }

    /**
     * 放大动画打开ShowOriginPicActivity
     *
     * @param activity          来源Activity
     * @param itemProductUuid   需要显示原图的商品
     * @param imageName         需要显示第几张原图
     */
    public static void startShowOriginPic(Activity activity, String itemProductUuid, String imageName) {
        Intent intent = new Intent(activity, ShowOriginPicActivity.class);
        intent.putExtra("extra.itemProductUuid", itemProductUuid);
        intent.putExtra("extra.imageName", imageName);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_zoom_open, 0);
    }

    public static void startShowOriginPicCuisine(Activity activity, String itemProductUuid, String imageName, boolean isCuisineType) {
        Intent intent = new Intent(activity, ShowOriginPicActivity.class);
        intent.putExtra("extra.itemProductUuid", itemProductUuid);
        intent.putExtra("extra.imageName", imageName);
        intent.putExtra("extra.isCuisineType", isCuisineType);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_zoom_open, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IProductPresenter.class);
        super.onCreate(savedInstanceState);

        // Full screen is set before the content view is set.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_product_show_origin_pic);

        findWidget();
        initWidget();
    }

    @Override
    public void closeWithAnimation() {
        // The close zoom plays as this page's exit, with no enter animation for the page below.
        finish();
        overridePendingTransition(0, R.anim.activity_zoom_close);
    }

    public void showDots() {
        if (imageCount > 0) {
            // Existing dots are cleared first so a repeated load does not add duplicates.
            dotContainer.removeAllViews();
            for (int i = 0; i < imageCount; i++) {
                dotContainer.addView(LayoutInflater.from(this).inflate(R.layout.product_vp_dot, dotContainer, false));
            }
            // currentIndex is in range here because indexOfImage never returns below 0 and the
            // index comes from the same list whose size is imageCount.
            dotContainer.getChildAt(currentIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray_deep);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    dotContainer.getChildAt(currentIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray);
                    dotContainer.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.shape_circle_gray_deep);
                    currentIndex = position;
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * indexOf gives -1 for a name not in the list, which is clamped to the first page: for [a, b,
     * c], "b" gives 1 and "x" gives 0.
     */
    private int indexOfImage(List<String> imageNameList) {
        return Math.max(0, imageNameList.indexOf(imageName));
    }
}
