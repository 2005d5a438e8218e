package com.melvaren.app.ui.analysis.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.CustomReport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 客户分析列表: 按所选指标排序, 只列出该指标不为0的客户.
 * 指标 0 销售额, 1 销售单数, 2 毛利, 3 毛利率, 4 客单价, 10及以上为退货额.
 */
public class CustomListAdapter extends BaseAdapter {

    public static class CustomItem {
        public String customId;
        public String customName;
        public double value;
    }

    private Context context;
    private List<CustomReport> reports = new ArrayList<>();
    private List<CustomItem> items = new ArrayList<>();
    private int index;
    private boolean sortAscending;

    public CustomListAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<CustomReport> reports) {
        this.reports = reports == null ? new ArrayList<CustomReport>() : reports;
        rebuild();
    }

    public void setIndex(int index) {
        this.index = index;
        rebuild();
    }

    public void setSortAscending(boolean sortAscending) {
        this.sortAscending = sortAscending;
        rebuild();
    }

    public CustomItem getCustomItem(int position) {
        return items.get(position);
    }

    private double valueOf(CustomReport report) {
        if (index >= 10) {
            return report.totalReturnAmount;
        }
        switch (index) {
            case 1:
                return report.totalSaleManifestCount;
            case 2:
                return report.totalProfitAmount;
            case 3:
                return report.totalSaleAmount == 0 ? 0 : report.totalProfitAmount / report.totalSaleAmount;
            case 4:
                return report.totalSaleManifestCount == 0 ? 0 : report.totalSaleAmount / report.totalSaleManifestCount;
            default:
                return report.totalSaleAmount;
        }
    }

    private void rebuild() {
        items.clear();
        for (CustomReport report : reports) {
            double value = valueOf(report);
            if (value == 0) {
                continue;
            }
            CustomItem item = new CustomItem();
            item.customId = report.customUUID;
            item.customName = report.customName;
            item.value = value;
            items.add(item);
        }
        Collections.sort(items, new Comparator<CustomItem>() {
            @Override
            public int compare(CustomItem a, CustomItem b) {
                return sortAscending ? Double.compare(a.value, b.value) : Double.compare(b.value, a.value);
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_custom_analysis, null);
        }
        CustomItem item = items.get(position);
        ((TextView) convertView.findViewById(R.id.custom_rank_tv)).setText(String.valueOf(position + 1));
        ((TextView) convertView.findViewById(R.id.custom_name_tv)).setText(item.customName);
        String value;
        if (index == 1) {
            value = (int) item.value + "单";
        } else if (index == 3) {
            value = MoneyUtils.format(item.value * 100) + "%";
        } else {
            value = MoneyUtils.formatMoney(item.value);
        }
        ((TextView) convertView.findViewById(R.id.custom_value_tv)).setText(value);
        return convertView;
    }
}
