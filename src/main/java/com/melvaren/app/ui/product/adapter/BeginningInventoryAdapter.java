/*
 * Lists opening-inventory rows, each with an editable count and price, and writes every edit
 * straight back into the BeginningInventoryInfo objects it was given. The mode picks both the data
 * source and the row title. Mode 0 uses a list titled by SKU value combinations, mode 1 uses a map
 * keyed by unit UUID titled by unit and ratio, and mode 2 uses a list titled by unit name. Callers
 * read the edited values back through getInfoList or getInfoMap. In read-only mode the fields are
 * disabled and greyed.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.lib.modcore.model.BeginningInventoryInfo;
import com.melvaren.lib.modcore.model.Product;
import com.melvaren.lib.modcore.model.ProductItem;
import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Description:商品期初录入
 */
public class BeginningInventoryAdapter extends RecyclerView.Adapter {

    /**
     * 0 is the SKU-titled list, 1 the unit map and 2 the unit-titled list. The mode decides which
     * collection getItemCount, binding and the text watchers use.
     */
    private int mode;

    private Product product;
    /**
     * Snapshot of the map's keys taken at construction, giving mode 1 rows a fixed order.
     */
    private List<String> keyList;
    /**
     * Titles for mode 0, one per infoList entry, in the same order.
     */
    private List<String> skuNames;
    private Map<String, BeginningInventoryInfo> beginningInfoMap;//key=unitUUID
    private ArrayList<BeginningInventoryInfo> infoList;
    private boolean readOnly;

    private LayoutInflater inflater;
    private Context context;

    /**
     * Mode 1 constructor; rows follow the map's key iteration order at this moment.
     */
    public BeginningInventoryAdapter(int mode, Context context, Product product, Map<String, BeginningInventoryInfo> beginningInfoMap, boolean readOnly) {
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.beginningInfoMap = beginningInfoMap;
        this.product = product;
        this.readOnly = readOnly;
        this.context = context;

        keyList = new ArrayList<>();
        keyList.addAll(beginningInfoMap.keySet());
    }

    /**
     * Mode 0 constructor: each inner list of SKU values becomes one title, matched to infoList by
     * index.
     */
    public BeginningInventoryAdapter(int mode, Context context, ArrayList<BeginningInventoryInfo> infoList, List<List<SKUValue>> skuValueList, boolean readOnly) {
        this.inflater = LayoutInflater.from(context);
        this.infoList = infoList;
        this.mode = mode;
        this.skuNames = new ArrayList<>();
        this.readOnly = readOnly;
        this.context = context;

        StringBuilder builder = new StringBuilder();
        for (List<SKUValue> skuValues : skuValueList) {
            // Reset so each combination starts from an empty builder.
            builder.delete(0, builder.length());
            for (SKUValue skuValue : skuValues) {
                builder.append(skuValue.getSkuValue()).append(";");
            }
            // Drops the trailing separator, so each inner list must be non-empty. For example,
            // values A and B build "A;B;", which becomes "A;B".
            skuNames.add(builder.substring(0, builder.length() - 1));
        }
    }

    /**
     * Constructor for the unit-titled list; skuNames is left unset.
     */
    public BeginningInventoryAdapter(int mode, Context context, ArrayList<BeginningInventoryInfo> infoList, boolean readOnly) {
        this.inflater = LayoutInflater.from(context);
        this.mode = mode;
        this.infoList = infoList;
        this.readOnly = readOnly;
        this.context = context;
    }

    public BeginningInventoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(
                R.layout.item_begin_inventory_view, parent, false);
        return new BeginningInventoryViewHolder(itemView);
    }

    public ArrayList<BeginningInventoryInfo> getInfoList() {
        return infoList;
    }

    /**
     * Sets the title for the current mode, then fills in the count and price, showing zero as an
     * empty field.
     */
    public void bindItemViewHolder(BeginningInventoryViewHolder holder, int position) {
        BeginningInventoryInfo info;
        if (0 == mode) {
            holder.titleView.setText(skuNames.get(position));
            info = infoList.get(position);
        } else if (1 == mode) {
            String key = keyList.get(position);
            info = beginningInfoMap.get(key);
            String unitName = info.unitName;
            // A row whose unit differs, ignoring case, from the product's main unit is titled with
            // the unit name and ratio of the product item whose unit UUID equals the map key. For
            // example, unit box, ratio 12 and main unit pc give box(12pc). If no product item
            // matches, the title is empty.
            if (!product.unit.equalsIgnoreCase(unitName)) {//换单位的
                ProductItem item = null;
                for (ProductItem pi : product.productItems) {
                    if (pi.unitUUID.equalsIgnoreCase(key)) {
                        item = pi;
                        break;
                    }
                }
                if (item != null) {
                    holder.titleView.setText(item.unitName + "(" + item.ratio + product.unit + ")");
                } else {
                    holder.titleView.setText("");
                }
            } else {
                // The main-unit row gets its unit name with a fixed suffix marking it as the main
                // unit.
                unitName = String.format(Locale.CHINA, "%s(主单位)", unitName);
                holder.titleView.setText(unitName);
            }
        } else {
            info = infoList.get(position);
            if (TextUtils.isEmpty(info.unitName)) {
                holder.titleView.setText("无规格");
            } else {
                holder.titleView.setText(info.unitName);
            }
        }

        // Zero shows as an empty field, and the watcher turns an empty field back into 0, so
        // binding keeps the stored value.
        if (info.beginningCount == 0) {
            holder.sizeEdit.setText("");
        } else {
            String countStr = String.valueOf(info.beginningCount);
            // Strips a zero-only fraction: 5.0 prints as "5.0" and becomes "5", while 5.5 stays as
            // it is. Negative values and values printed in exponent form do not match and are
            // shown as printed.
            if (countStr.matches("\\d+\\.(0)*")) {
                countStr = countStr.substring(0, countStr.indexOf("."));
            }
            holder.sizeEdit.setText(countStr);
        }
        if (info.beginningPrice == 0) {
            holder.priceEdit.setText("");
        } else {
            String priceStr = String.valueOf(info.beginningPrice);

            if (priceStr.matches("\\d+\\.(0)*")) {
                priceStr = priceStr.substring(0, priceStr.indexOf("."));
            }
            holder.priceEdit.setText(priceStr);
        }
        //只读模式
        if (readOnly) {
            // Disabled only when read-only. Because readOnly is fixed per adapter, recycled rows
            // never need re-enabling.
            holder.sizeEdit.setEnabled(false);
            holder.priceEdit.setEnabled(false);

            holder.sizeEdit.setTextColor(ContextCompat.getColor(context, R.color.font_gray));
            holder.priceEdit.setTextColor(ContextCompat.getColor(context, R.color.font_gray));
        }
    }

    public Map<String, BeginningInventoryInfo> getInfoMap() {
        return beginningInfoMap;
    }

    @Override
    public int getItemCount() {
        // Modes 0 and 2 count the list; any other mode counts the map.
        return (0 != mode && 2 != mode) ? beginningInfoMap.size() : infoList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((BeginningInventoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * Holds one row's fields. Its text watchers are added once here and look up their entry
     * through the holder's current layout position, so they follow the holder as it is rebound.
     */
    class BeginningInventoryViewHolder extends RecyclerView.ViewHolder {

        EditText priceEdit;
        EditText sizeEdit;
        TextView titleView;

        BeginningInventoryViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.title_begin_inventory_tv);
            sizeEdit = (EditText) itemView.findViewById(R.id.size_begin_inventory_et);
            priceEdit = (EditText) itemView.findViewById(R.id.price_begin_inventory_et);

            // Also fires when binding calls setText, which re-parses the shown text into the same
            // count.
            sizeEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int position = getLayoutPosition();
                    BeginningInventoryInfo info;
                    if (0 == mode || 2 == mode) {
                        info = infoList.get(position);
                    } else {
                        info = beginningInfoMap.get(keyList.get(position));
                    }

                    String countStr = s.toString().trim();
                    // Empty or unparsable text stores a count of 0.
                    if (TextUtils.isEmpty(countStr)) {
                        info.beginningCount = 0;
                    } else {
                        try {
                            info.beginningCount = Double.parseDouble(countStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            info.beginningCount = 0;
                        }
                    }

                    // Writes the updated entry back under the same index or key.
                    if (0 == mode || 2 == mode) {
                        infoList.set(position, info);
                    } else {
                        beginningInfoMap.put(keyList.get(position), info);
                    }
                }
            });
            // Mirrors the count watcher for the price, with the same handling of empty and
            // unparsable text.
            priceEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    int position = getLayoutPosition();
                    BeginningInventoryInfo info;
                    if (0 == mode || 2 == mode) {
                        info = infoList.get(position);
                    } else {
                        info = beginningInfoMap.get(keyList.get(position));
                    }

                    String priceStr = s.toString().trim();
                    if (TextUtils.isEmpty(priceStr)) {
                        info.beginningPrice = 0;
                    } else {
                        try {
                            info.beginningPrice = Double.parseDouble(priceStr);
                        } catch (Exception e) {
                            e.printStackTrace();
                            info.beginningPrice = 0;
                        }
                    }

                    if (0 == mode || 2 == mode) {
                        infoList.set(position, info);
                    } else {
                        beginningInfoMap.put(keyList.get(position), info);
                    }
                }
            });
        }
    }

}
