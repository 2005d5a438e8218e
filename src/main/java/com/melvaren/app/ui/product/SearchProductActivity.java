/*
 * Searches a list of choosable products handed in by the caller and returns the one the user taps.
 * start stores the list in a static map under the caller's hashCode and puts only that key in the
 * Intent. initWidget takes the list back out of the map, and onDestroy removes the entry once the
 * page is finishing. Each text change reruns filterProducts over the full list and replaces the
 * adapter's items. Tapping a result sets it as the RESULT_OK data and closes the page.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvaren.app.base.BaseActivity;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.ui.product.adapter.ProductSearchAdapter;
import com.melvaren.app.util.PhoneValidator;
import com.melvaren.app.widget.SearchView;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 搜索商品页面
 */

public class SearchProductActivity extends BaseActivity {

    /**
     * Choice lists handed over in memory instead of through the Intent, keyed by the caller's
     * hashCode. An entry stays here until the search page using it finishes.
     */
    private static HashMap<Integer, ArrayList<ChooseProductItem>> pendingChooseItems = new HashMap<>();

    public static void start(final Activity context, final int requestCode, final int manifestType, final ArrayList<ChooseProductItem> chooseItems) {

        // Two launches from the same caller object share a key, so the later call replaces the
        // earlier list in the map.
        final int listKey = context.hashCode();

        Intent intent = new Intent(context, SearchProductActivity.class);
        intent.putExtra("extra_manifest_type", manifestType);
        intent.putExtra("extra_choose_item_list_key", listKey);

        pendingChooseItems.put(listKey, chooseItems);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 搜索输入框
     */
    private SearchView searchView;
    /**
     * 搜索的结果列表
     */
    private ListView resultListView;
    /**
     * 可以添加的商品列表
     */
    private ArrayList<ChooseProductItem> chooseItems;
    /**
     * 展示结果的适配器
     */
    private ProductSearchAdapter resultAdapter;

    @Override
    protected String getPageId() {
        return "SearchProductActivity";
    }

    @Override
    protected void findWidget() {
        super.findWidget();
        searchView = (SearchView) findViewById(R.id.search_product_search_view);
        resultListView = (ListView) findViewById(R.id.choose_product_search_result_lv);
    }

    @Override
    protected void initWidget() {
        super.initWidget();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(false);
        }

        searchView.prepareSearch();
        searchView.setHint(R.string.hint_search_product);

        Intent intent = getIntent();
        // Defaults to 0 when absent and is only passed on to the result adapter.
        int manifestType = intent.getIntExtra("extra_manifest_type", 0);

        int listKey = intent.getIntExtra("extra_choose_item_list_key", 0);

        // The list stays until this page finishes, so a recreated page finds it again. After a
        // process restart the lookup finds nothing and the search runs over an empty list.
        chooseItems = pendingChooseItems.get(listKey);
        if (chooseItems == null) {
            chooseItems = new ArrayList<>();
        }

        resultAdapter = new ProductSearchAdapter(this, manifestType, new ArrayList<>());
        resultListView.setAdapter(resultAdapter);
    }

    @Override
    protected void setListener() {
        super.setListener();
        searchView.setOnSearchViewClickListener(searchViewListener);

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter maps the row position back to the ChooseProductItem it shows.
                ChooseProductItem chooseItem = resultAdapter.getChooseItem(position);

                // 将商品通过onActivityResult返回给前一个界面
                Intent intent = new Intent();
                intent.putExtra("extra_key_search_product", chooseItem);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_product);
        findWidget();
        initWidget();
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Only a real finish removes the entry; a destroy that is followed by recreation leaves it
        // for the new instance.
        if (isFinishing()) {
            pendingChooseItems.remove(getIntent().getIntExtra("extra_choose_item_list_key", 0));
        }
        super.onDestroy();
    }

    private SearchView.OnSearchListener searchViewListener = new SearchView.OnSearchListener() {
        @Override
        public void onSearchCancel() {
            // Cancelling the search closes the page without setting a result.
            finish();
        }

        @Override
        public void onSearchTextChanged(String searchName) {
            // Filters the full chooseItems list every time, so deleting characters widens the
            // results again.
            ArrayList<ChooseProductItem> filterProducts = filterProducts(searchName);
            resultAdapter.setItems(filterProducts);
        }
    };

    private ArrayList<ChooseProductItem> filterProducts(String searchName) {
        ArrayList<ChooseProductItem> resultItems = new ArrayList<>();
        // When PhoneValidator.isLetters accepts the query, it is matched against the product
        // name's pinyin initials; otherwise it is matched against the name itself. Barcode and
        // merchant code are checked in both cases.
        boolean isName = PhoneValidator.isLetters(searchName);
        for (ChooseProductItem item : chooseItems) {
            Product product = item.product;
            String matchStr = isName ? item.getProductNamePinyinFirstWord() : product.getName();
            // Matching uses String.contains, so it is a case-sensitive substring test on each
            // field.
            if (matchStr.contains(searchName) ||
                    product.getProductBarCode().contains(searchName) ||
                    product.getProductMerchantCode().contains(searchName)) {
                resultItems.add(item);
            }
        }
        return resultItems;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cancel, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        if (item.getItemId() == R.id.menu_item_cancel) {
            // Cancel goes through onBackPressed, the same path as the back key.
            onBackPressed();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

}
