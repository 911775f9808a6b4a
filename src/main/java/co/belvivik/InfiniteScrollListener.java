/*
 * Decides when a feed laid out in a grid inside a NestedScrollView should load its next page. It
 * watches the outer scroll view rather than the RecyclerView and fires the callback once the
 * scroll nears the bottom. The `loading` flag blocks repeat calls until the caller runs
 * setLoaded(). addEndOfRequests() stops all further loads for good.
 */
package co.belvivik;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class InfiniteScrollListener implements NestedScrollView.OnScrollChangeListener {
    /**
     * Used only for getItemCount(), so that nothing is requested while the list is still empty.
     */
    private final RecyclerView.LayoutManager layoutManager;
    private final OnLoadMoreListener listener;
    /**
     * Set to true when a load fires, and only setLoaded() clears it. A caller that forgets to
     * clear it after a page arrives never gets another callback.
     */
    private boolean loading;
    /**
     * Once set, nothing in this class clears it, so this listener will not load again.
     */
    private boolean END_OF_FEED_ADDED = false;

    public InfiniteScrollListener(GridLayoutManager layoutManager, OnLoadMoreListener listener) {
        this.layoutManager = layoutManager;
        this.listener = listener;
    }

    public InfiniteScrollListener(StaggeredGridLayoutManager layoutManager, OnLoadMoreListener listener) {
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
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Skips the check while a load is pending, after the end of the feed, or when the adapter
        // has no items yet.
        if (loading || END_OF_FEED_ADDED || layoutManager.getItemCount() == 0) return;
        // Muat data berikutnya saat posisi gulir mencapai 95% dari tinggi konten.
        if (scrollY >= (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) * 0.95) {
            // Set before the callback so that any scroll events during the load are ignored.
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
