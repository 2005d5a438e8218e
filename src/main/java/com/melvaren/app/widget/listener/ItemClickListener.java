package com.melvaren.app.widget.listener;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * RecyclerView条目点击回调。
 */
public interface ItemClickListener {

    void onItemClick(RecyclerView.Adapter adapter, View itemView, int position);
}
