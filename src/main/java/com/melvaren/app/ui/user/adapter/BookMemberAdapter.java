/*
 * Adapts a list of book members for a ListView, one row per member, with an avatar, a display name
 * and a checkbox that is checked when the member is not disabled. Checkbox changes are passed to
 * an OnMemberCheckedListener with the member bound to that row. setMembers replaces the contents
 * and refreshes the list.
 */
package com.melvaren.app.ui.user.adapter;

import android.content.Context;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 店员列表适配器
 */

public class BookMemberAdapter extends BaseAdapter {

    /**
     * Holds its own list; the constructor and setMembers copy element references into it, so later
     * changes to the caller's list are not seen.
     */
    private List<BookMember> members = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    private final SimpleDateFormat dateFormat;

    public BookMemberAdapter(Context context, List<BookMember> items) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.members.addAll(items);
        dateFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.CHINA);
    }

    public interface OnMemberCheckedListener {
        void onMemberChecked(BookMember boundMember, boolean isChecked);
    }

    private OnMemberCheckedListener listener;

    public void setListener(OnMemberCheckedListener listener) {
        this.listener = listener;
    }

    public void setMembers(List<BookMember> items) {
        members.clear();
        members.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int i) {
        return members.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        MemberViewHolder holder;

        // New rows are inflated and their child views cached in a holder stored as the tag;
        // recycled rows reuse that holder.
        if (view == null) {
            holder = new MemberViewHolder();

            view = inflater.inflate(R.layout.item_clerk_contacts, viewGroup, false);

            holder.avatarView = (ImageView) view.findViewById(R.id.item_clerk_icon_iv);
            holder.nameView = (TextView) view.findViewById(R.id.item_clerk_name_tv);
            holder.joinTimeView = (TextView) view.findViewById(R.id.item_clerk_join_time_tv);
            holder.checkBox = (CheckBox) view.findViewById(R.id.item_clerk_cb);

            view.setTag(holder);
        } else {
            holder = (MemberViewHolder) view.getTag();
        }

        final BookMember member = members.get(i);

        String avatarUrl = member.getAvatarUrl();
        // An empty avatar string shows the default avatar; otherwise it is resolved to a local
        // drawable resource id.
        if (!TextUtils.isEmpty(avatarUrl)) {
            int resId = ImageUtils.getDrawableResId(context, avatarUrl);
            holder.avatarView.setImageResource(resId);
        } else {
            holder.avatarView.setImageResource(R.drawable.avatar_default);
        }

        // 依次使用备注、昵称、手机号、用户ID作为显示名称
        String remarks = member.getRemarks();
        // Name fallback example: no remarks but a nickname gives the nickname; with remarks,
        // nickname and phone all empty the user id is shown.
        if (TextUtils.isEmpty(remarks)) {
            remarks = member.getNickname();
            if (TextUtils.isEmpty(remarks)) {
                remarks = member.getPhone();
                if (TextUtils.isEmpty(remarks)) {
                    remarks = member.getUserId();
                }
            }
        }

        holder.nameView.setText(remarks);


        // The old listener is removed before setChecked, so binding a recycled row does not report
        // this programmatic change for the member the row showed before.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(!member.isDisable());
        // The new listener captures this row's member, so later toggles report the right one.
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (listener != null) {
                    listener.onMemberChecked(member, b);
                }
            }
        });

        return view;
    }

    class MemberViewHolder {
        ImageView avatarView;
        TextView nameView, joinTimeView;
        CheckBox checkBox;
    }
}
