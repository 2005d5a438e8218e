/*
 * Lists account books in a RecyclerView, with enabled books first and disabled books after a
 * spacer row. The constructor splits the input by status into one mixed list; getItemViewType maps
 * each entry to 0 (enabled), 1 (spacer) or 2 (disabled). onCreateViewHolder builds a view for each
 * type and onBindViewHolder binds it. Row clicks, spacer included, go to the ItemClickListener
 * with the row's current layout position.
 */
package com.melvaren.app.ui.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.res.generated.R;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.app.widget.listener.ItemClickListener;
import com.melvaren.lib.modcore.model.AccountBooksInfo;
import com.melvaren.lib.modcore.model.BookInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 店铺列表适配器，停用的店铺排在分隔项之后
 */

public class AccountBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds AccountBooksInfo entries plus at most one String placeholder for the spacer; e.g.
     * input [A enabled, B disabled, C enabled] becomes [A, C, "", B].
     */
    private List<Object> items = new ArrayList<>();

    private Context context;

    private LayoutInflater inflater;

    public AccountBookAdapter(Context context, List<AccountBooksInfo> items) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);

        List<AccountBooksInfo> bannedStores = new ArrayList<>();

        for (AccountBooksInfo accountBooksInfo : items) {
            // Both groups keep their input order; disabled books are held back so they can go
            // after the spacer.
            if (accountBooksInfo.getStatus() == AccountBooksInfo.STATUS_DISABLE) {
                bannedStores.add(accountBooksInfo);
            } else {
                this.items.add(accountBooksInfo);
            }
        }

        // The spacer is added only when at least one book is disabled, so a list with none
        // disabled has no gap.
        if (!bannedStores.isEmpty()) {
            this.items.add("");
            this.items.addAll(bannedStores);
        }
    }

    /**
     * Visibility is reset on every bind because holders are recycled.
     */
    private void bindSpacer(SpacerViewHolder holder) {
        holder.itemView.setVisibility(View.VISIBLE);
    }

    /**
     * Enabled rows show the arrow and hide the disabled label; bindDisabledItem does the reverse.
     */
    private void bindEnabledItem(StoreViewHolder holder, int position) {
        bindBookInfo(holder, position);
        holder.forbidView.setVisibility(View.GONE);
        holder.arrowView.setVisibility(View.VISIBLE);
    }

    private void bindDisabledItem(StoreViewHolder holder, int position) {
        bindBookInfo(holder, position);
        holder.forbidView.setVisibility(View.VISIBLE);
        holder.arrowView.setVisibility(View.GONE);
    }

    /**
     * Name and address rows are hidden when empty; a present address is shown as 地址: followed by
     * the value.
     */
    private void bindBookInfo(StoreViewHolder holder, int position) {
        AccountBooksInfo booksInfo = (AccountBooksInfo) items.get(position);

        BookInfo bookInfo = booksInfo.getBookInfo();

        String bookName = bookInfo.getBookName();
        if (TextUtils.isEmpty(bookName)) {
            holder.nameView.setVisibility(View.GONE);
        } else {
            holder.nameView.setVisibility(View.VISIBLE);
            holder.nameView.setText(bookName);
        }

        String address = bookInfo.getBookAddress();
        if (TextUtils.isEmpty(address)) {
            holder.addressView.setVisibility(View.GONE);
        } else {
            holder.addressView.setVisibility(View.VISIBLE);
            address = "地址:" + address;
            holder.addressView.setText(address);
        }
    }

    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing.
        return position < items.size() ? items.get(position) : null;
    }

    private ItemClickListener onItemClickListener;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type is decided from the entry's class and status, using the same status rule as the
        // constructor split.
        Object item = items.get(position);
        if (item instanceof String) {
            // 分隔项
            return 1;
        } else if (item instanceof AccountBooksInfo) {
            if (((AccountBooksInfo) item).getStatus() == AccountBooksInfo.STATUS_DISABLE) {
                // 已停用店铺
                return 2;
            } else {
                // 正常店铺
                return 0;
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            bindEnabledItem((StoreViewHolder) holder, position);
        } else if (viewType == 1) {
            bindSpacer((SpacerViewHolder) holder);
        } else if (viewType == 2) {
            bindDisabledItem((StoreViewHolder) holder, position);
        }

        // The position is read when the click happens, not captured at bind time, so it stays
        // correct after items move. Spacer clicks are reported too, and getItem returns a String
        // for them.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(AccountBookAdapter.this, holder.itemView, holder.getLayoutPosition());
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Types 0 and 2 share the store layout; the spacer is a plain View, 8dp high, with the
        // background colour.
        switch (viewType) {
            case 0:
            case 2:
                View contentView = inflater.inflate(R.layout.item_clerk_choose_store, null);
                holder = new StoreViewHolder(contentView);
                break;
            case 1:
                View spacer = new View(context);
                spacer.setBackgroundColor(context.getResources().getColor(R.color.background));
                spacer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(context, 8.0F)));
                holder = new SpacerViewHolder(spacer);
                break;
        }

        return holder;
    }

    public class StoreViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, addressView, forbidView;
        private ImageView arrowView;

        public StoreViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_choose_store_name_tv);
            addressView = (TextView) itemView.findViewById(R.id.item_choose_store_manager_address_tv);
            arrowView = (ImageView) itemView.findViewById(R.id.choose_store_arrow_iv);
            forbidView = (TextView) itemView.findViewById(R.id.choose_store_forbid_tv);
        }
    }

    public class SpacerViewHolder extends RecyclerView.ViewHolder {
        public SpacerViewHolder(View itemView) {
            super(itemView);
        }
    }
}
