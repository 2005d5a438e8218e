/*
 * Flattens a list of Cuisine into one list that puts each type's name as a String header in front
 * of the cuisines of that type, and shows it in a swipe-menu RecyclerView. updateCuisines rebuilds
 * that flat list. getItemViewType tells headers (0) from cuisines (1), and onCreateContentView,
 * onCompatCreateViewHolder and onBindViewHolder all branch on that value to pick the layout,
 * holder and binding. Clicks on a cuisine row look up the entry at the row's current position and
 * pass it to the OnCuisineActionListener, if one is set.
 */
package com.melvaren.app.ui.shelve.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvaren.app.util.PriceFormatter;
import com.melvaren.lib.modcore.model.Cuisine;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuAdapter;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class CuisineAdapter extends SwipeMenuAdapter<RecyclerView.ViewHolder> {
    private Context context;

    private OnCuisineActionListener listener;

    /**
     * Flat list mixing String type headers and Cuisine entries in display order; its index is the
     * adapter position, and getItems returns this same list rather than a copy.
     */
    private List<Object> cuisines;

    public CuisineAdapter(Context context, List<Cuisine> cuisines) {
        this.context = context;
        this.cuisines = new ArrayList<>();
        // Fills the list at construction; a null argument leaves it empty.
        updateCuisines(cuisines);
    }

    /**
     * @param parent   父布局
     * @param viewType 布局类型
     * @return 子布局
     */
    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        View contentView;

        // View type 0 is a type header and any other value a cuisine row, matching
        // getItemViewType.
        if (viewType == 0) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_shelve_title, parent, false);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_shelve_list, parent, false);
        }

        return contentView;
    }

    public Object getItem(int position) {
        return cuisines.get(position);
    }

    public List<Object> getItems() {
        return cuisines;
    }

    public void setOnCuisineActionListener(OnCuisineActionListener listener) {
        this.listener = listener;
    }

    /**
     * 更新数据
     *
     * @param cuisines 需要更新的数据
     */
    public void updateCuisines(List<Cuisine> cuisines) {
        // A null list is ignored: the current rows stay and no refresh is sent.
        if (cuisines != null) {
            this.cuisines.clear();

            LinkedHashSet<String> typeList = new LinkedHashSet<>();//保存类别顺序
            for (Cuisine cuisine : cuisines) {
                typeList.add(cuisine.type);
            }

            // Headers follow the order in which types first appear, and each is followed by the
            // cuisines whose type matches it ignoring case, so [A(Soup), B(Main), C(Soup)] becomes
            // ["Soup", A, C, "Main", B].
            for (String type : typeList) {
                this.cuisines.add(type);
                for (Cuisine cuisine : cuisines) {
                    if (cuisine.getType().equalsIgnoreCase(type)) {
                        this.cuisines.add(cuisine);
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        Object object = cuisines.get(position);
        // The type follows the runtime class of the entry; the only Strings in the list are the
        // headers added by updateCuisines.
        if (object instanceof String) {
            return 0;
        }
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCompatCreateViewHolder(View view, int viewType) {
        if (viewType == 0) {
            return new TitleViewHolder(view);
        }
        return new CuisineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        if (1 == itemViewType) {
            Cuisine cuisine = (Cuisine) cuisines.get(position);
            CuisineViewHolder cuisineHolder = (CuisineViewHolder) holder;
            cuisineHolder.nameTv.setText(cuisine.name);
            // Rows are recycled, so visibility is set in both branches to clear what an earlier
            // binding left.
            if (cuisine.isSKUHidden) {
                cuisineHolder.skuIv.setVisibility(View.GONE);
            } else {
                cuisineHolder.skuIv.setVisibility(View.VISIBLE);
            }

            String price = PriceFormatter.formatPrice(cuisine, 2);
            cuisineHolder.priceTv.setText(price);
        } else if (0 == itemViewType) {
            String typeTitle = (String) cuisines.get(position);
            TitleViewHolder titleHolder = (TitleViewHolder) holder;
            titleHolder.titleTv.setText(typeTitle);
        }
    }

    @Override
    public int getItemCount() {
        return cuisines.size();
    }

    /**
     * Holder for cuisine rows; each of its click handlers reads the layout position at click time,
     * so it acts on the entry shown now rather than the one present when the holder was made.
     */
    private class CuisineViewHolder extends RecyclerView.ViewHolder {

        TextView nameTv;
        TextView priceTv;
        ImageView arrowIv;
        ImageView skuIv;
        TextView takeOnTv;
        TextView takeOffTv;

        CuisineViewHolder(View itemView) {
            super(itemView);
            nameTv = (TextView) itemView.findViewById(R.id.name_tv);
            skuIv = (ImageView) itemView.findViewById(R.id.sku_iv);
            priceTv = (TextView) itemView.findViewById(R.id.price_tv);
            takeOffTv = (TextView) itemView.findViewById(R.id.take_off_tv);
            takeOnTv = (TextView) itemView.findViewById(R.id.take_on_tv);
            arrowIv = (ImageView) itemView.findViewById(R.id.arrow_iv);

            takeOnTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    // The cast holds because this holder is only created for view type 1, which is
                    // only given to Cuisine entries; with no listener set the click is dropped.
                    Cuisine cuisine = (Cuisine) cuisines.get(position);
                    if (listener != null) {
                        listener.onTakeOn(cuisine);
                    }
                }
            });

            takeOffTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    Cuisine cuisine = (Cuisine) cuisines.get(position);
                    if (listener != null) {
                        listener.onTakeOff(cuisine);
                    }
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getLayoutPosition();
                    Cuisine cuisine = (Cuisine) cuisines.get(position);
                    if (listener != null) {
                        listener.onItemClick(cuisine);
                    }
                }
            });
        }
    }

    private class TitleViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;

        TitleViewHolder(View itemView) {
            super(itemView);
            // Header text goes into the view with id date_title_tv, which is made visible here.
            titleTv = (TextView) itemView.findViewById(R.id.date_title_tv);
            titleTv.setVisibility(View.VISIBLE);
        }
    }

    public interface OnCuisineActionListener {

        void onTakeOn(Cuisine cuisine);

        void onTakeOff(Cuisine cuisine);

        void onItemClick(Cuisine cuisine);

    }
}
