/*
 * Flattens members into groups for a ListView, in a fixed order of three role ids headed 老板, 店长
 * and 店员; each group is a String title followed by its members. Members whose role matches none of
 * the three ids are left out. Titles and members are separate view types so each is recycled with
 * its own holder. updateMembers rebuilds the groups and refreshes the list, and member checkboxes
 * report changes through OnRoleMemberCheckedListener.
 */
package com.melvaren.app.ui.user.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.res.generated.R;
import com.melvaren.app.util.ImageUtils;
import com.melvaren.lib.modcore.model.BookMember;

import java.util.ArrayList;
import java.util.List;

/**
 * 按角色(老板、店长、店员)分组的成员列表Adapter
 */

public class GroupedMemberAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    private Context context;

    /**
     * Mixed list of String titles and BookMember entries; getItemViewType tells them apart by
     * class.
     */
    private List<Object> items = new ArrayList<>();

    public GroupedMemberAdapter(Context context, List<BookMember> members) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        buildItems(members);
    }

    /**
     * Keeps input order; the equals call is on the role id, so a member with a null roleUUID never
     * matches.
     */
    private List<BookMember> filterByRole(@NonNull String roleUUID, List<BookMember> originMembers) {
        List<BookMember> bookMembers = new ArrayList<>();
        for (BookMember member : originMembers) {
            if (roleUUID.equals(member.roleUUID)) {
                bookMembers.add(member);
            }
        }
        return bookMembers;
    }

    private void buildItems(List<BookMember> members) {
        // Cleared first so a rebuild replaces the contents instead of adding to them.
        items.clear();
        List<BookMember> owners = filterByRole("10A2AC84-F430-11E6-A00D-33E1647AF413", members);
        // An empty group is skipped together with its title; e.g. members [clerk X, owner Y] give
        // ["老板", Y, "店员", X].
        if ((owners != null) && (owners.size() > 0)) {
            items.add("老板");
            items.addAll(owners);
        }

        List<BookMember> managers = filterByRole("05A7D86A-99B7-11E5-A26A-6D60D60F6875", members);
        if ((managers != null) && (managers.size() > 0)) {
            items.add("店长");
            items.addAll(managers);
        }

        List<BookMember> clerks = filterByRole("05AC9D96-99B7-11E5-A26A-6D60D60F6875", members);
        if ((clerks != null) && (clerks.size() > 0)) {
            items.add("店员");
            items.addAll(clerks);
        }
    }

    public void setListener(OnRoleMemberCheckedListener listener) {
        this.listener = listener;
    }

    public interface OnRoleMemberCheckedListener {
        void onRoleMemberChecked(BookMember boundMember, boolean isChecked);
    }

    private OnRoleMemberCheckedListener listener;

    /**
     * Rebuilds the grouped list from the new members and tells the ListView to redraw.
     */
    public void updateMembers(List<BookMember> members) {
        buildItems(members);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return items != null ? items.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // 0: 角色标题, 1: 成员
        return getItem(position) instanceof String ? 0 : 1;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        int viewType = getItemViewType(i);
        if (viewType == 0) {
            TitleViewHolder holder;
            if (view == null) {
                holder = new TitleViewHolder();

                view = inflater.inflate(R.layout.item_title, viewGroup, false);

                holder.titleView = (TextView) view.findViewById(R.id.item_title_tv);
                view.setTag(holder);
            } else {
                holder = (TitleViewHolder) view.getTag();
            }

            Object item = getItem(i);
            // Only a String entry sets the title text.
            if (item instanceof String) {
                holder.titleView.setText(item.toString());
            }

        } else if (viewType == 1) {

            RoleMemberViewHolder holder;

            if (view == null) {
                holder = new RoleMemberViewHolder();

                view = inflater.inflate(R.layout.item_member_list, viewGroup, false);

                holder.avatarView = (ImageView) view.findViewById(R.id.item_member_iv);
                holder.nameView = (TextView) view.findViewById(R.id.item_member_tv);
                holder.checkBox = (CheckBox) view.findViewById(R.id.item_member_cb);

                view.setTag(holder);
            } else {
                holder = (RoleMemberViewHolder) view.getTag();
            }

            Object item = getItem(i);
            if (item instanceof BookMember) {
                final BookMember member = (BookMember) item;

                String avatarUrl = member.getAvatarUrl();

                if (!TextUtils.isEmpty(avatarUrl)) {
                    int resId = ImageUtils.getDrawableResId(context, avatarUrl);
                    holder.avatarView.setImageResource(resId);
                } else {
                    // An empty avatar string shows the default avatar; otherwise it is resolved to
                    // a local drawable resource id.
                    holder.avatarView.setImageResource(R.drawable.avatar_default);
                }

                // The name comes from the model's getDisplayName, not a fallback chain built here.
                holder.nameView.setText(member.getDisplayName());

                // The old listener is removed before setChecked so a recycled row does not report
                // this programmatic change; checked means the member is not disabled.
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.checkBox.setChecked(!member.isDisable());
                // The new listener captures this row's member, so later toggles report the right
                // one.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (listener != null) {
                            listener.onRoleMemberChecked(member, b);
                        }
                    }
                });
            }
        }

        return view;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    private static class TitleViewHolder {
        TextView titleView;
    }

    private static class RoleMemberViewHolder {
        ImageView avatarView;
        TextView nameView;
        CheckBox checkBox;
    }
}
