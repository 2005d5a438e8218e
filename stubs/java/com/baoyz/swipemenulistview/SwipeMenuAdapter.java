// Stand-in for baoyz SwipeMenuListView (not on a public registry): wraps the list's adapter and
// puts the row's menu buttons (from the SwipeMenuCreator) beside the content of the open row.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

public class SwipeMenuAdapter implements ListAdapter {

    private final Context context;
    private final ListAdapter adapter;
    private final SwipeMenuListView listView;

    public SwipeMenuAdapter(Context context, ListAdapter adapter, SwipeMenuListView listView) {
        this.context = context;
        this.adapter = adapter;
        this.listView = listView;
    }

    /** Whether the row at position may open its menu. */
    boolean canSwipe(int position) {
        return !(adapter instanceof ICanSwipeController) || ((ICanSwipeController) adapter).canSwipe(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowLayout row = convertView instanceof RowLayout ? (RowLayout) convertView : null;
        View content = adapter.getView(position, row == null ? null : row.content, parent);
        if (row == null || row.content != content) {
            row = new RowLayout(context, content);
        }
        row.menuLayout.removeAllViews();
        if (position == listView.getOpenPosition() && listView.getMenuCreator() != null) {
            final SwipeMenu menu = new SwipeMenu();
            menu.setViewType(adapter.getItemViewType(position));
            listView.getMenuCreator().create(menu);
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                row.menuLayout.addView(createItemView(menu.getMenuItem(i)));
                row.menuLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listView.onMenuItemClick(position, menu, index);
                    }
                });
            }
        }
        row.menuLayout.setVisibility(row.menuLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
        return row;
    }

    private View createItemView(SwipeMenuItem item) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setLayoutParams(new LinearLayout.LayoutParams(item.getWidth() > 0 ? item.getWidth()
                : ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setBackground(item.getBackground());
        view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
        if (item.getTitle() != null) {
            view.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                view.setTextSize(item.getTitleSize());
            }
            view.setTextColor(item.getTitleColor());
        }
        return view;
    }

    /** A row: the adapter's content view, then the menu buttons. */
    private static class RowLayout extends LinearLayout {
        final View content;
        final LinearLayout menuLayout;

        RowLayout(Context context, View content) {
            super(context);
            this.content = content;
            setOrientation(HORIZONTAL);
            if (content.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            addView(content, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            menuLayout = new LinearLayout(context);
            addView(menuLayout, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        return adapter.isEnabled(position);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        adapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        adapter.unregisterDataSetObserver(observer);
    }

    @Override
    public int getCount() {
        return adapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return adapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return adapter.getItemId(position);
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getItemViewType(int position) {
        return adapter.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return adapter.getViewTypeCount();
    }

    @Override
    public boolean isEmpty() {
        return adapter.isEmpty();
    }
}
