/*
 * Backs a list where each contact can be marked separately as customer, supplier and colleague.
 * Row 0 is a synthetic "全选" row that holds one select-all flag for each category, and all flags
 * start false. Tapping a category area on a row toggles that flag, and on row 0 the new value is
 * copied to every row. updateSelectAll then recomputes the three flags of row 0 from the real rows
 * and refreshes the list. getSelectedItems hands the real rows, with their flags, back to the
 * caller.
 */
package com.melvaren.app.ui.contacts.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 导入联系人
 * 可分别选为客户、供货商、同事
 */
public class ContactImportAdapter extends BaseAdapter {

    private Context context;
    /**
     * Index 0 is always the select-all placeholder once buildItems has run.
     */
    private List<ImportItem> items = new ArrayList<>();

    public ContactImportAdapter(Context context, List<Contacts> contacts) {
        this.context = context;
        buildItems(contacts);
    }

    /**
     * Each category is checked on its own over rows 1 and up. E.g. rows [all, A(c,s), B(c)] leave
     * row 0 with customer true, supplier false and colleague false.
     */
    private void updateSelectAll() {
        // 更新是否: 全部选中了客户，全部选中了供货商，全部选中了同事
        boolean customerSelectAll = true;
        boolean supplierSelectAll = true;
        boolean colleagueSelectAll = true;
        for (int i = 0; i < items.size(); i++) {
            // 第一个是全选项，不参与判断
            if (customerSelectAll && i != 0) {
                if (!items.get(i).customerSelected) {
                    customerSelectAll = false;
                }
            }

            if (supplierSelectAll && i != 0) {
                if (!items.get(i).supplierSelected) {
                    supplierSelectAll = false;
                }
            }

            if (colleagueSelectAll && i != 0) {
                if (!items.get(i).colleagueSelected) {
                    colleagueSelectAll = false;
                }
            }

            // Once all three are false, none can become true again, so the scan stops early.
            if (!colleagueSelectAll && !customerSelectAll && !supplierSelectAll) {
                // 都未全选
                break;
            }
        }

        // When there are no real contacts, row 0 keeps its current flags.
        if (items.size() > 1) {
            items.get(0).customerSelected = customerSelectAll;
            items.get(0).supplierSelected = supplierSelectAll;
            items.get(0).colleagueSelected = colleagueSelectAll;
        }

        notifyDataSetChanged();
    }

    /**
     * A null list yields only the placeholder row. Every flag starts false, and each call replaces
     * the earlier rows.
     */
    private void buildItems(List<Contacts> contacts) {
        Contacts contact = new Contacts();
        contact.name = "全选";
        items.clear();
        items.add(new ImportItem(contact, false, false, false));
        if (contacts != null) {
            for (Contacts c : contacts) {
                items.add(new ImportItem(c, false, false, false));
            }
        }
    }

    /**
     * 获取所有联系人项(不包括全选联系人)
     *
     * @return 返回联系人项
     */
    public List<ImportItem> getSelectedItems() {
        // Returns every real row whatever its flags, leaving out only index 0. The list is new,
        // but the rows are the adapter's own objects, so changing them changes what the list
        // shows.
        List<ImportItem> selectedItems = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                selectedItems.add(items.get(i));
            }
        }
        return selectedItems;
    }

    /**
     * Rebuilding clears all earlier marks back to false.
     */
    public void setContacts(List<Contacts> contacts) {
        buildItems(contacts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ImportViewHolder holder;
        // Inflates and looks up views only for a new row; a recycled view brings its holder back
        // through its tag.
        if (convertView == null) {
            holder = new ImportViewHolder();

            convertView = View.inflate(context, R.layout.item_communication_import, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_import_name_tv);

            holder.customerLayout = (LinearLayout) convertView.findViewById(R.id.item_customer_ll);
            holder.supplierLayout = (LinearLayout) convertView.findViewById(R.id.item_supplier_ll);
            holder.colleagueLayout = (LinearLayout) convertView.findViewById(R.id.item_colleague_ll);

            holder.customerCheckBox = (CheckBox) convertView.findViewById(R.id.item_customer_cb);
            holder.supplierCheckBox = (CheckBox) convertView.findViewById(R.id.item_supplier_cb);
            holder.colleagueCheckBox = (CheckBox) convertView.findViewById(R.id.item_colleague_cb);

            convertView.setTag(holder);
        } else {
            holder = (ImportViewHolder) convertView.getTag();
        }

        ImportItem item = items.get(position);
        String contactName = item.contact.getName();

        // Row 0 shows the placeholder name, so it reads as the select-all row.
        holder.nameText.setText(contactName);
        holder.customerCheckBox.setChecked(item.customerSelected);
        holder.supplierCheckBox.setChecked(item.supplierSelected);
        holder.colleagueCheckBox.setChecked(item.colleagueSelected);

        // 点击“客户”
        holder.customerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click reads the row again by its position at click time. Tapping the
                // category area, not only the box, flips the flag.
                ImportItem item = items.get(position);
                item.customerSelected = !item.customerSelected;
                if (position == 0) {
                    //点了全选，设置所有为选中/取消
                    for (ImportItem i : items) {
                        i.customerSelected = item.customerSelected;
                    }
                }
                updateSelectAll();
            }
        });

        // 点击“供货商”
        holder.supplierLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle and select-all copy as for customers, applied to the supplier flag
                // only.
                ImportItem item = items.get(position);
                item.supplierSelected = !item.supplierSelected;
                if (position == 0) {
                    for (ImportItem i : items) {
                        i.supplierSelected = item.supplierSelected;
                    }
                }
                updateSelectAll();
            }
        });

        // 点击“同事”
        holder.colleagueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle and select-all copy, applied to the colleague flag only.
                ImportItem item = items.get(position);
                item.colleagueSelected = !item.colleagueSelected;
                if (position == 0) {
                    for (ImportItem i : items) {
                        i.colleagueSelected = item.colleagueSelected;
                    }
                }
                updateSelectAll();
            }
        });

        return convertView;
    }

    /**
     * Public because getSelectedItems exposes these rows to callers, who read the three flags
     * directly.
     */
    public class ImportItem {
        public Contacts contact;
        public boolean customerSelected;
        public boolean supplierSelected;
        public boolean colleagueSelected;

        public ImportItem(Contacts contact, boolean customerSelected, boolean supplierSelected, boolean colleagueSelected) {
            this.contact = contact;
            this.customerSelected = customerSelected;
            this.supplierSelected = supplierSelected;
            this.colleagueSelected = colleagueSelected;
        }
    }

    class ImportViewHolder {
        TextView nameText;//名称

        LinearLayout customerLayout;//客户
        LinearLayout supplierLayout;//供货商
        LinearLayout colleagueLayout;//同事

        CheckBox customerCheckBox;
        CheckBox supplierCheckBox;
        CheckBox colleagueCheckBox;
    }
}
