package com.melvaren.app.ui.storedcard.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.CardManifest;
import com.melvaren.lib.modcore.model.Manifest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 储值卡交易记录列表
 */
public class CardManifestAdapter extends RecyclerView.Adapter<CardManifestAdapter.ViewHolder> {

    public interface OnManifestClickListener {
        void onManifestClick(CardManifest cardManifest, int position);
    }

    private LayoutInflater inflater;
    private List<CardManifest> manifests;
    private OnManifestClickListener listener;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public CardManifestAdapter(Context context, List<CardManifest> manifests) {
        this.inflater = LayoutInflater.from(context);
        this.manifests = manifests;
    }

    public void setOnManifestClickListener(OnManifestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_card_manifest, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final CardManifest manifest = manifests.get(position);
        // 18: 充值, 19: 退卡, 其他: 消费
        String type;
        double amount;
        if (manifest.manifestType == Manifest.TYPE_CARD_RECHARGE) {
            type = "充值";
            amount = manifest.amount;
        } else if (manifest.manifestType == Manifest.TYPE_CARD_REFUND) {
            type = "退卡";
            amount = -manifest.amount;
        } else {
            type = "消费";
            amount = -manifest.amount;
        }
        holder.typeTv.setText(type);
        holder.amountTv.setText(MoneyUtils.formatMoney(amount));
        holder.timeTv.setText(dateFormat.format(new Date(manifest.manifestTimestamp * 1000L)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onManifestClick(manifest, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return manifests == null ? 0 : manifests.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView typeTv;
        TextView timeTv;
        TextView amountTv;

        ViewHolder(View itemView) {
            super(itemView);
            typeTv = (TextView) itemView.findViewById(R.id.card_manifest_type_tv);
            timeTv = (TextView) itemView.findViewById(R.id.card_manifest_time_tv);
            amountTv = (TextView) itemView.findViewById(R.id.card_manifest_amount_tv);
        }
    }
}
