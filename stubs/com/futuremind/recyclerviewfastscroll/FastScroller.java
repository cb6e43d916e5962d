// Stand-in for the com.futuremind.recyclerviewfastscroll library (not served by the registry):
// a small working fast scroller. Its handle follows the attached RecyclerView's scrolling,
// dragging the handle scrolls the list, and while dragging a bubble shows the section title of
// the target position when the adapter implements SectionTitleProvider.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.widget.TextViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private final GradientDrawable bubbleBackground = new GradientDrawable();
    private final GradientDrawable handleBackground = new GradientDrawable();
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            if (!dragging) {
                setHandlePosition(scrollProportion());
            }
        }
    };

    public FastScroller(Context context) {
        this(context, null);
    }

    /**
     * Colours and bubble text appearance come only from the setters here, since the AttributeSet
     * goes no further than the superclass; the library also reads its fastscroll__ XML attributes
     * for bubble colour, handle colour and bubble text appearance.
     */
    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setClipChildren(false);
        float density = getResources().getDisplayMetrics().density;
        bubbleBackground.setColor(0xFF888888);
        bubbleBackground.setCornerRadius(24 * density);
        handleBackground.setColor(0xFF888888);
        handleBackground.setCornerRadius(4 * density);

        bubble = new TextView(context);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth((int) (48 * density));
        bubble.setMinHeight((int) (48 * density));
        bubble.setBackgroundDrawable(bubbleBackground);
        bubble.setVisibility(INVISIBLE);
        addView(bubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        handle = new View(context);
        handle.setBackgroundDrawable(handleBackground);
        addView(handle, new LayoutParams((int) (8 * density), (int) (48 * density)));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(scrollListener);
    }

    public void setBubbleColor(int color) {
        bubbleBackground.setColor(color);
        bubble.invalidate();
    }

    public void setHandleColor(int color) {
        handleBackground.setColor(color);
        handle.invalidate();
    }

    public void setBubbleTextAppearance(int textAppearanceResId) {
        TextViewCompat.setTextAppearance(bubble, textAppearanceResId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle starts a drag.
                if (event.getX() < handle.getLeft() || event.getY() < handle.getY()
                        || event.getY() > handle.getY() + handle.getHeight()) {
                    return false;
                }
                dragging = true;
                bubble.setVisibility(VISIBLE);
                // fall through: the handle jumps to the touch point
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    return false;
                }
                float proportion = (event.getY() - handle.getHeight() / 2f) / Math.max(1, getHeight() - handle.getHeight());
                proportion = Math.max(0f, Math.min(1f, proportion));
                setHandlePosition(proportion);
                scrollListTo(proportion);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                bubble.setVisibility(INVISIBLE);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void scrollListTo(float proportion) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int itemCount = adapter.getItemCount();
        if (itemCount == 0) {
            return;
        }
        int target = Math.min(itemCount - 1, (int) (proportion * itemCount));
        recyclerView.scrollToPosition(target);
        if (adapter instanceof SectionTitleProvider) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(target));
        }
    }

    private float scrollProportion() {
        int range = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent();
        if (range <= 0) {
            return 0f;
        }
        return Math.max(0f, Math.min(1f, recyclerView.computeVerticalScrollOffset() / (float) range));
    }

    private void setHandlePosition(float proportion) {
        float y = proportion * (getHeight() - handle.getHeight());
        handle.setY(y);
        // The bubble sits beside the handle, its bottom level with the handle's centre.
        bubble.setY(Math.max(0f, y + handle.getHeight() / 2f - bubble.getHeight()));
    }
}
