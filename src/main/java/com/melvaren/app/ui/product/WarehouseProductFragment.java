/*
 * Shows and edits opening inventory rows (count and price) for a warehouse in one of three modes,
 * selected by navigatePosition: 0 for SKU value combinations, 1 for product units, 2 for a
 * ready-made list. Each factory writes its own argument bundle. onActivityCreated reads the
 * bundle, turns unit prices into totals once, adds rows that are missing to
 * beginningInventoryList, and builds a BeginningInventoryAdapter over the result. The value
 * presenter is created in onAttach and is used only in mode 0 to compute combinations. Callers
 * read the edited rows back through the getNonEmpty methods, which skip rows whose count and price
 * are both zero.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.callback.sku.SkuMapView;
import com.melvaren.app.presenter.IPresenter;
import com.melvaren.app.presenter.PresenterBinder;
import com.melvaren.app.presenter.sku.ISkuValuePresenter;
import com.melvaren.app.ui.product.adapter.BeginningInventoryAdapter;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;
import com.melvaren.lib.modcore.model.Warehouse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class WarehouseProductFragment extends BaseFragment implements SkuMapView {

    private RecyclerView recyclerView;

    private ISkuValuePresenter skuValuePresenter;

    private BeginningInventoryAdapter adapter;

    /**
     * Mode selector read from the arguments: 0, 1 and 2 each build the adapter differently, and
     * any other value leaves it null.
     */
    private int navigatePosition;

    private Warehouse warehouse;

    private Product product;

    private boolean isEdit;

    /**
     * Shared with the adapter in modes 0 and 2. Missing rows are appended to it, and prices are
     * rewritten in place.
     */
    private ArrayList<BeginningInventoryInfo> beginningInventoryList;

    private static final String EXTRA_NAVIGATE_POSITION = "extra.navigatePosition";
    private static final String EXTRA_WAREHOUSE = "extra.warehouse";
    private static final String EXTRA_PRODUCT = "extra.product";
    private static final String EXTRA_SKU_MAP = "extra.skuMap";
    private static final String EXTRA_BEGIN_INVENTORY = "extra.beginInventory";
    private static final String EXTRA_IS_EDIT = "extra.isEdit";
    /**
     * Argument flag that marks the price conversion as done, so running onActivityCreated again
     * with the same arguments does not multiply twice.
     */
    private static final String EXTRA_PRICE_TOTALED = "extra.priceTotaled";
    /**
     * SKU type buckets from the arguments; mode 0 combines one value from each bucket into a row.
     */
    private HashMap<String, List<SKUValue>> skuMap;


    /**
     * Builds arguments for mode 1; no skuMap is stored, so mode 0 would build no adapter from
     * these arguments.
     */
    public static WarehouseProductFragment newInstanceForProduct(int navigatePosition,
                                                                 @NonNull Product product,
                                                                 Warehouse warehouse,
                                                                 ArrayList<BeginningInventoryInfo> beginningInventoryInfos,
                                                                 boolean isEdit) {
        WarehouseProductFragment fragment = new WarehouseProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_NAVIGATE_POSITION, navigatePosition);
        bundle.putParcelable(EXTRA_WAREHOUSE, warehouse);
        bundle.putParcelable(EXTRA_PRODUCT, product);
        bundle.putParcelableArrayList(EXTRA_BEGIN_INVENTORY, beginningInventoryInfos);
        bundle.putBoolean(EXTRA_IS_EDIT, isEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds arguments for mode 0. The map travels as a Serializable, so its value lists must be
     * serializable too.
     */
    public static WarehouseProductFragment newInstanceForSkus(int navigatePosition,
                                                              Warehouse warehouse,
                                                              HashMap<String, List<SKUValue>> skuMap,
                                                              ArrayList<BeginningInventoryInfo> beginningInventoryInfos,
                                                              boolean isEdit) {
        WarehouseProductFragment fragment = new WarehouseProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_NAVIGATE_POSITION, navigatePosition);
        bundle.putParcelable(EXTRA_WAREHOUSE, warehouse);
        bundle.putSerializable(EXTRA_SKU_MAP, skuMap);
        bundle.putParcelableArrayList(EXTRA_BEGIN_INVENTORY, beginningInventoryInfos);
        bundle.putBoolean(EXTRA_IS_EDIT, isEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Builds arguments for mode 2. No warehouse is stored, which is enough because mode 2 never
     * reads one.
     */
    public static WarehouseProductFragment newInstance(int navigatePosition,
                                                       ArrayList<BeginningInventoryInfo> beginningInventoryList,
                                                       boolean isEdit) {
        WarehouseProductFragment fragment = new WarehouseProductFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_NAVIGATE_POSITION, navigatePosition);
        bundle.putParcelableArrayList(EXTRA_BEGIN_INVENTORY, beginningInventoryList);
        bundle.putBoolean(EXTRA_IS_EDIT, isEdit);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Returns the first row whose skuUUIDs contain every value's UUID; extra ids on the row are
     * allowed. For example, values [red, L] match a row with [L, red, x] but not one with [red,
     * M]. Matching is case-sensitive, and a null or empty input returns null.
     */
    private BeginningInventoryInfo findInventoryInfo(List<SKUValue> skuValues) {
        if (skuValues != null && skuValues.size() > 0) {
            String[] ids = new String[skuValues.size()];
            for (int i = 0; i < skuValues.size(); i++) {
                SKUValue value = skuValues.get(i);
                String skuValueUUID = value.getSkuValueUUID();
                ids[i] = skuValueUUID;
            }
            // Needs beginningInventoryList to be non-null, and each row to have skuUUIDs set,
            // since Arrays.asList throws on a null array.
            for (BeginningInventoryInfo info : beginningInventoryList) {
                List<String> stringList = Arrays.asList(info.skuUUIDs);
                boolean isContainer = true;
                for (String id : ids) {
                    if (!stringList.contains(id)) {
                        isContainer = false;
                        break;
                    }
                }
                if (isContainer) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public void showSkuMap(HashMap<String, List<SKUValue>> skuMap) {

    }

    @Override
    public void addPresenter(IPresenter presenter) {
        super.addPresenter(presenter);
        if (presenter instanceof ISkuValuePresenter) {
            skuValuePresenter = (ISkuValuePresenter) presenter;
        }
    }

    @Override
    public String getPageId() {
        return "期初库存Fragment";
    }

    /**
     * Keeps rows where count or price is non-zero: count 0 with price 5 is kept, and 0 with 0 is
     * dropped. Returns an empty list when no adapter was built.
     */
    public List<BeginningInventoryInfo> getNonEmptySkuInfos() {
        List<BeginningInventoryInfo> list = new ArrayList<>();
        if (adapter != null) {
            for (BeginningInventoryInfo info : adapter.getInfoList()) {
                if ( !(info.beginningCount == 0 && info.beginningPrice == 0) ) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Reads the adapter's unit map, as filled in mode 1, and applies the same filter: a row is
     * kept unless both count and price are zero.
     */
    public List<BeginningInventoryInfo> getNonEmptyProductInfos() {
        List<BeginningInventoryInfo> list = new ArrayList<>();
        if (adapter != null) {
            for (BeginningInventoryInfo info : adapter.getInfoMap().values()) {
                if ( !(info.beginningCount == 0 && info.beginningPrice == 0) ) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    /**
     * Reads the adapter's row list, like getNonEmptySkuInfos, with the same zero filter.
     */
    public List<BeginningInventoryInfo> getNonEmptyInfosList() {
        List<BeginningInventoryInfo> list = new ArrayList<>();
        if (adapter != null) {
            for (BeginningInventoryInfo info : adapter.getInfoList()) {
                if ( !(info.beginningCount == 0 && info.beginningPrice == 0) ) {
                    list.add(info);
                }
            }
        }
        return list;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        // recyclerView was set in onCreateView, which runs before this callback.
        recyclerView.setLayoutManager(layoutManager);

        Resources resources = getResources();
        float dimension = resources.getDimension(R.dimen.activity_horizontal_margin);
        com.e.decoration.DividerDecoration decoration = new com.e.decoration.DividerDecoration.Builder(activity)
                .drawable(R.drawable.divider_horizontal_shape)
                .margin((int) dimension, 0)
                .build();
        recyclerView.addItemDecoration(decoration);

        navigatePosition = bundle.getInt(EXTRA_NAVIGATE_POSITION);

        warehouse = (Warehouse) bundle.getParcelable(EXTRA_WAREHOUSE);

        beginningInventoryList = bundle.getParcelableArrayList(EXTRA_BEGIN_INVENTORY);

        // Turns each unit price into a total, once per argument bundle: price 3 with count 4
        // becomes 12, and count 0 gives 0.
        if (!bundle.getBoolean(EXTRA_PRICE_TOTALED) && beginningInventoryList != null && beginningInventoryList.size() > 0) {
            for (BeginningInventoryInfo info : beginningInventoryList) {
                info.beginningPrice = info.beginningPrice * info.beginningCount;
            }
        }
        // Set even when the list was empty or null, so that a later pass never converts rows that
        // arrive afterwards.
        bundle.putBoolean(EXTRA_PRICE_TOTALED, true);

        isEdit = bundle.getBoolean(EXTRA_IS_EDIT);

        if (navigatePosition == 0) {
            // A missing map leaves mode 0 with no adapter, and the getNonEmpty methods then return
            // empty lists.
            skuMap = (HashMap<String, List<SKUValue>>) bundle.getSerializable(EXTRA_SKU_MAP);
            if (skuMap != null) {
                List<List<SKUValue>> allSKUValues = new ArrayList<>(skuMap.values());
                // Needs skuValuePresenter, which onAttach arranges to create.
                List<List<SKUValue>> lists = skuValuePresenter.calculateSkuValueComposition(allSKUValues);
                ArrayList<BeginningInventoryInfo> infos = new ArrayList<>();
                for (int i = 0; i < lists.size(); i++) {
                    List<SKUValue> list = lists.get(i);
                    // Reuses a stored row for this combination when one exists. Otherwise it
                    // creates a new row holding the combination's value UUIDs in combination
                    // order.
                    BeginningInventoryInfo info = findInventoryInfo(list);
                    if (info == null) {
                        info = new BeginningInventoryInfo();
                        info.warehouseId = warehouse.warehouseID;
                        String[] ids = new String[list.size()];
                        for (int j = 0; j < ids.length; j++) {
                            ids[j] = list.get(j).getSkuValueUUID();
                        }
                        info.skuUUIDs = ids;
                        // New rows go into both lists: beginningInventoryList so later lookups see
                        // them, and infos so the displayed rows stay index-aligned with lists.
                        beginningInventoryList.add(info);
                        infos.add(info);
                    } else {
                        infos.add(info);
                    }
                }
                if (isEdit) {
                    // The adapter gets the rows and their value combinations side by side, plus
                    // the edit flag.
                    adapter = new BeginningInventoryAdapter(navigatePosition, activity, infos, lists, true);
                } else {
                    adapter = new BeginningInventoryAdapter(navigatePosition, activity, infos, lists, false);
                }
                recyclerView.setAdapter(adapter);
            }
        } else if (navigatePosition == 1) {
            product = bundle.getParcelable(EXTRA_PRODUCT);
            if (product != null) {
                // Makes sure the product's own unit has a row, compared case-insensitively; a new
                // row goes at the front so the base unit is listed first.
                if ( !TextUtils.isEmpty( product.unitUUID) ) {
                    boolean container = false;
                    for (BeginningInventoryInfo info : beginningInventoryList) {
                        if (product.unitUUID.equalsIgnoreCase(info.unitUUID)) {
                            container = true;
                            break;
                        }
                    }
                    if (!container) {
                        BeginningInventoryInfo info = new BeginningInventoryInfo();
                        info.warehouseId = warehouse.warehouseID;
                        info.unitUUID = product.unitUUID;
                        info.unitName = product.unit;
                        beginningInventoryList.add(0, info);
                    }
                }
                ProductItem[] productItems = product.productItems;
                if (productItems != null) {
                    // Adds a row for each item unit that has none, appended after the existing
                    // rows. Each item must have a non-null unitUUID.
                    for (ProductItem productItem : productItems) {
                        boolean container = false;
                        for (BeginningInventoryInfo info : beginningInventoryList) {
                            if (productItem.unitUUID.equalsIgnoreCase(info.unitUUID)) {
                                container = true;
                                break;
                            }
                        }
                        if (!container) {
                            BeginningInventoryInfo info = new BeginningInventoryInfo();
                            info.warehouseId = warehouse.warehouseID;
                            info.unitName = productItem.unitName;
                            info.unitUUID = productItem.unitUUID;
                            beginningInventoryList.add(info);
                        }
                    }
                    // LinkedHashMap keeps list order, but rows sharing a unitUUID collapse into
                    // one key. For [u1, u2, u1'] the map is {u1: u1', u2}: the later row wins and
                    // keeps the first position.
                    LinkedHashMap<String, BeginningInventoryInfo> infoMap = new LinkedHashMap<>();
                    for (BeginningInventoryInfo info : beginningInventoryList) {
                        infoMap.put(info.unitUUID, info);
                    }
                    // Mode 1 builds an adapter only when the product has an items array, even an
                    // empty one.
                    if (isEdit) {
                        adapter = new BeginningInventoryAdapter(navigatePosition, activity, product, infoMap, true);
                    } else {
                        adapter = new BeginningInventoryAdapter(navigatePosition, activity, product, infoMap, false);
                    }
                    recyclerView.setAdapter(adapter);
                }
            }
        } else if (navigatePosition == 2) {
            if (isEdit) {
                // Mode 2 shows the argument list unchanged apart from the price conversion; it
                // adds no rows.
                adapter = new BeginningInventoryAdapter(navigatePosition, activity, beginningInventoryList, true);
            } else {
                adapter = new BeginningInventoryAdapter(navigatePosition, activity, beginningInventoryList, false);
            }
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onAttach(Context context) {
        // Runs before super.onAttach, so the presenter exists before onActivityCreated needs it.
        PresenterBinder.createPresenters(this, ISkuValuePresenter.class);
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_begin_inventory, container, false);
        // Kept for onActivityCreated, which sets the layout manager, divider and adapter on it.
        recyclerView = (RecyclerView) view.findViewById(R.id.begin_inventory_rv);
        return view;
    }
}
