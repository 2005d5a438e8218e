package com.melvaren.app.ui.account.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melvaren.app.ui.account.AccountTransactionDetailActivity;
import com.melvaren.app.util.MoneyUtils;
import com.melvaren.app.widget.PinnedSectionListView;
import com.melvaren.lib.modcore.model.AccountTransaction;
import com.melvaren.lib.modcore.model.Manifest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 账户流水列表: 按日期分组, 日期行(类型1)固定在顶部
 */
public class AccountTransactionAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {

    public interface AccountTransactionCallback {
        /** 长按额外收入/费用时确认删除 */
        void showDeleteConfirm(AccountTransaction transaction);
    }

    private Context context;
    private List<Object> items = new ArrayList<>();
    private AccountTransactionCallback callback;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.CHINA);

    public AccountTransactionAdapter(Context context, List<AccountTransaction> transactions) {
        this.context = context;
        setData(transactions);
    }

    public void setCallback(AccountTransactionCallback callback) {
        this.callback = callback;
    }

    /** 重建列表, 每天之前插入一行日期 */
    public void setData(List<AccountTransaction> transactions) {
        items.clear();
        String lastDay = null;
        for (AccountTransaction tx : transactions) {
            String day = dayFormat.format(new Date(tx.manifestTime * 1000L));
            if (!day.equals(lastDay)) {
                items.add(day);
                lastDay = day;
            }
            items.add(tx);
        }
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) instanceof String ? 1 : 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = items.get(position);
        if (item instanceof String) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_title, null);
            }
            ((TextView) convertView.findViewById(R.id.item_title_tv)).setText((String) item);
            return convertView;
        }
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_account_transaction, null);
        }
        final AccountTransaction tx = (AccountTransaction) item;
        TextView descTv = (TextView) convertView.findViewById(R.id.account_transaction_desc_tv);
        TextView timeTv = (TextView) convertView.findViewById(R.id.account_transaction_time_tv);
        TextView amountTv = (TextView) convertView.findViewById(R.id.account_transaction_amount_tv);
        String desc = tx.description;
        if (!TextUtils.isEmpty(tx.memo)) {
            desc = TextUtils.isEmpty(desc) ? tx.memo : desc + "(" + tx.memo + ")";
        }
        descTv.setText(desc);
        timeTv.setText(timeFormat.format(new Date(tx.manifestTime * 1000L)));
        amountTv.setText(MoneyUtils.formatMoney(tx.amount));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountTransactionDetailActivity.launch(context, tx);
            }
        });
        final boolean deletable = tx.manifestType == Manifest.TYPE_EXTRA_INCOME
                || tx.manifestType == Manifest.TYPE_EXTRA_EXPENSES;
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (deletable && callback != null) {
                    callback.showDeleteConfirm(tx);
                    return true;
                }
                return false;
            }
        });
        return convertView;
    }
}
