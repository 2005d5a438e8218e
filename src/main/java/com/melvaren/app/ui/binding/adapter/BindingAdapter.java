/*
 * Supplies the takeout platform rows. Names come from a string array resource, icons from a fixed
 * pair of drawables, and bound holds one flag per name. updateBindState turns server records into
 * those flags. onBindViewHolder draws each row as a bind or unbind button that reports its row
 * index to the OnBindListener.
 */
package com.melvaren.app.ui.binding.adapter;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melvaren.useragent.bean.takeout.TakeoutBindBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Description： 外卖绑定
 *
 */

public class BindingAdapter extends RecyclerView.Adapter<BindingAdapter.BindingViewHolder> {

  class BindingViewHolder extends RecyclerView.ViewHolder {

    ImageView logo;
    TextView nameView;
    Button bindButton;

    BindingViewHolder(View itemView) {
      super(itemView);
      logo = (ImageView) itemView.findViewById(R.id.img_iv);
      nameView = (TextView) itemView.findViewById(R.id.name_tv);
      bindButton = (Button) itemView.findViewById(R.id.binding_btn);
    }
  }

  /**
   * Receives the row index of a tapped button: onBind for unbound rows, onUnbind for bound ones.
   */
  public interface OnBindListener {

    void onBind(int index);

    void onUnbind(int index);
  }

  private Context context;
  private List<String> names;
  private List<Integer> icons;
  /**
   * Matches names by index; starts all false, so every row shows bind until updateBindState runs.
   */
  private List<Boolean> bound;

  private OnBindListener listener;

  public BindingAdapter(Context context) {
    this.context = context;
    names = new ArrayList<>();
    icons = new ArrayList<>();
    bound = new ArrayList<>();
    names.addAll(Arrays.asList(this.context.getResources().getStringArray(R.array.takeoutName)));
    //用于加载item的logo和名称
    Collections.addAll(icons, R.drawable.ic_meituan, R.drawable.ic_eleme);
    for (int i = 0; i < names.size(); i++) {
      bound.add(false);
    }
  }

  public void setListener(OnBindListener listener) {
    this.listener = listener;
  }

  public void updateBindState(List<TakeoutBindBean> data) {
    // Flags are cleared first, so a platform missing from the new data reads as unbound; null data
    // leaves every row unbound.
    for (int i = 0; i < bound.size(); i++) {
      bound.set(i, false);
    }
    if (data != null) {
      for (TakeoutBindBean bindBean : data) {
        // Type 1 marks row 0 and type 2 marks row 1, so the name array needs at least two entries.
        // Other types are ignored, and a duplicate just sets the same flag again.
        if (bindBean.type == 1) {
          bound.set(0, true);
        } else if (bindBean.type == 2) {
          bound.set(1, true);
        }
      }
    }
  }

  @Override
  public int getItemCount() {
    return names.size();
  }

  @Override
  public BindingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(context)
        .inflate(R.layout.item_binding, parent, false);
    return new BindingViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(BindingViewHolder holder, final int position) {
    holder.nameView.setText(names.get(position));

    // Rows beyond the icon list get no image loaded.
    if (position < icons.size()) {
      Integer logoRes = icons.get(position);
      Glide.with(context).load(logoRes).into(holder.logo);
    }

    // Both branches set text, colour, background and click listener, so a recycled holder keeps
    // nothing from the row it showed before.
    if (!bound.get(position)) {
      holder.bindButton.setText("绑定");
      holder.bindButton.setTextColor(context.getResources().getColor(R.color.font_blue));
      holder.bindButton.setBackgroundResource(R.drawable.btn_online_pay_way_blue);
      holder.bindButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            // position is captured when the row is bound, and that index is what the listener
            // receives.
            listener.onBind(position);
          }
        }
      });
    } else {
      holder.bindButton.setText("解绑");
      holder.bindButton.setTextColor(Color.GRAY);
      holder.bindButton.setBackgroundResource(R.drawable.btn_online_pay_way_gray);
      holder.bindButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (listener != null) {
            listener.onUnbind(position);
          }
        }
      });
    }
  }
}
