/*
 * Inventory list for all warehouses, with a search box and a sort popup that both send requests to
 * inventoryPresenter. onLazyLoad asks for all items with empty keywords and the total amount.
 * showInventoryByKeyword then applies the stored sort and loads SKU data, and showPinyinGroup puts
 * the resulting entries into the adapter and the count text. sortPosition is shared between the
 * popup and that reload path, so a chosen order survives new results.
 */
package com.melvaren.app.ui.main;

import com.melvaren.app.R;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.bean.PinYinInventoryDetail;
import com.melvaren.app.bean.SkuBean;
import com.melvaren.app.callback.InventoryView;
import com.melvaren.app.presenter.IInventoryPresenter;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.InventorySortTypePopup;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 库存: 全部仓库的商品库存, 可按名称/条码搜索, 按进货/出货/库存量排序
 */
public class InventoryFragment extends BaseFragment implements InventoryView, View.OnClickListener {

    private static final String ARG_KEY_BACK_BTN_SHOW = "extra.backBtnShow";
    /** 全部仓库 */
    private static final long ALL_WAREHOUSE = -1;

    private IInventoryPresenter inventoryPresenter;

    private TextView totalCostTv;
    private TextView countTv;
    private EditText searchEt;
    private InventorySortTypePopup sortPopup;
    /**
     * Starts with no sort chosen. It is updated on each popup pick and read by
     * showInventoryByKeyword.
     */
    private int sortPosition = IInventoryPresenter.SORT_NO_POSITION;
    /**
     * Created together with the fragment, not with the view, so the same adapter instance is set
     * on each new list view.
     */
    private InventoryAdapter adapter = new InventoryAdapter();

    public static InventoryFragment newInstance(boolean showBackBtn) {
        Bundle data = new Bundle();
        data.putBoolean(ARG_KEY_BACK_BTN_SHOW, showBackBtn);
        InventoryFragment fragment = new InventoryFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public String getPageId() {
        return "InventoryFragment";
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        // The inventory presenter is bound before super.onAttach and stored by addPresenter.
        PresenterBinder.bindPresenters(this, IInventoryPresenter.class);
        super.onAttach(activity);
    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof IInventoryPresenter) {
            inventoryPresenter = (IInventoryPresenter) presenter;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inventory, container, false);
        View backIv = view.findViewById(R.id.fragment_inventory_back_iv);
        // With no arguments, showBack is false and the back button is hidden.
        boolean showBack = getArguments() != null && getArguments().getBoolean(ARG_KEY_BACK_BTN_SHOW, false);
        backIv.setVisibility(showBack ? View.VISIBLE : View.GONE);
        backIv.setOnClickListener(this);
        view.findViewById(R.id.inventory_sort_ll).setOnClickListener(this);
        totalCostTv = (TextView) view.findViewById(R.id.fragment_inventory_total_tv);
        countTv = (TextView) view.findViewById(R.id.fragment_inventory_count_tv);
        searchEt = (EditText) view.findViewById(R.id.fragment_inventory_search_et);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit starts a search with the trimmed text, including a search with an
                // empty string when the box is cleared.
                inventoryPresenter.searchInventoryByInputName(s.toString().trim());
            }
        });
        ListView listView = (ListView) view.findViewById(R.id.fragment_inventory_lv);
        listView.setAdapter(adapter);
        return view;
    }

    @Override
    protected void onLazyLoad() {
        // Empty name and code filters together with ALL_WAREHOUSE request every item. The total
        // amount uses the same warehouse scope.
        inventoryPresenter.queryInventory("", "", ALL_WAREHOUSE);
        inventoryPresenter.queryTotalInventoryAmount(ALL_WAREHOUSE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fragment_inventory_back_iv) {
            finish();
        } else if (id == R.id.inventory_sort_ll) {
            // The popup is built once. sortPosition is passed as its selected entry only at that
            // point.
            if (sortPopup == null) {
                sortPopup = new InventorySortTypePopup(getContext());
                sortPopup.setData(Arrays.asList("进货量从高到低", "进货量从低到高", "出货量从高到低", "出货量从低到高",
                        "库存量从高到低", "库存量从低到高", "默认排序"), sortPosition);
                sortPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen index is stored before sorting, so later loads through
                        // showInventoryByKeyword keep the order. For example, index 4 is the fifth
                        // label, stock high to low.
                        sortPosition = position;
                        sortPopup.dismiss();
                        inventoryPresenter.searchInventoryBySort(position);
                    }
                });
            }
            sortPopup.show(v);
        }
    }

    /** 库存加载完成: 按当前排序显示, 再刷新多规格商品的库存 */
    @Override
    public void showInventoryByKeyword(List<InventoryDetail> searchResult, String warehouseId) {
        // The stored sort position is applied again to the new result, and warehouseId is passed
        // on to loadSkuData.
        inventoryPresenter.searchInventoryBySort(sortPosition);
        inventoryPresenter.loadSkuData(warehouseId);
    }

    @Override
    public void showPinyinGroup(List<PinYinInventoryDetail> pinyinInventoryList) {
        adapter.setData(pinyinInventoryList);
        // The count text shows the number of grouped entries: 12 entries give "12种商品".
        countTv.setText(pinyinInventoryList.size() + "种商品");
    }

    @Override
    public void showPinyinItems(List<PinYinInventoryDetail> pinyinList) {
        // Only redraws the adapter's current list; the list passed in is not swapped in.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showTotalCost(double averageCostPrice) {
        // The amount is formatted through MoneyUtils.formatMoney before it is shown.
        totalCostTv.setText(MoneyUtils.formatMoney(averageCostPrice));
    }

    @Override
    public void showProductGroup(List<Product> productList) {
    }

    @Override
    public void showProducts(List<Product> productList) {
    }

    @Override
    public void showLetterIndex(List<String> indexList) {
    }

    @Override
    public void showTotalValue(double totalValue) {
    }

    @Override
    public void showTotalQuantity(double totalQuantity) {
    }

    @Override
    public void showSkuItem(SkuBean skuBean) {
    }

    @Override
    public void showInventoryItem(PinYinInventoryDetail inventoryDetail) {
    }

    /**
     * Adapter over the grouped inventory entries. setData keeps the caller's list rather than a
     * copy.
     */
    private class InventoryAdapter extends BaseAdapter {
        private List<PinYinInventoryDetail> items = new ArrayList<>();

        void setData(List<PinYinInventoryDetail> data) {
            items = data;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public PinYinInventoryDetail getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change whenever the list is reordered.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused, and every field is set on each call so no stale text
            // remains.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_inventory_list, parent, false);
            }
            // Each row shows the raw InventoryDetail wrapped by the grouped entry, with the
            // formatted current total count followed by the product unit.
            InventoryDetail detail = getItem(position).getRawDetail();
            ((TextView) convertView.findViewById(R.id.item_inventory_name_tv)).setText(detail.getProductName());
            ((TextView) convertView.findViewById(R.id.item_inventory_category_tv)).setText(detail.getProductCategory());
            ((TextView) convertView.findViewById(R.id.item_inventory_count_tv))
                    .setText(MoneyUtils.formatNumber(detail.currentTotalCount) + detail.getProductUnit());
            return convertView;
        }
    }
}
