package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 单品出售价/条码录入. 多规格时每行一个规格组合, 否则每行一个辅单位.
 */
public class SellPriceAdapter extends RecyclerView.Adapter<SellPriceAdapter.ViewHolder> {

    public interface OnScanListener {
        void startScanForPosition(int position);
    }

    private LayoutInflater inflater;
    private boolean fromSellPrice;
    private boolean navigateSku;
    private Product product;
    private List<List<SKUValue>> compositions;
    private ProductItem[] items;
    private List<Double> priceList = new ArrayList<>();
    private List<String> barCodeList = new ArrayList<>();
    private OnScanListener onScanListener;

    public SellPriceAdapter(Context context, boolean fromSellPrice, boolean navigateSku, Product product,
                            List<List<SKUValue>> compositions, ProductItem[] items) {
        this.inflater = LayoutInflater.from(context);
        this.fromSellPrice = fromSellPrice;
        this.navigateSku = navigateSku;
        this.product = product;
        this.compositions = compositions;
        this.items = items == null ? new ProductItem[0] : items;
        if (navigateSku) {
            for (List<SKUValue> composition : compositions) {
                ProductItem item = findItem(composition);
                priceList.add(item == null ? 0 : item.itemPrice);
                barCodeList.add(item == null ? "" : item.itemBarCode);
            }
        } else {
            for (ProductItem item : this.items) {
                priceList.add(item.itemPrice);
                barCodeList.add(item.itemBarCode);
            }
        }
    }

    /** 主单位下规格值与组合相同的单品 */
    private ProductItem findItem(List<SKUValue> composition) {
        Set<String> wanted = new HashSet<>();
        for (SKUValue value : composition) {
            wanted.add(value.getSkuValueUUID());
        }
        for (ProductItem item : items) {
            if (item.unitUUID.equals(product.unitUUID) && item.skuUUIDs != null
                    && new HashSet<>(Arrays.asList(item.skuUUIDs)).equals(wanted)) {
                return item;
            }
        }
        return null;
    }

    public void setOnScanListener(OnScanListener onScanListener) {
        this.onScanListener = onScanListener;
    }

    public void setBarCode(int position, String barCode) {
        barCodeList.set(position, barCode);
        notifyItemChanged(position);
    }

    public List<Double> getPriceList() {
        return priceList;
    }

    public void setPriceList(List<Double> priceList) {
        this.priceList = priceList;
        notifyDataSetChanged();
    }

    public List<String> getBarCodeList() {
        return barCodeList;
    }

    public void setBarCodeList(List<String> barCodeList) {
        this.barCodeList = barCodeList;
        notifyDataSetChanged();
    }

    /** 辅单位单品, 带上录入的售价和条码 */
    public ProductItem[] getProductItems() {
        if (!navigateSku) {
            for (int i = 0; i < items.length; i++) {
                items[i].itemPrice = priceList.get(i);
                items[i].itemBarCode = barCodeList.get(i);
            }
        }
        return items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_sell_price, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String name;
        if (navigateSku) {
            StringBuilder builder = new StringBuilder();
            for (SKUValue value : compositions.get(position)) {
                if (builder.length() > 0) {
                    builder.append("/");
                }
                builder.append(value.getSkuValue());
            }
            name = builder.toString();
        } else {
            ProductItem item = items[position];
            // 例如 1箱=12瓶
            name = "1" + item.unitName + "=" + item.ratio + product.unit;
        }
        holder.nameTv.setText(name);
        holder.binding = true;
        if (fromSellPrice) {
            double price = priceList.get(position);
            holder.valueEt.setText(price == 0 ? "" : String.valueOf(price));
            holder.valueEt.setHint("￥0.00");
            holder.valueEt.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            holder.scanView.setVisibility(View.GONE);
        } else {
            holder.valueEt.setText(barCodeList.get(position));
            holder.valueEt.setHint("请输入或扫描条码");
            holder.valueEt.setInputType(InputType.TYPE_CLASS_TEXT);
            holder.scanView.setVisibility(View.VISIBLE);
        }
        holder.binding = false;
        holder.scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onScanListener != null) {
                    onScanListener.startScanForPosition(holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return navigateSku ? compositions.size() : items.length;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        EditText valueEt;
        View scanView;
        boolean binding;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.sell_price_name_tv);
            valueEt = (EditText) itemView.findViewById(R.id.sell_price_et);
            scanView = itemView.findViewById(R.id.sell_price_scan_iv);
            valueEt.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int position = getAdapterPosition();
                    if (binding || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    String input = s.toString().trim();
                    if (fromSellPrice) {
                        try {
                            priceList.set(position, TextUtils.isEmpty(input) ? 0 : Double.parseDouble(input));
                        } catch (NumberFormatException ignored) {
                        }
                    } else {
                        barCodeList.set(position, input);
                    }
                }
            });
        }
    }
}
