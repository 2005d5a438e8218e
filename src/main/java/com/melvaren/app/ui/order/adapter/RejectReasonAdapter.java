/*
 * Single-choice list of five fixed reject reasons, where the last row is the other choice and
 * shows a text field for the user's own reason. Nothing is selected at first, and checkbox taps
 * move the selection as in ReasonAdapter but cannot clear it once made. A text watcher on the
 * field stores the trimmed text in otherReason, which getSelectedReason returns when the last row
 * is selected.
 */
package com.melvaren.app.ui.order.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.common.res.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * <p>描述：拒绝理由的适配器</p>
 */
public class RejectReasonAdapter extends RecyclerView.Adapter<RejectReasonAdapter.RejectViewHolder> {

    /**
     * -1 means no row is selected yet; getSelectedReason then returns an empty string.
     */
    private int selectedPosition = -1;
    private List<String> reasons = new ArrayList<>();
    /**
     * Stays null until text is typed, so choosing the last row without typing gives a null reason.
     */
    private String otherReason;

    public RejectReasonAdapter() {
        Collections.addAll(reasons,
                "已和用户电话沟通",
                "菜正做正在配送中",
                "质量服务没有问题",
                "用户已收餐",
                "其他"
        );
    }

    @Override
    public RejectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order_reject, parent, false);
        return new RejectViewHolder(rootView);
    }

    /**
     * 获取选中的理由
     *
     * @return 选中的理由；选中最后一项时为输入的内容，未选中时为空字符串
     */
    public String getSelectedReason() {
        String reason = "";
        if (selectedPosition >= 0) {
            // With the five reasons, positions 0 to 3 return their fixed text, while position 4
            // returns otherReason instead of the label.
            if (selectedPosition <= reasons.size() - 2) {
                reason = reasons.get(selectedPosition);
            } else {
                reason = otherReason;
            }
        }
        return reason;
    }

    @Override
    public void onBindViewHolder(RejectViewHolder holder, int position) {
        holder.checkBox.setChecked(selectedPosition == position);

        // Only the last row shows the text field; every other row hides it, because recycled rows
        // may have shown it before.
        if (position != reasons.size() - 1) {
            holder.otherEdit.setVisibility(View.GONE);
        } else {
            holder.otherEdit.setVisibility(View.VISIBLE);
        }

        holder.reasonText.setText(reasons.get(position));
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    class RejectViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView reasonText;
        EditText otherEdit;

        public RejectViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.choose_cb);
            reasonText = itemView.findViewById(R.id.reason_tv);
            otherEdit = itemView.findViewById(R.id.other_et);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int curPosition = getLayoutPosition();
                    if (selectedPosition != curPosition) {
                        int previous = selectedPosition;
                        selectedPosition = curPosition;

                        // No row was selected before the first tap, so there is no old row to
                        // rebind.
                        if (previous >= 0) {
                            notifyItemChanged(previous);
                        }
                        notifyItemChanged(selectedPosition);
                    } else {
                        // The click has already unchecked the box, so checking it again keeps the
                        // selection in place.
                        checkBox.setChecked(true);
                    }
                }
            });

            // Every holder adds a watcher, but only the last row's field is visible, so in
            // practice that field alone sets otherReason.
            otherEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    super.afterTextChanged(editable);
                    // Trimmed, so a field holding only spaces gives an empty reason.
                    otherReason = editable.toString().trim();
                }
            });
        }
    }

}
