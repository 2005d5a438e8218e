package com.melvaren.app.ui.devices;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 多选列表, 初始全选(全选等于不限)
 */
public class PrinterTypeAdapter extends RecyclerView.Adapter<PrinterTypeAdapter.ViewHolder> {

    private String[] values;
    private LayoutInflater inflater;
    private ArrayList<Integer> selectedPositions = new ArrayList<>();

    public PrinterTypeAdapter(String[] values, Context context) {
        this.values = values;
        this.inflater = LayoutInflater.from(context);
        for (int i = 0; i < values.length; i++) {
            selectedPositions.add(i);
        }
    }

    public ArrayList<Integer> getSelectedPositions() {
        Collections.sort(selectedPositions);
        return selectedPositions;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_printer_type, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.nameTv.setText(values[position]);
        holder.checkBox.setChecked(selectedPositions.contains(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer index = holder.getAdapterPosition();
                if (!selectedPositions.remove(index)) {
                    selectedPositions.add(index);
                }
                notifyItemChanged(index);
            }
        });
    }

    @Override
    public int getItemCount() {
        return values.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.printer_type_name_tv);
            checkBox = (CheckBox) itemView.findViewById(R.id.printer_type_cb);
            checkBox.setClickable(false);
        }
    }
}
