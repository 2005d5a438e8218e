package com.melvaren.app.ui.account.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.util.MoneyUtils;
import com.melvaren.lib.modcore.model.Contacts;
import com.melvaren.lib.modcore.model.CounterPartyARAP;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应收/应付往来单位列表. manifestType 0 为应付, 其他为应收
 */
public class DebtListAdapter extends BaseAdapter {

    private Context context;
    private List<CounterPartyARAP> counterParties;
    private int manifestType;
    private Map<String, Contacts> contactsByUuid = new HashMap<>();

    public DebtListAdapter(Context context, List<CounterPartyARAP> counterParties, int manifestType) {
        this.context = context;
        this.counterParties = counterParties;
        this.manifestType = manifestType;
    }

    /** 往来单位的联系人加载完后显示其名称 */
    public void setContactsByUuid(Map<String, Contacts> contactsByUuid) {
        this.contactsByUuid = contactsByUuid;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return counterParties.size();
    }

    @Override
    public Object getItem(int position) {
        return counterParties.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_debt_list, null);
        }
        CounterPartyARAP counterParty = counterParties.get(position);
        TextView nameTv = (TextView) convertView.findViewById(R.id.debt_name_tv);
        TextView countTv = (TextView) convertView.findViewById(R.id.debt_count_tv);
        TextView amountTv = (TextView) convertView.findViewById(R.id.debt_amount_tv);

        Contacts contacts = contactsByUuid.get(counterParty.counterPartyUUID);
        String name = contacts != null ? contacts.getName() : counterParty.counterPartyName;
        nameTv.setText(TextUtils.isEmpty(name) ? "未知往来单位" : name);
        countTv.setText((manifestType == 0 ? "未付单据" : "未收单据") + counterParty.manifestCount + "笔");
        amountTv.setText(MoneyUtils.formatMoney(Math.abs(counterParty.amount)));
        return convertView;
    }
}
