/*
 * Tests custom view pieces on views built outside any activity, in an AppCompat-themed context and
 * sized by an explicit measure and layout. The rows helper gives the list tests an adapter whose
 * reported count can exceed its data. Private state is read by reflection where no accessor
 * exists. Each test checks one behaviour of a layout manager, a CoordinatorLayout behavior, an
 * EditText back-key hook or the gesture debug drawer.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.customViews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.debug.DebugDrawer;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.WrapContentLinearLayoutManager;
import com.dalvodex.nameid.emoji.contactmaker.customViews.RecyclerViewAppBarBehavior;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    /**
     * The support and design widgets built here need an AppCompat theme, which the wrapper
     * supplies.
     */
    private final Context context = new android.view.ContextThemeWrapper(
            RuntimeEnvironment.getApplication(), R.style.Theme_AppCompat_Light_NoActionBar);

    /** Rows of 100 px showing items; the count reported may exceed the list. */
    private static RecyclerView.Adapter<RecyclerView.ViewHolder> rows(final int count, int listed) {
        final List<String> items = new ArrayList<>();
        for (int i = 0; i < listed; i++) items.add("row " + i);
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView v = new TextView(parent.getContext());
                // A fixed 100 px row height keeps scroll distances and child counts predictable.
                v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(v) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(items.get(position));
            }

            @Override
            public int getItemCount() {
                return count;
            }
        };
    }

    /**
     * An exact measure followed by a layout at the origin, since these views have no window to lay
     * them out.
     */
    private static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void wrapContentLayoutManagerSwallowsIndexErrorDuringLayout() {
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new WrapContentLinearLayoutManager(context));
        list.setAdapter(rows(5, 2)); // rows 2..4 throw IndexOutOfBoundsException while bound
        layout(list, 400, 800);
        assertEquals(2, list.getChildCount()); // the pass stopped at the bad row, no crash
    }

    @Test
    public void appBarBehaviorTracksTheListAndPlacesItUnderTheBar() throws Exception {
        CoordinatorLayout coordinator = new CoordinatorLayout(context);
        AppBarLayout appBar = new AppBarLayout(context);
        appBar.addView(new View(context), new AppBarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        coordinator.addView(appBar, new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(rows(30, 30));
        RecyclerViewAppBarBehavior behavior = new RecyclerViewAppBarBehavior(context, null);
        CoordinatorLayout.LayoutParams lp = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setBehavior(behavior);
        coordinator.addView(list, lp);
        layout(coordinator, 400, 800);
        // The behavior places the list right below the bar, whose single 150 px child sets its
        // height, so the list's top equals the bar's bottom.
        assertEquals(appBar.getBottom(), list.getTop());

        // First fling on the list at its top: a scroll listener is attached, the fling is not consumed.
        assertFalse(behavior.onNestedFling(coordinator, appBar, list, 0f, 3000f, true));
        // Scrolls 250 px, two and a half rows, so the tracked distance is non-zero.
        list.scrollBy(0, 250);
        // The second fling on the same list reuses its listener, so the map still holds one entry.
        behavior.onNestedFling(coordinator, appBar, list, 0f, 3000f, false);
        Field f = RecyclerViewAppBarBehavior.class.getDeclaredField("scrollListeners");
        f.setAccessible(true);
        // The listeners are kept in a map keyed by the RecyclerView they watch.
        Map<?, ?> listeners = (Map<?, ?>) f.get(behavior);
        assertEquals(1, listeners.size());
        Object listener = listeners.get(list);
        // The listener's class may not be public, so the method is made accessible before it is
        // invoked; it returns the 250 px scrolled.
        Method distance = listener.getClass().getMethod("getScrolledDistance");
        distance.setAccessible(true);
        assertEquals(250, distance.invoke(listener));
    }

    @Test
    public void backKeyReleaseReachesTheListenerWithTheText() {
        EditTextBackEvent edit = new EditTextBackEvent(context, null);
        edit.setText("Ann");
        final List<String> got = new ArrayList<>();
        edit.setOnEditTextImeBackListener(new EditTextBackEvent.ImeBackListener() {
            @Override
            public void onImeBack(EditTextBackEvent ctrl, String text) {
                got.add(text);
            }
        });
        // Down alone does nothing and Enter up does nothing; only the Back release calls the
        // listener, passing the current text.
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        edit.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(java.util.Collections.singletonList("Ann"), got); // only the Back release
    }

    @Test
    public void debugDrawerReadsTheControllerStateSource() {
        GestureImageView view = new GestureImageView(context);
        view.setImageDrawable(new BitmapDrawable(context.getResources(),
                Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        layout(view, 400, 400);
        // An offscreen canvas, so drawDebug can draw without a window.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));

        // The flag is cleared so that only an invalidate made by drawDebug itself is seen.
        shadowOf(view).clearWasInvalidated();
        DebugDrawer.drawDebug(view, canvas); // state source NONE: drawn once
        assertFalse(shadowOf(view).wasInvalidated());

        // Max zoom is raised to 4 so zoomTo(4) is not clamped, and animateStateTo has a real
        // change to animate and returns true.
        view.getController().getSettings().setMaxZoom(4f);
        State zoomed = view.getController().getState().copy();
        zoomed.zoomTo(4f, 200f, 200f);
        assertTrue(view.getController().animateStateTo(zoomed));
        shadowOf(view).clearWasInvalidated();
        DebugDrawer.drawDebug(view, canvas); // ANIMATION: keeps redrawing
        assertTrue(shadowOf(view).wasInvalidated());
    }
}
