/*
 * Shows a list of Role objects, one row per role with only its roleName. Each row is inflated from
 * item_role once, then reused through a ViewHolder stored in the view's tag.
 */
package com.melvaren.app.ui.role.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.Role;

import java.util.List;

public class RoleAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so getCount and getView always read the list's current
     * contents.
     */
    private List<Role> roles;

    public RoleAdapter(Context context, List<Role> roles) {
        this.inflater = LayoutInflater.from(context);
        this.roles = roles;
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public Object getItem(int position) {
        return roles.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id, so ids shift when roles are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // A null convertView means no row is being reused, so one is inflated and its TextView
        // cached in the tag; reused rows then skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_role, parent, false);
            viewHolder.nameTv = (TextView) convertView.findViewById(R.id.role_name_tv);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Role role = roles.get(position);
        String roleName = role.roleName;
        viewHolder.nameTv.setText(roleName);

        return convertView;
    }

    class ViewHolder {
        TextView nameTv;
    }

}
