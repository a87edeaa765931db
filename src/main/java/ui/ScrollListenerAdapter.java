/*
 * Turns a RecyclerView's vertical scroll deltas into a single up-or-down callback for the given
 * listener.
 */
package ui;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Tells which way a list was last scrolled.
 */
public class ScrollListenerAdapter extends RecyclerView.OnScrollListener {

    public interface Listener {
        void onScroll(boolean scrolledUp);
    }

    private final Listener listener;

    public ScrollListenerAdapter(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // A zero dy, such as a horizontal-only scroll, is ignored. A negative dy means a scroll
        // toward the top and is reported as true.
        if (dy != 0) listener.onScroll(dy < 0);
    }
}
