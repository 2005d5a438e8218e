/*
 * Shows a boss's home dashboard with today's sales, purchase and gross-profit figures, a
 * three-item product ranking, the day's best seller with a profit rate, and shortcuts to other
 * screens. Presenters are requested in onAttach, and addPresenter stores each one it receives by
 * type; onLazyLoad then fires every query. The show* callbacks fill the views bound in
 * onCreateView and prepared in onActivityCreated. salesAmount and salesProfit arrive through
 * separate callbacks, and each callback recomputes the rate. creditWindow is filled from the
 * service-window list and read when the credit shortcut is tapped.
 */
package com.melvaren.app.ui.main;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.ServerWindowView;
import com.melvaren.app.callback.bossmaininfo.BossMainInfoView;
import com.melvaren.app.module.base.R;
import com.melvaren.app.presenter.IMMRSrvWindowPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.bossmaininfo.IBossMainInfoPresenter;
import com.melvaren.app.ui.WebViewActivity;
import com.melvaren.app.ui.account.AccountListActivity;
import com.melvaren.app.ui.analysis.AnalysisActivity;
import com.melvaren.app.ui.main.adapter.SalesRankAdapter;
import com.melvaren.app.ui.product.SalesTopListActivity;
import com.melvaren.app.ui.user.MMRSrvWindowActivity;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.ButtonTouchListener;
import com.melvaren.app.widget.decoration.SpaceItemDecoration;
import com.melvaren.app.widget.permission.MMRTextView;
import com.melvaren.lib.common.strings.ToastUtils;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.useragent.bean.MMRSrvWindow;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the shortcuts and as the view for both presenters, so the
 * presenter callbacks below write straight into this fragment's widgets.
 */
public class BossMainFragment extends BaseFragment implements View.OnClickListener, ServerWindowView, BossMainInfoView {

    /**
     * Null until addPresenter receives a matching presenter; onLazyLoad calls it without a null
     * check.
     */
    private IBossMainInfoPresenter bossMainInfoPresenter;
    private IMMRSrvWindowPresenter serviceWindowPresenter;

    // 功能区
    private TextView bookTv;
    private TextView performanceTv;
    private TextView creditTv;
    private TextView financeTv;

    // 数据区
    private TextView todaySalesAmountTv;
    private TextView todayPurchaseAmountTv;
    private MMRTextView todayGrossProfitTv;

    // 销量Top3
    private TextView salesTopTwentyTv;
    private TextView salesTopTitleTv;
    private RecyclerView salesTopRecyclerView;
    private SalesRankAdapter salesTopAdapter;
    private View defaultProductTv;

    // 最高销售员
    private ImageView personAvatarIv;
    private TextView personNameTv;
    private TextView personProfitTv;
    private TextView personSalesAccountTv;
    private View defaultSellerTv;
    private RelativeLayout bestSellerLayout;

    /**
     * Bounded once in initSalesTopList and shared by the sales and purchase rows.
     */
    private Drawable increaseDrawable;
    private Drawable decreaseDrawable;

    /**
     * Stays null until showServerWindows finds a window whose image URL contains "loan"; while
     * null, the credit shortcut only shows an error toast.
     */
    private MMRSrvWindow creditWindow;

    /**
     * Last amount from showSalesAmount; the divisor in updateProfitRate, so 0 means no rate is
     * shown.
     */
    private double salesAmount;
    /**
     * Best seller's profit, set only when showPerson gets a non-empty user id.
     */
    private double salesProfit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_boss, container, false);

        bookTv = (TextView) view.findViewById(R.id.book_tv);
        performanceTv = (TextView) view.findViewById(R.id.performance_tv);
        creditTv = (TextView) view.findViewById(R.id.credit_tv);
        financeTv = (TextView) view.findViewById(R.id.finance_tv);

        todayGrossProfitTv = (MMRTextView) view.findViewById(R.id.main_today_gross_profit_tv);
        todaySalesAmountTv = (TextView) view.findViewById(R.id.main_today_sales_amount_tv);
        todayPurchaseAmountTv = (TextView) view.findViewById(R.id.main_today_purchase_amount_tv);

        salesTopTwentyTv = (TextView) view.findViewById(R.id.sales_top_twenty_tv);
        salesTopTitleTv = (TextView) view.findViewById(R.id.sales_top_three_tv);
        salesTopRecyclerView = (RecyclerView) view.findViewById(R.id.sales_top_three_rv);

        personAvatarIv = (ImageView) view.findViewById(R.id.person_avatar_iv);
        personNameTv = (TextView) view.findViewById(R.id.person_name_tv);
        personProfitTv = (TextView) view.findViewById(R.id.person_profit_tv);
        personSalesAccountTv = (TextView) view.findViewById(R.id.person_sales_account_tv);
        defaultProductTv = view.findViewById(R.id.default_product_tv);
        defaultSellerTv = view.findViewById(R.id.default_seller_tv);
        bestSellerLayout = (RelativeLayout) view.findViewById(R.id.best_seller_rl);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        // Presenters are requested before super.onAttach runs, and their references are filled in
        // through addPresenter.
        PresenterBinder.createPresenters(this, IBossMainInfoPresenter.class, IMMRSrvWindowPresenter.class);
        super.onAttach(context);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化销量Top list
        initSalesTopList();

        // 设置点击监听器
        setClickListeners();
    }

    /**
     * 初始化销量 top 列表
     */
    private void initSalesTopList() {
        increaseDrawable = getResources().getDrawable(R.drawable.increase);
        // Bounds are needed because setCompoundDrawables draws with the drawable's own bounds;
        // without them the arrow would have zero size.
        increaseDrawable.setBounds(0, 0, increaseDrawable.getMinimumWidth(), increaseDrawable.getMinimumHeight());
        decreaseDrawable = getResources().getDrawable(R.drawable.decrease);
        decreaseDrawable.setBounds(0, 0, decreaseDrawable.getMinimumWidth(), decreaseDrawable.getMinimumHeight());
        // Three columns so the top-three ranking fits on one row.
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3, RecyclerView.VERTICAL, false);

        salesTopRecyclerView.setLayoutManager(layoutManager);
        salesTopRecyclerView.addItemDecoration(new SpaceItemDecoration(3, getResources().getDimensionPixelSize(R.dimen.padding_large), false));
        salesTopRecyclerView.setHasFixedSize(true);

        // Starts empty; the showSalesTop callbacks replace its items.
        salesTopAdapter = new SalesRankAdapter(activity, new ArrayList<SalesRankAdapter.ProductSales>());
        salesTopRecyclerView.setAdapter(salesTopAdapter);
    }

    /**
     * 设置点击监听器
     */
    private void setClickListeners() {
        bookTv.setOnClickListener(this);
        bookTv.setOnTouchListener(new ButtonTouchListener());

        performanceTv.setOnClickListener(this);
        performanceTv.setOnTouchListener(new ButtonTouchListener());

        creditTv.setOnClickListener(this);
        creditTv.setOnTouchListener(new ButtonTouchListener());

        financeTv.setOnClickListener(this);
        financeTv.setOnTouchListener(new ButtonTouchListener());

        salesTopTwentyTv.setOnClickListener(this);
        salesTopTwentyTv.setOnTouchListener(new ButtonTouchListener());
    }

    @Override
    protected void onLazyLoad() {

        bossMainInfoPresenter.queryTodayShipmentAmount();
        bossMainInfoPresenter.queryTodayPurchaseAmount();

        // Both branches query gross profit, but only the flag-on branch queries the sales ranking;
        // with the flag off, the ranking comes from the gross-profit callback, so the titles
        // switch to profit wording.
        if (getResources().getBoolean(R.bool.show_sales_top)) {
            bossMainInfoPresenter.querySalesTop();
            bossMainInfoPresenter.queryTodayGrossProfit();
            salesTopTitleTv.setText("销量Top3");
            salesTopTwentyTv.setText("查看销量前二十");
        } else {
            bossMainInfoPresenter.queryTodayGrossProfit();
            salesTopTitleTv.setText("毛利Top3");
            salesTopTwentyTv.setText("查看毛利前二十");
        }
        bossMainInfoPresenter.queryTodayBestSeller();

        serviceWindowPresenter.listServiceWindow();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.book_tv) {
            AccountListActivity.launch(activity);
        } else if (id == R.id.performance_tv) {
            AnalysisActivity.start(activity);
        } else if (id == R.id.credit_tv) {
            // Opens the loan window's link under the finance theme only after the service-window
            // list has supplied it.
            if (creditWindow != null) {
                WebViewActivity.start(activity, R.style.AppTheme_Finance, creditWindow.serverHref, creditWindow.windowName);
            } else {
                ToastUtils.show(activity, "服务器错误");
            }
        } else if (id == R.id.finance_tv) {
            MMRSrvWindowActivity.start(activity);
        } else if (id == R.id.sales_top_twenty_tv) {
            SalesTopListActivity.start(activity);
        }
    }

    @Override
    public String getPageSuffix() {
        return "老板首页";
    }

    @Override
    public String getPageId() {
        return "老板首页";
    }

    @Override
    public void showSalesTop(List<Double> profitList, List<Product> itemsList) {
        // An empty list shows the placeholder and leaves any earlier items in the adapter.
        if (itemsList.size() == 0) {
            defaultProductTv.setVisibility(View.VISIBLE);
        } else {
            defaultProductTv.setVisibility(View.GONE);
            List<SalesRankAdapter.ProductSales> list = new ArrayList<>();
            // Copies at most three entries: with five products the loop adds indices 0, 1 and 2,
            // then breaks. profitList is read at the same index, so it needs an entry for each
            // copied product.
            for (int i = 0; i < itemsList.size(); i++) {
                list.add(new SalesRankAdapter.ProductSales(itemsList.get(i), profitList.get(i)));
                // 最多显示前3项
                if (i == 2) {
                    break;
                }
            }
            salesTopAdapter.setItems(list);
        }
    }

    /**
     * 更新利润率
     */
    private void updateProfitRate() {
        // Skipping a zero amount avoids division by zero. With profit 250 and amount 1000 the text
        // is "25%"; with profit 1 and amount 3 it is 33.333…, cut to two fraction digits as
        // "33.33%" in the default locale format.
        if (salesAmount != 0) {
            final NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(2);
            final String profitRate = numberFormat.format(salesProfit / salesAmount * 100);
            personSalesAccountTv.setText(profitRate + "%");
        }
    }

    @Override
    public void showSalesTop(double profit, List<Double> profitList, List<Product> itemsList) {
        // The gross-profit figure is set whatever the flag says.
        todayGrossProfitTv.setText(MoneyUtils.formatAmount(profit));

        // Gross profit is always shown, but this list is only filled when the sales-top flag is
        // off. When it is on, the list comes through showSalesTop(sales, products) instead.
        if (!getResources().getBoolean(R.bool.show_sales_top)) {
            // Same three-item cap and placeholder handling as the two-argument showSalesTop.
            if (!itemsList.isEmpty()) {
                defaultProductTv.setVisibility(View.GONE);
                List<SalesRankAdapter.ProductSales> list = new ArrayList<>();
                for (int i = 0; i < itemsList.size(); i++) {
                    list.add(new SalesRankAdapter.ProductSales(itemsList.get(i), profitList.get(i)));
                    if (i == 2) {
                        break;
                    }
                }

                salesTopAdapter.setItems(list);
            } else {
                defaultProductTv.setVisibility(View.VISIBLE);
            }
        }

    }

    @Override
    public void showSalesAmount(double amount, int scaleType) {
        // The padding only affects the arrow set below.
        todaySalesAmountTv.setText(MoneyUtils.formatAmount(amount));
        todaySalesAmountTv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));

        // Stored before the rate update so the new amount is the divisor. If this arrives before
        // showPerson, salesProfit is still 0 and the rate reads "0%" until showPerson recomputes
        // it.
        salesAmount = amount;

        // A scaleType of 0 changes neither the arrow nor the colour, so whatever an earlier call
        // set stays visible.
        if (scaleType > 0) {
            // 设置向上的箭头
            todaySalesAmountTv.setCompoundDrawables(null, null, increaseDrawable, null);
            todaySalesAmountTv.setTextColor(getResources().getColor(R.color.primary));
        } else if (scaleType < 0) {
            // 向下的箭头
            todaySalesAmountTv.setCompoundDrawables(null, null, decreaseDrawable, null);
            todaySalesAmountTv.setTextColor(getResources().getColor(R.color.font_color_22A387));
        }
        updateProfitRate();
    }

    @Override
    public void showPerson(BookMember bookMember, double profit) {
        // An empty user id means there is no best seller. The placeholder is shown, and
        // salesProfit keeps its previous value.
        if ("".equals(bookMember.getUserId())) {
            defaultSellerTv.setVisibility(View.VISIBLE);
            bestSellerLayout.setVisibility(View.GONE);
        } else {
            defaultSellerTv.setVisibility(View.GONE);
            bestSellerLayout.setVisibility(View.VISIBLE);

            salesProfit = profit;

            // 头像
            String avatarUrl = bookMember.getAvatarUrl();
            if (!TextUtils.isEmpty(avatarUrl)) {
                // The avatar string is turned into a local drawable resource id, not loaded as a
                // remote image.
                int result = ImageUtils.getDrawableResId(getActivity(), avatarUrl);
                personAvatarIv.setImageResource(result);
            } else {
                personAvatarIv.setImageResource(R.drawable.avatar_default);
            }

            // 名字
            String nameStr = bookMember.getRemarks();
            if (TextUtils.isEmpty(nameStr)) {
                nameStr = bookMember.getNickname();
                if (TextUtils.isEmpty(nameStr)) {
                    nameStr = bookMember.getPhone();
                    if (TextUtils.isEmpty(nameStr)) {
                        nameStr = bookMember.getUserId();
                    }
                }
            }
            personNameTv.setText(nameStr);

            personProfitTv.setText(MoneyUtils.formatAmount(profit));

            // 更新销利率
            updateProfitRate();
        }
    }

    @Override
    public void showServerWindows(boolean status, String errMsg, ArrayList<MMRSrvWindow> windowList) {
        if (!status) {
            // An empty server message is replaced with a generic connection-failure text before
            // the toast.
            if ("".equals(errMsg)) {
                errMsg = "服务器连接失败";
            }
            ToastUtils.show(activity, errMsg);
        } else {
            // Takes the first window whose image URL contains "loan". If none matches, an earlier
            // creditWindow is kept.
            if (windowList != null && windowList.size() > 0) {
                for (MMRSrvWindow window : windowList) {
                    if (window.imageUrl.contains("loan")) {
                        creditWindow = window;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        // Each presenter is kept by its interface type; any other presenter is only registered
        // through super.addPresenter.
        if (presenter instanceof IBossMainInfoPresenter) {
            bossMainInfoPresenter = (IBossMainInfoPresenter) presenter;
        } else if (presenter instanceof IMMRSrvWindowPresenter) {
            serviceWindowPresenter = (IMMRSrvWindowPresenter) presenter;
        }
    }

    @Override
    public void showPurchaseAmount(double amount, int scaleType) {
        todayPurchaseAmountTv.setText(MoneyUtils.formatAmount(amount));
        todayPurchaseAmountTv.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding_small));

        // Same arrow and colour rules as showSalesAmount, but the purchase amount is not stored
        // and does not affect the profit rate.
        if (scaleType > 0) {
            // 设置向上的箭头
            todayPurchaseAmountTv.setCompoundDrawables(null, null, increaseDrawable, null);
            todayPurchaseAmountTv.setTextColor(getResources().getColor(R.color.primary));
        } else if (scaleType < 0) {
            // 向下的箭头
            todayPurchaseAmountTv.setCompoundDrawables(null, null, decreaseDrawable, null);
            todayPurchaseAmountTv.setTextColor(getResources().getColor(R.color.font_color_22A387));
        }
    }
}
