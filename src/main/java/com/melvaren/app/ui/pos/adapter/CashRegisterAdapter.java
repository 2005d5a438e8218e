/*
 * Feeds a list of BookMember entries to a list view, one text row per member, showing a display
 * name taken from remarks, then nickname, then user id. The adapter keeps the list reference it
 * was given and refills that same list in replaceMembers before asking the view to redraw. Rows
 * are recycled through a holder stored in each row view's tag.
 */
package com.melvaren.app.ui.pos.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.BookMember;

import java.util.List;

public class CashRegisterAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<BookMember> members;

    public CashRegisterAdapter(Context context, List<BookMember> members) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.members = members;
    }

    /**
     * Clears and refills the list held since construction instead of swapping the reference, so
     * any caller holding that list sees the new contents.
     */
    public void replaceMembers(List<BookMember> members) {
        this.members.clear();
        this.members.addAll(members);
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id names a slot rather than a member and changes
        // meaning after replaceMembers.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        // With no recycled row, a new one is inflated and its TextView is cached in a ViewHolder
        // on the tag, so later reuse skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_cash_register, parent, false);
            holder = new ViewHolder();
            holder.nameTv = (TextView) convertView.findViewById(R.id.item_cash_register_name_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Remarks first, then nickname, then user id
        BookMember member = members.get(position);
        String shopName = member.getRemarks();
        // TextUtils.isEmpty treats null and a zero-length string alike, so a member with null
        // remarks and a null nickname shows its user id.
        if (TextUtils.isEmpty(shopName)) {
            shopName = member.getNickname();
            if (TextUtils.isEmpty(shopName)) {
                shopName = member.getUserId();
            }
        }

        holder.nameTv.setText(shopName);

        return convertView;
    }

    private class ViewHolder{
        TextView nameTv;
    }
}
