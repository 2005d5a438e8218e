/*
 * Backs a checkbox list for picking contacts, where row 0 is a synthetic "全选" (select all) entry
 * and every real contact starts out selected. buildItems turns the given contacts into rows, and
 * getView binds each row and uses the previous row's pinyin initial to decide whether a section
 * header shows. Each checkbox click flips its row's flag. updateSelectAll then recomputes row 0
 * from the real rows and refreshes the list, and getSelectedContacts reads the checked real rows
 * back out.
 */
package com.melvaren.app.ui.contacts.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.lib.modcore.model.Contacts;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 选择联系人的适配器
 */
public class ContactChooseAdapter extends BaseAdapter {

    private Context context;
    /**
     * After buildItems, index 0 is always the select-all placeholder and the real contacts follow
     * in input order.
     */
    private List<ChooseItem> items = new ArrayList<>();

    public ContactChooseAdapter(Context context, List<Contacts> contacts) {
        this.context = context;
        buildItems(contacts);
    }

    /**
     * Scans only rows from index 1, so selectAll stays true only when every real contact is
     * checked; e.g. rows [all, A=true, B=false] leave row 0 unchecked.
     */
    private void updateSelectAll() {
        boolean selectAll = true;
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                if (!items.get(i).selected) {
                    selectAll = false;
                    break;
                }
            }
        }

        // With no real contacts the list holds only row 0, and its flag is left unchanged.
        if (items.size() > 1) {
            items.get(0).selected = selectAll;
        }
        notifyDataSetChanged();
    }

    /**
     * Clears before adding, so a second call replaces the rows instead of appending. Every row,
     * including the placeholder, starts as selected.
     */
    private void buildItems(List<Contacts> contacts) {
        Contacts contact = new Contacts();
        contact.name = "全选";
        items.clear();
        items.add(new ChooseItem(contact, true));
        for (Contacts c : contacts) {
            items.add(new ChooseItem(c, true));
        }
    }

    /**
     * 获取选择的联系人
     *
     * @return 返回选择的联系人
     */
    public List<Contacts> getSelectedContacts() {
        // Index 0 is skipped, so the placeholder is never returned, and results keep list order.
        List<Contacts> contacts = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (i != 0) {
                if (items.get(i).selected) {
                    contacts.add(items.get(i).contact);
                }
            }
        }
        return contacts;
    }

    /**
     * Rebuilding creates fresh rows, so any earlier choices are reset to all selected.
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
        // Always null; this adapter's own code reads rows from items directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChooseViewHolder holder;
        // Views and holders are created only for new rows; a recycled view brings its holder back
        // through its tag.
        if (convertView == null) {
            holder = new ChooseViewHolder();
            convertView = View.inflate(context, R.layout.item_communication_choose, null);
            holder.titleLayout = convertView.findViewById(R.id.item_communication_choose_title_ll);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_communication_choose_title_tv);
            holder.nameText = (TextView) convertView.findViewById(R.id.item_communication_choose_name_tv);
            holder.addressText = (TextView) convertView.findViewById(R.id.item_communication_choose_address_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_communication_choose_cb);

            convertView.setTag(holder);
        } else {
            holder = (ChooseViewHolder) convertView.getTag();
        }

        ChooseItem item = items.get(position);
        boolean selected = item.selected;
        Contacts contact = item.contact;

        String contactName = contact.getName();
        String address = contact.getCompany();

        // Compares rows by the first character of the pinyin of the name's first character; the
        // placeholder row goes through this too.
        char inital = PinyinUtil.toPinyin(contactName.charAt(0)).charAt(0);

        if (position == 0) {
            holder.titleLayout.setVisibility(View.GONE);
        } else {
            // 如果与上次的相同
            Contacts prevContact = items.get(position - 1).contact;
            String prevName = prevContact.getName();
            char prevInital = PinyinUtil.toPinyin(prevName.charAt(0)).charAt(0);

            // Same initial as the row above means the row stays in the current section, so its
            // header is hidden.
            if (prevInital == inital) {
                holder.titleLayout.setVisibility(View.GONE);
                holder.titleText.setText(String.valueOf(inital).toUpperCase());
            } else {
                // A letter header shows only when both initials are letters; e.g. previous 'a' and
                // current 'b' show "B".
                if (inital >= 'a' && inital <= 'z') {
                    // 如果前一个也为字母，那么显示首字母
                    if (prevInital >= 'a' && prevInital <= 'z') {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                        holder.titleText.setText(String.valueOf(inital).toUpperCase());
                    }
                } else {
                    // Non-letter initials share the "#" section, whose header is shown only at the
                    // change from a letter to a non-letter.
                    holder.titleText.setText("#");

                    // 如果前一个为字母，应该添加首字母，否则，另一个#显示的也为符号，因此不需要显示
                    if (prevInital >= 'a' && prevInital <= 'z') {
                        holder.titleLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.titleLayout.setVisibility(View.GONE);
                    }
                }
            }
        }

        holder.nameText.setText(contactName);
        // A company value that is null or empty hides the second line instead of leaving a blank
        // gap.
        if (TextUtils.isEmpty(address)) {
            holder.addressText.setVisibility(View.GONE);
        } else {
            holder.addressText.setVisibility(View.VISIBLE);
            holder.addressText.setText(address);
        }

        holder.checkBox.setChecked(selected);
        // The listener is replaced on every bind, so a recycled checkbox acts on its current
        // position.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseItem item = items.get(position);
                item.selected = !item.selected;
                // Select-all copies row 0's new value to every row, including row 0 itself, before
                // updateSelectAll re-derives it.
                if (position == 0) {
                    //点了全选,全部设置为选中/取消选中
                    for (ChooseItem i : items) {
                        i.selected = item.selected;
                    }
                }
                updateSelectAll();
            }
        });

        return convertView;
    }

    class ChooseViewHolder {
        View titleLayout;
        TextView titleText;
        TextView nameText;
        TextView addressText;

        CheckBox checkBox;
    }

    /**
     * Holds one contact and whether it is checked. The selected flag is the only state that the
     * clicks change.
     */
    private class ChooseItem {
        public Contacts contact;
        public boolean selected;

        public ChooseItem(Contacts contact, boolean selected) {
            this.contact = contact;
            this.selected = selected;
        }
    }
}
