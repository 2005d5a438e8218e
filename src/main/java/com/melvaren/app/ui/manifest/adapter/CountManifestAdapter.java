package com.melvaren.app.ui.manifest.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.Manifest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 仓库单据列表(盘点/移库/拆装/拼装/生产)
 */
public class CountManifestAdapter extends RecyclerView.Adapter<CountManifestAdapter.ViewHolder> {

    public interface OnManifestClickListener {
        void openManifestDetail(int position);
    }

    private LayoutInflater inflater;
    private List<Manifest> manifests = new ArrayList<>();
    private OnManifestClickListener listener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public CountManifestAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setManifests(List<Manifest> manifests) {
        this.manifests.clear();
        if (manifests != null) {
            this.manifests.addAll(manifests);
        }
        notifyDataSetChanged();
    }

    public void setOnManifestClickListener(OnManifestClickListener listener) {
        this.listener = listener;
    }

    public Manifest getItem(int position) {
        return manifests.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_count_manifest, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        Manifest manifest = manifests.get(position);
        holder.typeTv.setText(ManifestAdapter.typeName(manifest.getType()));
        holder.timeTv.setText(dateFormat.format(new Date(manifest.getDateInSecond() * 1000L)));
        String remark = manifest.getManifestRemark();
        holder.remarkTv.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        holder.remarkTv.setText(remark);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int adapterPosition = holder.getAdapterPosition();
                if (listener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    listener.openManifestDetail(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manifests.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeTv;
        TextView timeTv;
        TextView remarkTv;

        ViewHolder(View itemView) {
            super(itemView);
            typeTv = (TextView) itemView.findViewById(R.id.count_manifest_type_tv);
            timeTv = (TextView) itemView.findViewById(R.id.count_manifest_time_tv);
            remarkTv = (TextView) itemView.findViewById(R.id.count_manifest_remark_tv);
        }
    }
}
