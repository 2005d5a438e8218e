/*
 * Shows a list of CuisineBean entries, each with a name and two editable fields for a box count
 * and a box price, and writes what the user types straight back into the bean at that row. The
 * list given to the constructor is kept, not copied, so getCuisines and the caller see the same
 * edited beans. Binding shows zero as an empty field, and the watchers store an empty field as
 * zero. hideNameLayout is fixed per adapter and applied once, when each holder is created.
 */
package com.melvaren.app.ui.product.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.app.bean.CuisineBean;
import com.melvaren.app.module.res.R;

import java.util.List;

public class CuisineAdapter extends RecyclerView.Adapter<CuisineAdapter.CuisineViewHolder> {

    /**
     * Used only to get a LayoutInflater when rows are created.
     */
    private Context context;
    private List<CuisineBean> cuisines;
    /**
     * Set only in the constructor and read in findWidget when each holder is built.
     */
    private boolean hideNameLayout;

    public CuisineAdapter(Context context, List<CuisineBean> data, boolean hideName) {
        this.context = context;
        cuisines = data;
        hideNameLayout = hideName;
    }

    public List<CuisineBean> getCuisines() {
        return cuisines;
    }

    @Override
    public CuisineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_info_view, parent, false);
        return new CuisineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CuisineViewHolder holder, int position) {
        bindItem(holder, position);
    }

    /***
     * 绑定Item数据
     *
     */
    private void bindItem(CuisineViewHolder holder, int position) {

        CuisineBean cuisineBean = cuisines.get(position);
        holder.nameText.setText(cuisineBean.name);
        // A zero count shows as an empty field; boxNum 3 shows as "3".
        if (cuisineBean.boxNum != 0) {
            holder.boxCountEdit.setText(String.valueOf(cuisineBean.boxNum));
        } else {
            holder.boxCountEdit.setText("");
        }

        // A nonzero price is shown with String.valueOf, so 2.5 shows as "2.5" and 2.0 as "2.0".
        if (cuisineBean.boxPrice != 0) {
            holder.boxPriceEdit.setText(String.valueOf(cuisineBean.boxPrice));
        } else {
            holder.boxPriceEdit.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return cuisines.size();
    }

    /**
     * An inner class so its watchers can write into the adapter's cuisines list.
     */
    class CuisineViewHolder extends RecyclerView.ViewHolder {

        LinearLayout nameLayout;
        TextView nameText;
        EditText boxCountEdit;
        EditText boxPriceEdit;

        public CuisineViewHolder(View itemView) {
            super(itemView);
            findWidget(itemView);
            setListener();
        }

        private void findWidget(View view) {
            // 找控件、初始化控件
            nameLayout = (LinearLayout) view.findViewById(R.id.name_ly);
            nameText = (TextView) view.findViewById(R.id.name_tv);
            boxCountEdit = (EditText) view.findViewById(R.id.box_count_tv);
            boxPriceEdit = (EditText) view.findViewById(R.id.box_price_tv);

            // Applied at holder creation only; this is enough because the flag never changes after
            // construction.
            if (hideNameLayout) {
                nameLayout.setVisibility(View.GONE);
            } else {
                nameLayout.setVisibility(View.VISIBLE);
            }
        }

        private void setListener() {

            // The watcher runs for the user's typing and also when bindItem sets the text.
            boxCountEdit.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The position is read on each change because holders are reused across rows.
                    int position = getLayoutPosition();
                    if (TextUtils.isEmpty(s)) {
                        cuisines.get(position).boxNum = 0;
                    } else {
                        // Text that is not a whole number, such as "2.5", or a number outside the
                        // int range, throws and is ignored, so the bean keeps its last count.
                        try {
                            int boxNum = Integer.parseInt(s.toString());
                            cuisines.get(position).boxNum = boxNum;
                        } catch (Exception e) {
                            // do nothing.
                        }
                    }
                }
            });

            boxPriceEdit.addTextChangedListener(new SimpleTextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    int position = getLayoutPosition();
                    if (TextUtils.isEmpty(s)) {
                        cuisines.get(position).boxPrice = 0.0;
                    } else {
                        // Unparseable text such as "." or "-" is ignored and the last price stays.
                        try {
                            double boxPrice = Double.parseDouble(s.toString());
                            cuisines.get(position).boxPrice = boxPrice;
                        } catch (Exception e) {
                            // do nothing.
                        }
                    }
                }
            });
        }
    }
}
