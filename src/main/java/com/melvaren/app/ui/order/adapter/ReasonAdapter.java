/*
 * Single-choice list of reason strings with a checkbox on each row, where row 0 counts as selected
 * before any tap because selectedPosition starts at 0. A tap on another row's checkbox moves the
 * selection and rebinds the old and new rows, while a tap on the row already selected checks it
 * again, so the selection can never be cleared. getSelectedReason returns the text at the selected
 * index.
 */
package com.melvaren.app.ui.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melvaren.app.common.res.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：理由列表适配器</p>
 */
public class ReasonAdapter extends RecyclerView.Adapter<ReasonAdapter.ReasonViewHolder> {

    private LayoutInflater inflater;
    private List<String> reasons;
    /**
     * Starts at 0, so getSelectedReason needs at least one reason in the list.
     */
    private int selectedPosition;

    /**
     * 构造函数
     * @param context context
     * @param reasons 理由列表
     */
    public ReasonAdapter(Context context, List<String> reasons) {
        inflater = LayoutInflater.from(context);
        // Copied into a new list, so later changes to the caller's list do not reach the adapter;
        // a null list throws here.
        this.reasons = new ArrayList<>();
        this.reasons.addAll(reasons);
    }

    @Override
    public ReasonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = inflater.inflate(R.layout.item_order_reason, parent, false);
        return new ReasonViewHolder(rootView);
    }

    /**
     * 获取选中的理由
     * @return 选中的理由
     */
    public String getSelectedReason() {
        return reasons.get(selectedPosition);
    }

    @Override
    public void onBindViewHolder(ReasonViewHolder holder, int position) {
        String reason = reasons.get(position);

        holder.reasonText.setText(reason);
        // Set on every bind because a recycled row keeps the checked state of the row it last
        // showed.
        holder.checkBox.setChecked(selectedPosition == position);
    }

    @Override
    public int getItemCount() {
        return reasons.size();
    }

    /**
     * ViewHolder
     */
    class ReasonViewHolder extends RecyclerView.ViewHolder {

        CheckBox checkBox;
        TextView reasonText;

        public ReasonViewHolder(View itemView) {
            super(itemView);

            reasonText = itemView.findViewById(R.id.reason_tv);
            checkBox = itemView.findViewById(R.id.choose_cb);

            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position of this holder is the index the tap selects.
                    int curPosition = getLayoutPosition();
                    if (selectedPosition != curPosition) {
                        int previous = selectedPosition;
                        selectedPosition = curPosition;

                        // Rebinding both rows unchecks the old one and checks the new one through
                        // onBindViewHolder.
                        notifyItemChanged(selectedPosition);
                        notifyItemChanged(previous);
                    } else {
                        // A click on a checked box has already unchecked it, so checking it again
                        // keeps exactly one row selected.
                        checkBox.setChecked(true);
                    }
                }
            });
        }
    }
}
