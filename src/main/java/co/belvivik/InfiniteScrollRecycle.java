/*
 * Triggers paging for a RecyclerView with a linear layout when the user scrolls down close to the
 * last item. It works with the same handshake as the grid version. A pending load blocks further
 * calls until setLoaded(), and addEndOfRequests() turns paging off permanently.
 */
package co.belvivik;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class InfiniteScrollRecycle extends RecyclerView.OnScrollListener {
    /**
     * Number of items from the end at which the next page is requested.
     */
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private final OnLoadMoreListener listener;
    private boolean loading;
    private boolean END_OF_FEED_ADDED = false;

    public InfiniteScrollRecycle(LinearLayoutManager layoutManager, OnLoadMoreListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    public void setLoaded() {
        loading = false;
    }

    public void addEndOfRequests() {
        END_OF_FEED_ADDED = true;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        // Upward or sideways scrolls (dy <= 0) never trigger a load, and neither does a pending
        // load or a finished feed.
        if (dy <= 0 || loading || END_OF_FEED_ADDED) return;
        int totalItemCount = layoutManager.getItemCount();
        // Example: with 20 items and the last visible position at 18, 18 + 2 >= 20 fires the load.
        // At position 17 it does not. Zero items never fire.
        if (totalItemCount != 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            if (listener != null) {
                listener.onLoadMore();
            }
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
