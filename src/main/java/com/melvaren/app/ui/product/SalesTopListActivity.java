/*
 * Shows a ranking of up to twenty products, by sales or by gross profit depending on the
 * show_sales_top boolean resource. onCreate creates an IBossMainInfoPresenter before
 * super.onCreate, and addPresenter stores it. initWidget sets the title and runs the matching
 * query. Results arrive through either showSalesTop overload, which fills the list or shows the
 * empty view, and the other view callbacks do nothing.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.callback.bossmaininfo.BossMainInfoView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.bossmaininfo.IBossMainInfoPresenter;
import com.melvaren.app.ui.main.adapter.SalesRankAdapter;
import com.melvaren.lib.modcore.model.BookMember;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.List;

public class SalesTopListActivity extends BaseActivity implements BossMainInfoView {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SalesTopListActivity.class));
    }

    private RecyclerView recyclerView;
    private View emptyView;
    private SalesRankAdapter adapter;

    private IBossMainInfoPresenter bossMainInfoPresenter;

    @Override
    protected String getPageId() {
        return "销量前二十";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        recyclerView = (RecyclerView) findViewById(R.id.sale_top_list_rv);
        emptyView = findViewById(R.id.default_product_tv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        // The same flag picks both the title and the query, so the two always match.
        boolean showSalesTop = mContext.getResources().getBoolean(R.bool.show_sales_top);
        if (showSalesTop) {
            mTitleTv.setText("销量前二十");
        } else {
            mTitleTv.setText("毛利前二十");
        }

        // The query is skipped when addPresenter stored no presenter.
        if (bossMainInfoPresenter != null) {
            if (showSalesTop) {
                bossMainInfoPresenter.querySalesTop();
            } else {
                bossMainInfoPresenter.queryTodayGrossProfit();
            }
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        // Starts empty; the showSalesTop callbacks replace its items.
        adapter = new SalesRankAdapter(this, new ArrayList<>(), true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PresenterBinder.createPresenters(this, IBossMainInfoPresenter.class);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_top_list);

        findWidget();
        initWidget();
        setListener();
    }

    @Override
    public void showSalesAmount(double sales, int orders) {

    }

    @Override
    public void showPurchaseAmount(double gross, int orders) {

    }

    /**
     * 显示前二十的信息
     *
     * @param total    总量
     * @param sales    相对应的产品的数值
     * @param products 相对应的商品
     */
    @Override
    public void showSalesTop(double total, List<Double> sales, List<Product> products) {
        // An empty product list shows the placeholder and hides the list.
        if (products.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            List<SalesRankAdapter.ProductSales> productSaleses = new ArrayList<>();
            // Sales and products are paired by index, and the break after index 19 keeps at most
            // twenty rows; for example, 25 products give rows for indexes 0 to 19.
            for (int i = 0; i < products.size(); i++) {
                productSaleses.add(new SalesRankAdapter.ProductSales(products.get(i), sales.get(i)));
                if(i == 19){
                    break;
                }
            }
            adapter.setItems(productSaleses);
        }

    }

    @Override
    public void showPerson(BookMember member, double sales) {

    }

    /**
     * 显示销量前二十的信息
     *
     * @param sales      相对应的产品的销量
     * @param products   相对应的商品
     */
    @Override
    public void showSalesTop(List<Double> sales, List<Product> products) {
        // Shows the same rows as the three-argument overload, which also does not use its total.
        if (products.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            List<SalesRankAdapter.ProductSales> productSaleses = new ArrayList<>();
            for (int i = 0; i < products.size(); i++) {
                // Pairs sales and products by index and stops after twenty rows, as in the other
                // overload.
                productSaleses.add(new SalesRankAdapter.ProductSales(products.get(i), sales.get(i)));
                if(i == 19){
                    break;
                }
            }
            adapter.setItems(productSaleses);
        }

    }

    @Override
    public void addPresenter(IPresenter iPresenter) {
        super.addPresenter(iPresenter);
        if (iPresenter instanceof IBossMainInfoPresenter) {
            bossMainInfoPresenter = (IBossMainInfoPresenter) iPresenter;
        }
    }

}
