/*
 * Feeds a list of legend rows, each pairing a colour swatch with a percentage label, from two
 * parallel lists that callers replace through setColors and setPercents before the list is drawn;
 * getView binds entry i of both lists to one recycled row view.
 */
package com.melvaren.app.ui.analysis.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;

import java.util.ArrayList;
import java.util.List;

public class ColorLegendAdapter extends BaseAdapter {

    private Context context;
    private List<Integer> colors;
    private List<Double> percents;

    public ColorLegendAdapter(Context context){
        this.colors = new ArrayList<>();
        this.percents = new ArrayList<>();

        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list do not
     * reach the legend.
     */
    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
    }

    public void setPercents(List<Double> percents) {
        this.percents.clear();
        this.percents.addAll(percents);
    }

    @Override
    public int getCount() {
        // Row count follows the percents list alone, so colors must hold at least as many entries
        // or getView throws IndexOutOfBoundsException.
        return this.percents.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when there is nothing to recycle; its two views are cached in a
        // ViewHolder tag so reuse skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(this.context, R.layout.item_analysis_inventory_color_view, null);
            holder.colorView = convertView.findViewById(R.id.analysis_color_view);
            holder.percentView = (TextView) convertView.findViewById(R.id.analysis_percent_tv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.colorView.setBackgroundColor(this.colors.get(position));

        // MoneyUtils formats the value with 2 as its digit argument, and a percent sign is
        // appended.
        String percentString = MoneyUtils.formatNumber(this.percents.get(position), 2) + "%";
        holder.percentView.setText(percentString);

        return convertView;
    }


    class ViewHolder{
        View colorView;
        TextView percentView;
    }
}
