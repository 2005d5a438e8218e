package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.melvaren.app.image.ImageLoadTask;
import com.melvaren.app.widget.textview.MoneyTextView;
import com.melvaren.lib.modcore.model.Manifest;

import java.util.List;

/**
 * 按商品分组的清单: 每行一个商品(ArrayMap的一个键), 行号与keyAt一致.
 * 数量为组内合计, 多SKU时逐个列出.
 */
public class GroupedManifestAdapter extends BaseAdapter {

    private Context context;
    private ArrayMap<String, List<Manifest.ManifestTransaction>> groups;
    private SwipeMenuListView listView;

    public GroupedManifestAdapter(Context context, ArrayMap<String, List<Manifest.ManifestTransaction>> groups,
                                  SwipeMenuListView listView) {
        this.context = context;
        this.groups = groups;
        this.listView = listView;
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_manifest_detail, null);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.product_icon_iv);
        TextView name = (TextView) convertView.findViewById(R.id.product_name_tv);
        TextView count = (TextView) convertView.findViewById(R.id.product_count_tv);
        MoneyTextView price = (MoneyTextView) convertView.findViewById(R.id.product_price_tv);
        TextView sku = (TextView) convertView.findViewById(R.id.product_sku_tv);

        List<Manifest.ManifestTransaction> group = groups.valueAt(position);
        Manifest.ManifestTransaction first = group.get(0);
        new ImageLoadTask(first.getProductImageName(), icon, false).execute();
        name.setText(first.getProductName());

        double totalCount = 0;
        double totalAmount = 0;
        StringBuilder skuLines = new StringBuilder();
        for (Manifest.ManifestTransaction transaction : group) {
            totalCount += transaction.getProductCount();
            totalAmount += transaction.getProductCount() * transaction.getProductRealPrice();
            String skuText = DismountingDetailAdapter.skuText(transaction.getSkuValues());
            if (!skuText.isEmpty()) {
                if (skuLines.length() > 0) {
                    skuLines.append("\n");
                }
                skuLines.append(skuText).append(" x").append(transaction.getProductCount());
            }
        }
        count.setText("x " + totalCount + first.getProductUnit());
        price.setAmount(totalAmount);
        sku.setVisibility(skuLines.length() == 0 ? View.GONE : View.VISIBLE);
        sku.setText(skuLines.toString());

        // 点击行时打开侧滑菜单
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView != null) {
                    listView.smoothOpenMenu(position);
                }
            }
        });
        return convertView;
    }
}
