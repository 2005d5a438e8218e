package com.melvaren.app.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for more data when the last visible item of a LinearLayoutManager list nears the end.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int lastItemCount = 0;

    private boolean loading;


    private LinearLayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        int totalItemCount = layoutManager.getItemCount();
        // This is a position, not a count: with 20 items, loading starts once it reaches 18.
        int visibleItemCount = layoutManager.findLastVisibleItemPosition();

        // The page passed to onLoadMore is the last item's index, e.g. 20 items gives 19.
        int page = totalItemCount - 1;
        // Zero means no count has been seen yet, so the first scroll outside a load records the
        // current count.
        if (lastItemCount == 0 && !loading) {
            lastItemCount = totalItemCount;
        }
        // The item count changed, so the previous load has finished
        if (loading && totalItemCount != lastItemCount) {
            loading = false;
            lastItemCount = totalItemCount;
        }

        // Load more once the last visible item is within the final three items
        if (!loading && (visibleItemCount > (totalItemCount - 3))) {
            onLoadMore(page);
            // Stays set until the item count changes, so each growth of the list triggers only one
            // load.
            loading = true;
        }
    }

    public abstract void onLoadMore(int page);
}
