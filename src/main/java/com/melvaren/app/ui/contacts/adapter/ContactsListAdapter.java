/*
 * Flattens contacts into one list of String section headers and Contacts rows for a pinned-section
 * list view, where header rows are type 0 and pin. When letters are wanted, buildItems adds each
 * header just before the first contact whose initial maps to it. getView binds a title row for
 * headers and a contact row otherwise. Each contact row gets an avatar tint picked by position and
 * a stored-value-card icon decided from the balance list, which setCardBalances can swap without
 * refreshing.
 */
package com.melvaren.app.ui.contacts.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.util.PinyinUtil;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.app.widget.drawable.AvatarBackgrounds;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.ArrayList;
import java.util.List;

public class ContactsListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    /**
     * Indexed with position % 6, so it must hold at least six drawables.
     */
    private Drawable[] avatarBackgrounds;
    private Context context;
    /**
     * Mixes String headers with Contacts rows; getItemViewType tells them apart by type.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Scanned on every bind of a contact row, so it must be non-null by then.
     */
    private List<StoredValueCardBalance> cardBalances;

    public ContactsListAdapter(Context context, List<Contacts> contacts, List<StoredValueCardBalance> cardBalances, boolean isNeedLetter) {
        this.context = context;
        avatarBackgrounds = AvatarBackgrounds.getDrawables(this.context);

        buildItems(contacts, isNeedLetter);
        this.cardBalances = cardBalances;
    }

    /**
     * Does not sort the contacts, and a header is added only the first time its key appears. E.g.
     * names starting B, A, B give rows B, b1, A, a1, b2. Each contains call is a linear scan of
     * items.
     */
    private void buildItems(List<Contacts> contacts, boolean isNeedLetter) {
        for (Contacts contact : contacts) {
            // 如果首字母，要加一个
            if (isNeedLetter) {
                char inital = PinyinUtil.toPinyin(contact.getName().charAt(0)).toUpperCase().charAt(0);
                if (inital >= 'A' && inital <= 'Z') {
                    // Initials from A to Z get their own header, and all other initials share "#".
                    if (!items.contains(String.valueOf(inital))) {
                        items.add(String.valueOf(inital));
                    }
                } else {
                    if (!items.contains("#")) {
                        items.add("#");
                    }
                }
            }
            items.add(contact);
        }
    }

    /**
     * Returns the adapter's own list, so changes made by a caller reach the rows without a
     * refresh.
     */
    public List<Object> getItems() {
        return items;
    }

    /**
     * Does not call notifyDataSetChanged, so icons change only when rows are bound again.
     */
    public void setCardBalances(List<StoredValueCardBalance> cardBalances) {
        this.cardBalances = cardBalances;
    }

    /**
     * buildItems only appends, so the old rows must be cleared first.
     */
    public void updateContacts(List<Contacts> contacts, boolean isNeedLetter) {
        items.clear();
        buildItems(contacts, isNeedLetter);
        notifyDataSetChanged();
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // True only for type 0, the header rows.
        return viewType == 0;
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
        Object object = items.get(position);
        // Strings map to type 0 and everything else to type 1, which must stay within
        // getViewTypeCount.
        return object instanceof String ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // A recycled convertView comes from rows of the same type, so the tag holds the matching
        // holder class.
        if (type == 0) {
            TitleViewHolder titleViewHolder;
            if (convertView == null) {
                titleViewHolder = new TitleViewHolder();
                convertView = View.inflate(context, R.layout.item_title, null);
                titleViewHolder.titleText = (TextView) convertView.findViewById(R.id.item_title_tv);
                convertView.setTag(titleViewHolder);
            } else {
                titleViewHolder = (TitleViewHolder) convertView.getTag();
            }

            Object object = items.get(position);
            if (object instanceof String) {
                String title = (String) object;
                titleViewHolder.titleText.setText(title);
            }
        } else if (type == 1) {
            ContactViewHolder contactViewHolder;
            if (convertView == null) {
                contactViewHolder = new ContactViewHolder();
                convertView = View.inflate(context, R.layout.item_communication, null);
                contactViewHolder.abbreviationText = (TextView) convertView.findViewById(R.id.item_communication_abbreviation_name_tv);
                contactViewHolder.nameText = (TextView) convertView.findViewById(R.id.item_communication_name_tv);
                contactViewHolder.addressText = (TextView) convertView.findViewById(R.id.item_communication_address_tv);
                contactViewHolder.storeCardIcon = (ImageView) convertView.findViewById(R.id.item_communication_store_card_iv);

                convertView.setTag(contactViewHolder);
            } else {
                contactViewHolder = (ContactViewHolder) convertView.getTag();
            }

            Object object = items.get(position);
            if (object instanceof Contacts) {
                Contacts contact = (Contacts) object;

                String name = contact.getName();
                String address = contact.getCompany();
                contactViewHolder.abbreviationText.setText(name);
                // Position counts header rows too; e.g. position 7 uses drawable 1.
                contactViewHolder.abbreviationText.setBackgroundDrawable(avatarBackgrounds[position % 6]);
                contactViewHolder.nameText.setText(name);
                contactViewHolder.addressText.setText(address);
                if (TextUtils.isEmpty(address)) {
                    contactViewHolder.addressText.setVisibility(View.GONE);
                } else {
                    contactViewHolder.addressText.setVisibility(View.VISIBLE);
                }

                // 显示储值卡图标
                String uuid = contact.getUuid();
                // Hidden first because a recycled view may still be showing the icon from an
                // earlier contact.
                contactViewHolder.storeCardIcon.setVisibility(View.GONE);

                // 只看第一条属于该联系人的余额
                for (StoredValueCardBalance balance : cardBalances) {
                    if (balance.ownerUUID.equalsIgnoreCase(uuid)) {
                        if (balance.incomeBalance != balance.outcomeBalance) {
                            contactViewHolder.storeCardIcon.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                }
            }
        }
        return convertView;
    }

    class TitleViewHolder {
        TextView titleText;
    }

    class ContactViewHolder {
        TextView abbreviationText;// 简称
        TextView nameText;
        TextView addressText;
        ImageView storeCardIcon;
    }

}
