/*
 * Shows an InventoryDetail's per-SKU inventory as a vertical RecyclerView with dividers, building
 * everything in onCreateView from the fragment's arguments. newInstance stores the detail and a
 * warehouse id. setupList reads the detail back and attaches an InventoryDetailAdapter only when
 * the detail holds at least one SKU inventory, so otherwise the list stays empty.
 */
package com.melvaren.app.ui.product;

import com.melvaren.app.R;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.base.BaseFragment;
import com.melvaren.app.ui.product.adapter.InventoryDetailAdapter;
import com.melvaren.lib.modcore.model.InventoryDetail;
import com.melvaren.lib.modcore.model.SKUInventory;
import com.melvaren.useragent.PermissionManager;

public class InventoryDetailFragment extends BaseFragment {

    private TextView avgTitleView;
    private RecyclerView recyclerView;
    private View rootView;

    public static InventoryDetailFragment newInstance(InventoryDetail detail, String warehouseId) {
        InventoryDetailFragment fragment = new InventoryDetailFragment();

        Bundle bundle = new Bundle();

        bundle.putParcelable("extra.detail", detail);
        bundle.putString("extra.warehouseId", warehouseId);

        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Needs findViews to have run first, because it uses both looked-up views.
     */
    private void setupList() {
        RecyclerView.LayoutManager lm = new LinearLayoutManager(activity,
                LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(lm);
        // The horizontal margin dimension and 0 are passed as the divider's two margin values.
        float padding = getResources().getDimension(
                R.dimen.activity_horizontal_margin);
        com.e.decoration.DividerDecoration itemDecoration = new com.e.decoration.DividerDecoration.Builder(
                activity)
                .drawable(R.drawable.divider_horizontal_shape).margin((int) padding, 0)
                .build();
        recyclerView.addItemDecoration(itemDecoration);

        // The avg title view is shown only when PermissionManager does not report a staff user.
        if (!PermissionManager.isStaff()) {
            avgTitleView.setVisibility(View.VISIBLE);
        } else {
            avgTitleView.setVisibility(View.GONE);
        }
        Bundle bundle = super.getArguments();
        if (bundle != null) {
            InventoryDetail detail = bundle.getParcelable("extra.detail");
            if (detail != null) {
                SKUInventory[] skuInventories = detail.getSkuInventories();
                // No adapter is set when the detail is missing or has no SKU inventories.
                if (skuInventories != null && skuInventories.length > 0) {
                    InventoryDetailAdapter adapter = new InventoryDetailAdapter(
                            activity, detail);
                    recyclerView.setAdapter(adapter);
                }
            }
        }
    }

    /**
     * Left empty because the list is fully built in onCreateView.
     */
    @Override
    protected void onLazyLoad() {

    }

    private void findViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.detail_vp_rv);
        avgTitleView = (TextView) rootView.findViewById(R.id.avg_title_product_tv);
    }

    @Override
    public String getPageId() {
        return "库存详情Fg";
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container without attaching, so the layout params apply and the
        // fragment manager adds the view.
        rootView = inflater.inflate(R.layout.fragment_product_vp, container, false);
        findViews();
        setupList();
        return rootView;
    }
}
