/*
 * Shows role permissions in a two-level expandable list: each group is a title string, and its
 * children are the RolePermissionBean entries that childMap stores under that group's index. Each
 * child row shows a bulleted title and a checkbox that mirrors mOpen. A checkbox toggle is only
 * reported through OnPermissionChangeListener; the adapter does not change the bean. The caller
 * replaces both collections together through updateData, which redraws the list.
 */
package com.melvaren.app.ui.role.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.melvaren.app.bean.RolePermissionBean;

import java.util.List;
import java.util.Map;

public class RolePermissionAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<String> groups;
    /**
     * Keyed by group position, so each index from 0 to groups.size()-1 needs an entry, because
     * getChildrenCount and getChildView read the list for that key directly.
     */
    private Map<Integer, List<RolePermissionBean>> childMap;
    /**
     * Optional; while it is null, checkbox toggles are not reported anywhere.
     */
    private OnPermissionChangeListener listener;

    public RolePermissionAdapter(Context context, List<String> groups, Map<Integer, List<RolePermissionBean>> childMap) {
        this.context = context;
        this.groups = groups;
        this.childMap = childMap;
    }

    public void setOnPermissionChangeListener(OnPermissionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Both collections are replaced before notifyDataSetChanged, so the redraw sees a matching
     * group and child pair.
     */
    public void updateData(List<String> groups, Map<Integer, List<RolePermissionBean>> childMap) {
        this.groups = groups;
        this.childMap = childMap;
        notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childMap.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child position is used as its id, which restarts at 0 in each group.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final RolePermissionBean permission = childMap.get(groupPosition).get(childPosition);
        ChildViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.child_item_role_permission, parent, false);
            holder = new ChildViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.role_permission_child_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.role_permission_child_cb);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.titleTv.setText("● " + permission.mPermissionTitle);
        // The old listener is removed before setChecked, so binding a reused row to a new bean
        // does not fire the previous row's callback and report a toggle the user never made.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(permission.mOpen);
        // A new listener captures this row's bean, so the callback reports the permission now
        // shown. mOpen is not updated here, so the listener has to store the new state if it
        // should survive the row being rebound.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onPermissionToggled(permission, isChecked);
                }
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childMap.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_item_role_permission, parent, false);
            holder = new GroupViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.role_permission_group_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.role_permission_group_cb);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(groups.get(groupPosition));
        // The group checkbox only reflects whether the group is expanded (checked when open,
        // cleared when collapsed) and does not depend on the children's mOpen values.
        if (isExpanded) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids come straight from positions, so they stay the same only while the order of groups
        // and children is unchanged.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private class GroupViewHolder {
        TextView titleTv;
        CheckBox checkBox;
    }

    private class ChildViewHolder {
        TextView titleTv;
        CheckBox checkBox;
    }

    /**
     * isOpen is the checkbox's new checked state for the given permission.
     */
    public interface OnPermissionChangeListener {
        void onPermissionToggled(RolePermissionBean permission, boolean isOpen);
    }

}
