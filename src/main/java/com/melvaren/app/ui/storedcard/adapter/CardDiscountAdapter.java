package com.melvaren.app.ui.storedcard.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melvaren.app.base.SimpleTextWatcher;
import com.melvaren.lib.modcore.model.CardDiscount;

import java.util.List;

/**
 * 阶梯折扣列表: 每行为"充值满 x 元 享 y 折", 末行"添加一档"(addMoreDiscount)
 */
public class CardDiscountAdapter extends RecyclerView.Adapter<CardDiscountAdapter.ViewHolder> {

    public interface OnCardDiscountChangeListener {
        void onLadderDiscountChanged(int position, CardDiscount cardDiscount);
        void addMoreDiscount();
    }

    private LayoutInflater inflater;
    private List<CardDiscount> discounts;
    private OnCardDiscountChangeListener listener;
    private int shownSize;

    public CardDiscountAdapter(Context context, List<CardDiscount> discounts) {
        this.inflater = LayoutInflater.from(context);
        this.discounts = discounts;
        this.shownSize = discounts == null ? 0 : discounts.size();
    }

    public void setOnCardDiscountChangeListener(OnCardDiscountChangeListener listener) {
        this.listener = listener;
    }

    /**
     * 更新列表, positions为空时整表刷新, 否则只刷新给出的行
     */
    public void updateDiscounts(List<CardDiscount> discounts, int... positions) {
        this.discounts = discounts;
        int before = shownSize;
        shownSize = discounts == null ? 0 : discounts.size();
        if (positions == null || positions.length == 0 || before != shownSize) {
            notifyDataSetChanged();
        } else {
            for (int position : positions) {
                notifyItemChanged(position);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            TextView add = new TextView(parent.getContext());
            add.setText("+ 添加一档");
            add.setPadding(40, 30, 40, 30);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.addMoreDiscount();
                    }
                }
            });
            return new ViewHolder(add);
        }
        return new ViewHolder(inflater.inflate(R.layout.item_card_discount, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (holder.indexTv == null) {
            return;
        }
        CardDiscount discount = discounts.get(position);
        holder.binding = true;
        holder.indexTv.setText("第" + (position + 1) + "档");
        holder.lowerEt.setText(discount.amountLower > 0 ? String.valueOf(discount.amountLower) : "");
        holder.discountEt.setText(formatDiscount(discount.discount));
        holder.binding = false;
    }

    @Override
    public int getItemCount() {
        return discounts == null ? 0 : discounts.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? 1 : 0;
    }

    /** 0.8显示为8, 0.85显示为85, 不打折(1)为空 */
    private static String formatDiscount(double discount) {
        if (discount <= 0 || discount >= 1) {
            return "";
        }
        int value = (int) Math.round(discount * 100);
        if (value % 10 == 0) {
            value /= 10;
        }
        return String.valueOf(value);
    }

    /** 与formatDiscount相反: 一位数为几折, 两位数为百分比 */
    private static double parseDiscount(String input) {
        double value = Double.parseDouble(input);
        return value < 10 ? value / 10 : value / 100;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView indexTv;
        EditText lowerEt;
        EditText discountEt;
        boolean binding;

        ViewHolder(View itemView) {
            super(itemView);
            indexTv = (TextView) itemView.findViewById(R.id.card_discount_index_tv);
            lowerEt = (EditText) itemView.findViewById(R.id.card_discount_lower_et);
            discountEt = (EditText) itemView.findViewById(R.id.card_discount_et);
            if (lowerEt == null) {
                return;
            }
            lowerEt.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    onEdited(s.toString().trim(), true);
                }
            });
            discountEt.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    onEdited(s.toString().trim(), false);
                }
            });
        }

        private void onEdited(String input, boolean lower) {
            int position = getAdapterPosition();
            if (binding || position == RecyclerView.NO_POSITION) {
                return;
            }
            CardDiscount discount = discounts.get(position);
            try {
                if (lower) {
                    discount.amountLower = TextUtils.isEmpty(input) ? 0 : Double.parseDouble(input);
                } else {
                    discount.discount = TextUtils.isEmpty(input) ? 1 : parseDiscount(input);
                }
            } catch (NumberFormatException e) {
                return;
            }
            if (listener != null) {
                listener.onLadderDiscountChanged(position, discount);
            }
        }
    }
}
