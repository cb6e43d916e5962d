/*
 * Robolectric tests of RecentCallsFragment: call-log entries grouped by number under date header
 * rows, the no-data view on an empty log, and AppUtils.formatRelativeDate for a day a year back.
 * setUp sends every AsyncTask to the background list instead of to a thread. openRecentTab drains
 * that list on the test thread, so the call list is filled before any assertion runs.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.dialler;

import android.os.Looper;
import android.provider.CallLog;
import android.text.format.DateFormat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RecentTabTest {
    /**
     * JUnit makes a new instance for each test, so every test starts with an empty list.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        TestDevice.install();
        // The call-log task runs when the test says so, on this thread.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    /** Builds the main screen, lets the Recent tab's task run, and returns the Recent tab's view. */
    private View openRecentTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A task can post results or start further tasks. So tasks run in submission order, with
        // the looper idled after each one, until none are left.
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof RecentCallsFragment) return f.getView();
        }
        throw new AssertionError("no Recent tab");
    }

    @Test
    public void callsGroupedByNumberUnderDateHeaders() {
        TestDevice.addContact("Alice Smith", "9876543210");
        TestDevice.sync();
        long now = System.currentTimeMillis();
        // Both calls to the saved contact's number fall on the current day and end up in one row.
        // The outgoing call to an unsaved number falls on a fixed older day and gets its own
        // header.
        TestDevice.addCall("9876543210", CallLog.Calls.INCOMING_TYPE, now - 1000, 30);
        TestDevice.addCall("9876543210", CallLog.Calls.MISSED_TYPE, now - 2000, 0);
        Calendar old = Calendar.getInstance();
        old.set(2020, Calendar.JANUARY, 15, 12, 0);
        TestDevice.addCall("5551234", CallLog.Calls.OUTGOING_TYPE, old.getTimeInMillis(), 65);

        View recent = openRecentTab();
        RecyclerView list = recent.findViewById(R.id.logsRecyclerView);
        // Without a measure and layout pass no rows are bound, and
        // findViewHolderForAdapterPosition would return null. The 2000-pixel height leaves room
        // for all four rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        RecyclerView.Adapter adapter = list.getAdapter();
        assertEquals(4, adapter.getItemCount());
        // Expected order: the current day's header, the contact's row shown by name, the older
        // day's header in "MMM dd, yyyy" form, then the unsaved number shown as its digits. View
        // type 1 marks a header and 0 a call row.
        String[] texts = {"Today", "Alice Smith", "Jan 15, 2020", "5551234"};
        int[] types = {1, 0, 1, 0};
        for (int i = 0; i < 4; i++) {
            assertEquals(types[i], adapter.getItemViewType(i));
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(texts[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
        }
        assertEquals(View.GONE, recent.findViewById(R.id.txtNoData).getVisibility());
        // A day a year back is no "Today".
        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
        // The expected text comes from DateFormat with the same pattern, so the check holds
        // whatever day the test runs.
        assertEquals(DateFormat.format("MMM dd, yyyy", lastYear).toString(),
                AppUtils.formatRelativeDate(lastYear.getTimeInMillis(), "MMM dd, yyyy"));
    }

    @Test
    public void emptyLogShowsNoData() {
        // The drained task finds an empty log, so the adapter has no rows and txtNoData shows.
        View recent = openRecentTab();
        assertEquals(0, ((RecyclerView) recent.findViewById(R.id.logsRecyclerView)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, recent.findViewById(R.id.txtNoData).getVisibility());
    }
}
