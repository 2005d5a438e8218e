/*
 * Lists every combination that takes one SKU value from each group in the map, showing each as its
 * values joined by semicolons. The constructor computes the whole list once through
 * buildCombinations, and the adapter only displays it, so later changes to the map are not seen.
 */
package com.melvaren.app.ui.product.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvaren.lib.modcore.model.SKUValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * SKU 组合列表
 */
public class SkuCombinationAdapter extends RecyclerView.Adapter<SkuCombinationAdapter.CombinationViewHolder> {

    private LayoutInflater inflater;

    private List<String> combinations;

    public SkuCombinationAdapter(Context context, Map<String, List<SKUValue>> skuValuesMap) {
        this.inflater = LayoutInflater.from(context);

        combinations = buildCombinations(skuValuesMap);
    }

    /**
     * 排列组合
     */
    private List<String> buildCombinations(Map<String, List<SKUValue>> skuValuesMap) {

        // Works like an odometer, keeping one index per group, with the last group changing
        // fastest and the groups taken in the map's value order. The groups a1,a2 and b1,b2,b3
        // give a1;b1, a1;b2, a1;b3, a2;b1, a2;b2 and a2;b3.
        Collection<List<SKUValue>> valuesList = skuValuesMap.values();
        List<List<SKUValue>> lists = new ArrayList<>(valuesList);

        // 标记排列
        List<Integer> sequences = new ArrayList<>();
        for (int i = 0; i < lists.size(); i++) {
            sequences.add(0);
        }

        List<String> combinations = new ArrayList<>();
        StringBuilder combinationStr = new StringBuilder();

        while (true) {

            combinationStr.delete(0, combinationStr.length());

            // This needs at least one group. Once the first index reaches its group's size, every
            // combination has been produced, and an empty first group yields no combinations.
            if (sequences.get(0) >= lists.get(0).size()) {
                // 第一个列表的顺序值达到其元素数量，结束
                break;
            }

            boolean overBorder = true;

            // This is the carry step. When an index runs past its group, the index before it
            // advances, it and all later indexes reset to 0, and this pass emits nothing. With
            // three b values, [0,3] becomes [1,0]. A deeper carry moves up one group per pass.
            for (int i = 1; i < lists.size(); i++) {

                // A later empty group always carries at once, so any map with an empty group ends
                // with no combinations.
                if (sequences.get(i) >= lists.get(i).size()) {

                    //前一个列表的元素顺序值增加
                    sequences.set(i - 1, sequences.get(i - 1) + 1);

                    //其后的 排列值清零
                    for (int j = i; j < lists.size(); j++) {
                        sequences.set(j, 0);
                    }

                    overBorder = false;
                    break;
                }
            }

            // Only a set of indexes that are all in range is turned into a string. With a single
            // group the carry loop never runs, and each value becomes its own combination.
            if (overBorder) {

                // 没有超出边界

                for (int i = 0; i < sequences.size(); i++) {

                    // 根据位数读取元素
                    int sequence = sequences.get(i);
                    SKUValue skuValue = lists.get(i).get(sequence);

                    // 拼接组合
                    combinationStr.append(skuValue.getSkuValue())
                            .append(";");
                }

                String combination = combinationStr.substring(0, combinationStr.length() - 1);
                combinations.add(combination);

                // Advances the last group's index. Going past its end is handled by the carry on
                // the next pass.
                int index = sequences.get(sequences.size() - 1);
                sequences.set(sequences.size() - 1, index + 1);
            }
        }
        return combinations;
    }

    public CombinationViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sku_choose_combiation,
                parent, false);

        return new CombinationViewHolder(view);
    }

    public void bindItem(CombinationViewHolder holder, int position) {

        holder.nameText.setText(combinations.get(position));
    }

    @Override
    public int getItemCount() {
        return combinations.size();
    }

    @Override
    public void onBindViewHolder(CombinationViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public CombinationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public class CombinationViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;

        public CombinationViewHolder(View itemView) {
            super(itemView);

            this.nameText = (TextView) itemView.findViewById(R.id.combination_name_tv);
        }
    }
}
