/*
 * A coordinator behaviour for a scrolling view that helps the app bar react to flings from a
 * RecyclerView. On the first nested fling from a given RecyclerView, it attaches one scroll
 * listener to it. Each fling stores its vertical velocity in that listener. The fling is reported
 * as consumed while the list's summed scroll is above zero. When later scrolling brings that sum
 * back to zero or below without a finger drag, the listener replays the stored velocity through
 * handleFling with consumed set to false. The listener holds the coordinator, app bar and
 * behaviour only weakly.
 */
package com.dalvodex.nameid.emoji.animojicontact.customViews;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public final class RecyclerViewAppBarBehavior extends
    AppBarLayout.ScrollingViewBehavior
{
    /**
     * Maps each RecyclerView that has flung to its own AppBarScrollListener, so no list is
     * registered twice.
     */
    private final HashMap scrollListeners;

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View abl,
                                 View target, float velocityX, float velocityY,
                                 boolean consumed)
    {
        return this.handleFling(coordinatorLayout, (AppBarLayout)abl,
                target, velocityX, velocityY, consumed);
    }

    public boolean handleFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout abl, View target,
                                 float velocityX, float velocityY,
                                 boolean consumed)
    {
        if (target instanceof RecyclerView)
        {
            // The listener is created and added only on the first fling from this RecyclerView.
            // Later flings reuse the stored one.
            if (this.scrollListeners.get(target) == null)
            {
                final AppBarScrollListener listener =
                        new AppBarScrollListener(coordinatorLayout,
                        abl, this);

                this.scrollListeners.put(target, listener);
                ((RecyclerView)target).addOnScrollListener(listener);
            }

            AppBarScrollListener listener = (AppBarScrollListener)this
                    .scrollListeners.get(target);
            if (listener != null)
            {
                listener.setOffset(velocityY);
                // The sum counts from when the listener was attached. For example, a list that has
                // scrolled down 300 px reports the fling as consumed. At 0 or less, false is
                // passed to the superclass.
                consumed = listener.getTotalDy() > 0;
            }
        }
        return super.onNestedFling(coordinatorLayout, abl, target,
                velocityX, velocityY, consumed);
    }

    private static final class AppBarScrollListener extends RecyclerView.OnScrollListener
    {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState)
        {
            // Only an active finger drag sets this. Settling and idle both clear it, so a fling
            // still counts as not dragging.
            this.dragging = (newState == RecyclerView.SCROLL_STATE_DRAGGING);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy)
        {
            // This is a running total of vertical scroll deltas since attachment. Upward scrolling
            // lowers it; for example, +300 then -320 leaves -20.
            this.totalDy += dy;
            // The replay fires only at or past the starting position and while no finger drag is
            // in progress. It also needs all three weak references to still hold their objects.
            if (this.totalDy <= 0 && !this.dragging)
                if (this.appBarRef.get() != null && this.coordinatorRef
                        .get() != null && this.behaviorRef.get() != null)
                    ((RecyclerViewAppBarBehavior)this.behaviorRef.get())
                        .handleFling((CoordinatorLayout)this.coordinatorRef
                                .get(), (AppBarLayout)this.appBarRef.get(),
                        recyclerView, 0.0F, this.offset, false);
        }

        public final int getTotalDy()
        {
            return this.totalDy;
        }

        public final void setOffset(float offset)
        {
            this.offset = offset;
        }

        /**
         * Weak references let the coordinator, app bar and behaviour be collected even though the
         * RecyclerView keeps this listener.
         */
        public AppBarScrollListener(CoordinatorLayout coordinatorLayout,
                                    AppBarLayout abl, RecyclerViewAppBarBehavior behavior)
        {
            this.coordinatorRef = new WeakReference(coordinatorLayout);
            this.appBarRef = new WeakReference(abl);
            this.behaviorRef = new WeakReference(behavior);
        }

        private float offset;
        private int totalDy;
        private boolean dragging;
        private final WeakReference coordinatorRef;
        private final WeakReference appBarRef;
        private final WeakReference behaviorRef;
    }

    public RecyclerViewAppBarBehavior(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        this.scrollListeners = new HashMap();
    }
}
