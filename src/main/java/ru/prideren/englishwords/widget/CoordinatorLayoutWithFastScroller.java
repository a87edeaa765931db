/*
 * A FrameLayout that draws a scroll thumb for an attached RecyclerView and turns touches in its
 * right-hand strip into jumps through the list. Until attachRecyclerView is called, touches pass
 * through and nothing extra is drawn. A down in the strip below scrollTopPadding is intercepted,
 * so later moves arrive in onTouchEvent, which keeps scrolling until up or cancel. The listener
 * hears the start and end of each drag.
 */
package ru.prideren.englishwords.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.words.DimenUtil;

/**
 * A frame over a list with a fast-scroll strip along its right edge: dragging in the strip, below
 * the scroll top padding, scrolls the list to the same share of its length.
 */
public class CoordinatorLayoutWithFastScroller extends FrameLayout {

    public interface FastScrollerListener {
        void onDragStart();

        void onDragEnd();
    }

    /**
     * The strip is 16 dp wide; the thumb is a block this tall and a third as wide.
     */
    private final int stripWidth = DimenUtil.dpToPx(16.0F);
    private final Paint thumbPaint = new Paint();
    private RecyclerView recyclerView;
    private FastScrollerListener listener;
    private int scrollTopPadding;
    private boolean dragging;

    public CoordinatorLayoutWithFastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbPaint.setColor(Color.GRAY);
        setWillNotDraw(false);
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // Redraws on every list scroll so the thumb also follows scrolls made by hand.
                invalidate();
            }
        });
    }

    public void setListener(FastScrollerListener listener) {
        this.listener = listener;
    }

    public void setScrollTopPadding(int scrollTopPadding) {
        this.scrollTopPadding = scrollTopPadding;
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && recyclerView != null
                && event.getX() >= getWidth() - stripWidth && event.getY() >= scrollTopPadding) {
            dragging = true;
            if (listener != null) listener.onDragStart();
            scrollTo(event.getY());
            // Returning true takes the gesture from the children, so the list does not also scroll
            // with the finger.
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) return super.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            scrollTo(event.getY());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            dragging = false;
            if (listener != null) listener.onDragEnd();
        }
        return true;
    }

    private void scrollTo(float y) {
        int count = recyclerView.getAdapter() == null ? 0 : recyclerView.getAdapter().getItemCount();
        if (count == 0) return;
        // Maps y between scrollTopPadding and the bottom to 0..1, clamped; max with 1 avoids
        // dividing by zero. With padding 100 and height 1100, y 600 gives 0.5, and 50 items jump
        // to round(0.5 * 49) = 25.
        float share = Math.max(0, Math.min(1, (y - scrollTopPadding) / Math.max(1, getHeight() - scrollTopPadding)));
        recyclerView.scrollToPosition(Math.round(share * (count - 1)));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (recyclerView == null) return;
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) return;
        // The track is shortened by the thumb's height so the thumb still fits inside the view at
        // the end of the list.
        int track = getHeight() - scrollTopPadding - stripWidth;
        float top = scrollTopPadding + track * recyclerView.computeVerticalScrollOffset() / (float) range;
        canvas.drawRect(getWidth() - stripWidth / 3f, top, getWidth(), top + stripWidth, thumbPaint);
    }
}
