package com.melvaren.app.ui.analysis.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.InventoryReport;

import java.util.ArrayList;
import java.util.List;

/**
 * 库存分析中某一类别下的商品: 名称, 数量, 金额, 占比
 */
public class ProductReportAdapter extends BaseAdapter {

    private Context context;
    private List<InventoryReport.ProductReport> products = new ArrayList<>();

    public ProductReportAdapter(Context context) {
        this.context = context;
    }

    public void setProducts(List<InventoryReport.ProductReport> products) {
        this.products = products == null ? new ArrayList<InventoryReport.ProductReport>() : products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_product_report, null);
        }
        InventoryReport.ProductReport report = products.get(position);
        ((TextView) convertView.findViewById(R.id.product_report_name_tv)).setText(report.productName);
        ((TextView) convertView.findViewById(R.id.product_report_count_tv)).setText(MoneyUtils.formatNumber(report.totalCount));
        ((TextView) convertView.findViewById(R.id.product_report_amount_tv)).setText(MoneyUtils.formatMoney(report.totalAmount));
        ((TextView) convertView.findViewById(R.id.product_report_rate_tv)).setText(MoneyUtils.format(report.rate * 100) + "%");
        return convertView;
    }
}
