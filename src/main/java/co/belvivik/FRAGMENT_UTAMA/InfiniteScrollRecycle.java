/*
 * Triggers paging for a list held inside a NestedScrollView. Near the bottom of the content it
 * calls the load-more listener once, then waits until setLoaded is called before it can fire
 * again. addEndOfRequests stops all further loads, and each scroll also records whether the view
 * sits at the very top.
 */
package co.belvivik.FRAGMENT_UTAMA;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;

public class InfiniteScrollRecycle implements NestedScrollView.OnScrollChangeListener {
    private final LinearLayoutManager grid;
    private final OnLoadMoreListener listener;
    private boolean loading;
    private boolean END_OF_FEED_ADDED = false;
    private static final int VISIBLE_THRESHOLD = 2;
    private Boolean canScrool = true;

    public InfiniteScrollRecycle(LinearLayoutManager grid, OnLoadMoreListener listener) {
        this.grid = grid;
        this.listener = listener;
    }

    public Boolean checkCanScroolUp() {
        return canScrool;
    }

    public void setLoaded() {
        loading = false;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        int totalItemCount = grid.getItemCount();

        // Example: 3000 px of content in a 1000 px view leaves a range of 2000, so a load fires at
        // scrollY 1900. Nothing fires while the list is empty.
        if (!loading) {
            // Muat data berikutnya saat posisi gulir mencapai 95% dari tinggi konten.
            if (scrollY >= (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) * 0.95 && totalItemCount != 0 && !END_OF_FEED_ADDED) {
                if (listener != null) {
                    listener.onLoadMore();
                }
                loading = true;
            }
        }
        if (scrollY != 0) {
            canScrool = false;
        } else {
            canScrool = true;
        }

    }

    public void addEndOfRequests() {
        END_OF_FEED_ADDED = true;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
