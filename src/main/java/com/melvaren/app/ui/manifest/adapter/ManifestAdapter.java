package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.Manifest;
import com.melvaren.lib.modcore.model.TableUsage;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 订单列表. 默认按日期分组: 日期行(String, 类型0)和订单行(Manifest, 类型1);
 * 模式-1时不分组, 位置与传入的订单列表一一对应.
 */
public class ManifestAdapter extends BaseAdapter {

    public interface ManifestAdapterListener {
        /** 点击订单的"更多"按钮 */
        void showMoreMenu(Manifest manifest);
    }

    private Context context;
    private List<Object> items = new ArrayList<>();
    private List<Manifest> manifests;
    private int mode;
    private ManifestAdapterListener listener;
    private Map<String, TableUsage> tableUsages = new HashMap<>();
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
    private SimpleDateFormat dateFormat;

    public ManifestAdapter(Context context, List<Manifest> manifests) {
        this(context, manifests, null);
    }

    public ManifestAdapter(Context context, List<Manifest> manifests, ListView listView) {
        this.context = context;
        setManifests(manifests);
    }

    public void setListener(ManifestAdapterListener listener) {
        this.listener = listener;
    }

    public void setDateFormat(SimpleDateFormat dateFormat) {
        this.dateFormat = dateFormat;
        notifyDataSetChanged();
    }

    /** -1: 不按日期分组 */
    public void setMode(int mode) {
        this.mode = mode;
        rebuild();
    }

    public void setType(int type) {
        setMode(type);
    }

    public void setManifests(List<Manifest> manifests) {
        this.manifests = manifests;
        rebuild();
    }

    public void updateManifests(List<Manifest> manifests) {
        setManifests(manifests);
    }

    /** 桌台占用, 按订单号显示桌台 */
    public void setTableUsages(List<TableUsage> usages) {
        tableUsages.clear();
        if (usages != null) {
            for (TableUsage usage : usages) {
                tableUsages.put(usage.orderID, usage);
            }
        }
        notifyDataSetChanged();
    }

    public void updateTableUsages(List<TableUsage> usages) {
        setTableUsages(usages);
    }

    public List<?> getItems() {
        return items;
    }

    private void rebuild() {
        items.clear();
        if (manifests != null) {
            String lastDay = null;
            for (Manifest manifest : manifests) {
                if (mode != -1) {
                    String day = dayFormat.format(new Date(manifest.getDateInSecond() * 1000L));
                    if (!day.equals(lastDay)) {
                        items.add(day);
                        lastDay = day;
                    }
                }
                items.add(manifest);
            }
        }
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
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) == 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof String) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_title, null);
            }
            ((TextView) convertView.findViewById(R.id.item_title_tv)).setText((String) item);
            return convertView;
        }
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_manifest, null);
        }
        final Manifest manifest = (Manifest) item;
        TextView typeTv = (TextView) convertView.findViewById(R.id.manifest_type_tv);
        TextView nameTv = (TextView) convertView.findViewById(R.id.manifest_name_tv);
        TextView amountTv = (TextView) convertView.findViewById(R.id.manifest_amount_tv);
        TextView timeTv = (TextView) convertView.findViewById(R.id.manifest_time_tv);
        TextView statusTv = (TextView) convertView.findViewById(R.id.manifest_status_tv);
        TextView tableTv = (TextView) convertView.findViewById(R.id.manifest_table_tv);
        View moreView = convertView.findViewById(R.id.manifest_more_iv);

        int type = manifest.getType();
        typeTv.setText(typeName(type));
        String name = type == Manifest.TYPE_PURCHASES || type == Manifest.TYPE_PURCHASES_RETURN
                ? manifest.getSellerName() : manifest.getBuyerName();
        nameTv.setText(TextUtils.isEmpty(name) ? "" : name);
        amountTv.setText(MoneyUtils.formatMoney(manifest.getAmount()));
        SimpleDateFormat format = dateFormat;
        if (format == null) {
            format = new SimpleDateFormat(mode == -1 ? "yyyy-MM-dd HH:mm" : "HH:mm", Locale.CHINA);
        }
        timeTv.setText(format.format(new Date(manifest.getDateInSecond() * 1000L)));

        String status;
        if (manifest.isReturned()) {
            status = "已退单";
        } else if (manifest.isHasManifestPayed()) {
            status = "已结账";
        } else {
            status = "未结账";
        }
        statusTv.setText(status);

        TableUsage usage = tableUsages.get(manifest.getId());
        if (usage != null) {
            tableTv.setVisibility(View.VISIBLE);
            tableTv.setText(TextUtils.isEmpty(usage.regionName)
                    ? usage.tableName : usage.regionName + "-" + usage.tableName);
        } else {
            tableTv.setVisibility(View.GONE);
        }

        if (moreView != null) {
            moreView.setVisibility(listener != null ? View.VISIBLE : View.GONE);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.showMoreMenu(manifest);
                    }
                }
            });
        }
        return convertView;
    }

    /** 订单类型名称 */
    public static String typeName(int type) {
        switch (type) {
            case Manifest.TYPE_PURCHASES:
                return "进货单";
            case Manifest.TYPE_SHIPMENT:
                return "出货单";
            case Manifest.TYPE_PURCHASES_RETURN:
                return "进货退货单";
            case Manifest.TYPE_SHIPMENT_RETURN:
                return "出货退货单";
            case Manifest.TYPE_RECEIPT:
                return "收款单";
            case Manifest.TYPE_PAYMENT:
                return "付款单";
            case Manifest.TYPE_MIGRATE:
                return "移库单";
            case Manifest.TYPE_DISMOUNTING:
                return "拆装单";
            case Manifest.TYPE_INVENTORY:
                return "盘点单";
            case Manifest.TYPE_ASSEMBLING:
                return "拼装单";
            case Manifest.TYPE_CARD_RECHARGE:
                return "储值卡充值";
            case Manifest.TYPE_CARD_REFUND:
                return "储值卡退卡";
            case Manifest.TYPE_EXTRA_INCOME:
                return "其他收入";
            case Manifest.TYPE_EXTRA_EXPENSES:
                return "其他支出";
            case Manifest.TYPE_MANUFACTURING:
                return "生产单";
            default:
                return "单据";
        }
    }
}
