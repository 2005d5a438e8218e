package com.melvaren.app.ui.storedcard.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.app.bean.ContactCardBalance;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.StoredValueCardBalance;

import java.util.List;

/**
 * 客户储值卡余额列表
 */
public class ContactCardBalanceAdapter extends RecyclerView.Adapter<ContactCardBalanceAdapter.ViewHolder> {

    public interface OnBalanceClickListener {
        void onBalanceClick(int position, String customerUUID);
    }

    private LayoutInflater inflater;
    private List<ContactCardBalance> balances;
    private OnBalanceClickListener listener;

    public ContactCardBalanceAdapter(Context context, List<ContactCardBalance> balances) {
        this.inflater = LayoutInflater.from(context);
        this.balances = balances;
    }

    public void setOnBalanceClickListener(OnBalanceClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_contact_card_balance, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ContactCardBalance item = balances.get(position);
        final Contacts contacts = item.getContacts();
        StoredValueCardBalance balance = item.getCardBalance();
        holder.nameTv.setText(contacts.getName());
        holder.phoneTv.setText(contacts.getPhone());
        holder.balanceTv.setText(MoneyUtils.formatMoney(balance.incomeBalance - balance.outcomeBalance));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBalanceClick(position, contacts.getUuid());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return balances == null ? 0 : balances.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView nameTv;
        TextView phoneTv;
        TextView balanceTv;

        ViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.contact_card_name_tv);
            phoneTv = (TextView) itemView.findViewById(R.id.contact_card_phone_tv);
            balanceTv = (TextView) itemView.findViewById(R.id.contact_card_balance_tv);
        }
    }
}
