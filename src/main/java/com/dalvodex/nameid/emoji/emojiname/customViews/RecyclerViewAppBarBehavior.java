/*
 * Feeds RecyclerView fling and scroll data back into an AppBarLayout's nested-fling handling
 * inside a CoordinatorLayout. onNestedFling routes every fling to flingAppBar. For a RecyclerView
 * target, flingAppBar attaches one ScrollListener per list the first time it sees it, stores the
 * fling's vertical velocity there, and reports the fling as consumed only while the listener's
 * tracked distance is positive. The listener sums scroll steps and, once that sum is zero or below
 * outside a drag, calls flingAppBar again with the stored velocity.
 */
package com.dalvodex.nameid.emoji.emojiname.customViews;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class RecyclerViewAppBarBehavior extends AppBarLayout.ScrollingViewBehavior {
    /**
     * Holds one ScrollListener per RecyclerView fling target, so repeated flings on the same list
     * reuse its listener.
     */
    private final HashMap scrollListeners = new HashMap();


    public RecyclerViewAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Custom onNestedFling Behavior
     *
     * @param coordinatorLayout CoordinatorLayout
     * @param abl               AppBarLayout
     * @param target            View
     * @param velocityX         Horizontal velocity
     * @param velocityY         Vertical velocity
     * @param consumed          True if the child consumed the fling, false otherwise
     */
    public boolean flingAppBar(final CoordinatorLayout coordinatorLayout, final AppBarLayout abl, final View target, final float velocityX, final float velocityY, final boolean consumed) {
        boolean flingConsumed = consumed;
        if (target instanceof RecyclerView) {
            // The listener is added at the first fling, so its distance counts from the list's
            // offset at that moment, not from the list's top.
            if (this.scrollListeners.get(target) == null) {
                final ScrollListener newListener = new ScrollListener(coordinatorLayout, abl, this);
                this.scrollListeners.put(target, newListener);
                ((RecyclerView) target).addOnScrollListener(newListener);
            }

            final ScrollListener listener = (ScrollListener) this.scrollListeners.get(target);
            if (listener != null) {
                listener.setVelocityY(velocityY);
                // Replaces the caller's flag. For example, 300 px toward later items reports
                // consumed, while 300 down and then 350 back up sums to -50 and reports not
                // consumed.
                flingConsumed = listener.getScrolledDistance() > 0;
            }
        }

        return super.onNestedFling(coordinatorLayout, abl, target, velocityX, velocityY, flingConsumed);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout parent, View child, View target, float velocityX, float velocityY, boolean consumed) {
        // Requires this behavior to sit on an AppBarLayout; any other child type throws
        // ClassCastException at this cast.
        return flingAppBar(parent, (AppBarLayout) child, target, velocityX, velocityY, consumed);
    }

    private static final class ScrollListener extends RecyclerView.OnScrollListener {
        /**
         * These references are weak, so the listener does not keep these objects alive; if any of
         * them is collected, onScrolled stops re-flinging.
         */
        private final WeakReference coordinatorRef;
        private final WeakReference appBarRef;
        private final WeakReference behaviorRef;
        private int scrolledDistance;
        private boolean isDragging;
        private float velocityY;

        public final int getScrolledDistance() {
            return this.scrolledDistance;
        }

        public final void setVelocityY(float vy) {
            this.velocityY = vy;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Idle and settling after a fling both count as not dragging.
            this.isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Tracks net vertical travel since registration; the value turns negative once the
            // list has moved back past that starting point.
            this.scrolledDistance += dy;
            // Runs on each scroll event that qualifies, not just once, and re-sends the last
            // stored velocity with zero horizontal velocity; inside flingAppBar the same distance
            // test again reports not consumed.
            if (this.scrolledDistance <= 0 && !this.isDragging && this.appBarRef.get() != null && this.coordinatorRef.get() != null && this.behaviorRef.get() != null) {
                ((RecyclerViewAppBarBehavior) this.behaviorRef.get()).flingAppBar((CoordinatorLayout) this.coordinatorRef.get(), (AppBarLayout) this.appBarRef.get(), recyclerView, 0.0F, this.velocityY, false);
            }

        }

        public ScrollListener(CoordinatorLayout coordinator, AppBarLayout appBar, RecyclerViewAppBarBehavior behavior) {
            super();
            this.coordinatorRef = new WeakReference(coordinator);
            this.appBarRef = new WeakReference(appBar);
            this.behaviorRef = new WeakReference(behavior);
        }
    }
}
