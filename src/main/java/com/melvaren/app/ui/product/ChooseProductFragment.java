/*
 * Hosts a product list for picking items into a manifest, choosing between two adapters from the
 * manifest and product types stored in its arguments. With manifest type 1 and product type 2 it
 * shows a plain ChooseProductAdapter driven by manifest transactions; otherwise it uses
 * ChooseProductAdapter2, whose rows may need SKU data loaded on demand. SKU loading is handed to
 * whichever listener the activity set, and the result comes back through loadCallback. A selection
 * requested before that data or the adapter exists is kept in pendingPosition and retried when the
 * data arrives. The host activity is wired in through the nested interfaces it implements.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.bean.ChooseProductItem;
import com.melvaren.app.bean.ProductItemBean;
import com.melvaren.app.ui.product.adapter.ChooseProductAdapter;
import com.melvaren.app.ui.product.adapter.ChooseProductAdapter2;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.Product;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description:选择商品Fg
 */
public class ChooseProductFragment extends BaseFragment {

    /**
     * Overwritten from the arguments in onActivityCreated. With productType it picks the adapter:
     * type 1 with product type 2 gives the simple adapter. Types 7 and 9 make selectItem only
     * scroll, and type 0 selects the other page id.
     */
    private int manifestType = 1;//出入库的类型
    private int productType = 1;

    private ListView listView;
    private ChooseProductAdapter2 productAdapter;
    private ChooseProductAdapter simpleAdapter;

    private ChooseInventoryProductActivity.SkuCallback inventoryListener;
    private ChooseProductActivity.SkuLoadCallback productListener;
    private List<Manifest.ManifestTransaction> manifestTransactions;//选中的交易商品
    private ChooseProductAdapter2.SkuValueFilter host;

    /**
     * Row waiting to be selected, or -1 for none. It is set when selectItem runs before the
     * adapter exists or before the row's SKU values are loaded, and it is cleared once a row is
     * expanded.
     */
    private int pendingPosition = -1;
    /**
     * Becomes true on the first load result. After that, onActivityCreated no longer asks the
     * listeners for another SKU load.
     */
    private boolean hasPendingLoad = false;

    /**
     * Receives the SKU-loaded items from the activity's listener, pushes them into the list's
     * ChooseProductAdapter2 and retries any pending selection through selectItem.
     */
    private ProductsLoadedCallback loadCallback = new ProductsLoadedCallback() {
        @Override
        public void onProductsLoaded(List<ChooseProductItem> chooseItems) {
            // Ignored in the simple-adapter mode, where the list's adapter is not a
            // ChooseProductAdapter2.
            if (manifestType != 1 || productType != 2) {
                hasPendingLoad = true;
                ((ChooseProductAdapter2) listView.getAdapter()).setChooseItems(chooseItems);
                if (pendingPosition > -1) {
                    selectItem(pendingPosition);
                }
            }
        }
    };

    public static ChooseProductFragment newInstance(ArrayList<ChooseProductItem> itemList, int manifestType) {
        return newInstance(itemList, manifestType, 1);
    }

    public static ChooseProductFragment newInstance(ArrayList<ChooseProductItem> itemList, int manifestType, int productType) {
        ChooseProductFragment fragment = new ChooseProductFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("productItemList", itemList);
        bundle.putInt("manifestType", manifestType);
        bundle.putInt("productType", productType);

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Scrolls to a row and, outside manifest types 7 and 9, selects it. A product with hidden SKUs
     * is chosen at once and one with SKU values is expanded. One without SKU values asks the
     * listeners to load SKU data first and leaves the position pending for loadCallback.
     */
    public void selectItem(final int position) {
        if (productAdapter != null) {
            listView.clearFocus();
            // Posted so the selection is applied in a later pass of the UI thread, after focus has
            // been cleared.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(position);
                }
            });
            if (7 == manifestType || 9 == manifestType) {
                return;
            }

            ChooseProductItem chooseItem = productAdapter.getChooseItem(position);

            if (chooseItem.product.isSKUHidden()) {//不显示规格的商品--直接选中
                productAdapter.notifyItemChosen(chooseItem);
            } else {
                //列表存在下则立即展开，不存在，则采取延时
                if (chooseItem.productSkuBean == null || chooseItem.productSkuBean.getSkuValueCount() == 0) {
                    // Both listeners get the whole item list, not just this row; the row is
                    // expanded when loadCallback calls selectItem again.
                    pendingPosition = position;
                    if (productListener != null) {
                        productListener.onSkuLoaded(productAdapter.getChooseItems(), loadCallback);
                    }
                    if (inventoryListener != null) {
                        inventoryListener.loadSku(productAdapter.getChooseItems(), loadCallback);
                    }
                } else {
                    productAdapter.expandItem(position);
                    this.pendingPosition = -1;
                }
            }
        } else {
            // No adapter yet, so the position is only remembered.
            this.pendingPosition = position;
        }
    }

    public void setInventoryListener(ChooseInventoryProductActivity.SkuCallback listener) {
        inventoryListener = listener;
    }

    public void setProductListener(ChooseProductActivity.SkuLoadCallback productListener) {
        this.productListener = productListener;
    }

    /**
     * Does nothing until loadProducts has created the ChooseProductAdapter2; setProductMap behaves
     * the same way.
     */
    public void setItemMap(HashMap<Long, ProductItemBean> skuItemMap) {
        if (productAdapter != null) {
            productAdapter.setItemBeans(skuItemMap);
        }
    }

    /**
     * Read only when loadProducts first creates the simple adapter; later changes go through
     * updateTransactions.
     */
    public void setTransactions(List<Manifest.ManifestTransaction> appendTransaction) {
        this.manifestTransactions = appendTransaction;
    }

    public void setProductMap(Map<String, Product> skuItemMap) {
        if (productAdapter != null) {
            productAdapter.setProductMap(skuItemMap);
        }
    }

    /**
     * Builds or refreshes the adapter for the current mode and sets it on the list, with a null
     * list treated as empty. An existing adapter is reused with the new items, and listener hooks
     * are attached when the activity implements the matching interface.
     */
    public void loadProducts(List<ChooseProductItem> chooseItems) {
        if (chooseItems == null) {
            chooseItems = new ArrayList<>();
        }

        FragmentActivity activity = getActivity();
        if (manifestType == 1 && productType == 2) {
            if (simpleAdapter == null) {
                simpleAdapter = new ChooseProductAdapter(this.activity, chooseItems, this.manifestTransactions);
            } else {
                simpleAdapter.setItems(chooseItems);
            }

            listView.setAdapter(simpleAdapter);

            if (activity instanceof ProductSelectListener) {
                simpleAdapter.setListener((ProductSelectListener) activity);
            }
        } else {
            if (productAdapter == null) {
                productAdapter = new ChooseProductAdapter2(activity, manifestType, productType, chooseItems, host);
            } else {
                productAdapter.setChooseItems(chooseItems);
            }
            // Applies the activity's current side-tab price mode to both a new and a reused
            // adapter.
            syncSidePriceMode();

            if (activity instanceof ProductActionListener) {
                productAdapter.setItemListener((ProductActionListener) activity);
            }
            if (activity instanceof AdapterHost) {
                productAdapter.setSkuLoadListener((AdapterHost) activity);
            }

            listView.setAdapter(productAdapter);

            if (activity instanceof ChooseInventoryProductActivity) {
                ((ChooseInventoryProductActivity) activity).onAssembleConfirmed();
            }
        }
    }

    public void updateTransactions(List<Manifest.ManifestTransaction> transactions) {
        if (simpleAdapter != null) {
            simpleAdapter.setTransactions(transactions);
        }
    }

    @Override
    public String getPageId() {
        // Manifest type 0 gives one page id; every other type, including the default 1, gives the
        // other.
        return manifestType == 0 ? "选择进货商品" : "选择出货商品";
    }

    /**
     * Side price mode is on only when the host is a ChooseProductActivity whose side tab is
     * selected; otherwise false is pushed to the adapter.
     */
    public void syncSidePriceMode() {
        FragmentActivity activity = getActivity();
        boolean isRetailMode = false;
        if (activity instanceof ChooseProductActivity) {
            isRetailMode = ((ChooseProductActivity) activity).isSideTabSelected();
        }
        if (productAdapter != null) {
            productAdapter.setSidePriceMode(isRetailMode);
        }
    }

    public void collapseItems() {
        // 收起
        if (productAdapter != null) {
            productAdapter.clearExpanded();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The types are read here, so they keep their defaults until this runs. The SKU load is
        // requested before loadProducts builds the adapter.
        Bundle args = getArguments();
        List<ChooseProductItem> chooseItems = null;
        if (args != null) {
            chooseItems = args.getParcelableArrayList("productItemList");
            this.manifestType = args.getInt("manifestType");
            this.productType = args.getInt("productType");

            if (this.productListener != null && !hasPendingLoad) {
                productListener.onSkuLoaded(chooseItems, loadCallback);
            }
            if (this.inventoryListener != null && !hasPendingLoad) {
                inventoryListener.loadSku(chooseItems, loadCallback);
            }
        }
        loadProducts(chooseItems);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept so loadProducts can pass it to a new ChooseProductAdapter2; it stays null if the
        // activity does not implement SkuValueFilter.
        if (activity instanceof ChooseProductAdapter2.SkuValueFilter) {
            host = (ChooseProductAdapter2.SkuValueFilter) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the ListView itself. Inflating without a parent leaves the root's
        // XML layout params unapplied.
        listView = (ListView) inflater.inflate(
                R.layout.fragment_choose_product, null);

        return listView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Re-syncs the price mode each time the page becomes visible, so a side-tab change made
        // while another page was shown takes effect.
        if (isVisibleToUser) {
            syncSidePriceMode();
        }
    }

    /**
     * Callbacks the host activity implements; loadProducts attaches each one only after an
     * instanceof check.
     */
    public interface ProductActionListener {
        void onItemSelected(ChooseProductItem item);

        void onItemPositionChanged(ChooseProductItem item, int position);
    }

    public interface ProductSelectListener {
        void onItemCountChanged(ChooseProductItem item, double count);

        void onItemRemoved(ChooseProductItem item);
    }

    public interface AdapterHost {
        void onItemAction(ChooseProductAdapter2 chooseProductAdapter2, ChooseProductItem item, int position);
    }

    public interface ProductsLoadedCallback {
        void onProductsLoaded(List<ChooseProductItem> chooseItems);
    }

}
