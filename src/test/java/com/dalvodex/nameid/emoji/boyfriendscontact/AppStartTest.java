/*
 * Starts MainActivity under Robolectric with three contacts and two calls in the providers, then
 * checks the start-up sequence. The screen width is recorded, a contact upload service is queued,
 * and the service is run by hand. After that the pager must open on the Contact tab, and the
 * contact list must show all three rows sorted by name.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact;

import android.content.Intent;
import android.provider.CallLog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.ContactsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactUploadService;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the app as Android starts it, with a few sample entries in the stand-in
 * contacts and call log. Also the README's start command: it prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsOnContactTabAndListsSyncedContacts() {
        // install clears the static upload flag, listener and pending contacts, so state left by
        // other tests cannot shape this start.
        TestDevice.install();
        TestDevice.addContact("Bob Stone", "+919876500001");
        TestDevice.addContact("Alice Reed", "+919876500002");
        TestDevice.addContact("Carol Lane", "+919876500003");
        // The first call comes from a saved contact's number and the second from a number with no
        // contact, so the log holds both kinds.
        TestDevice.addCall("+919876500001", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis() - 60000, 42);
        TestDevice.addCall("+911234567890", CallLog.Calls.MISSED_TYPE, System.currentTimeMillis() - 3600000, 0);

        // After setup() the activity has been created, started and resumed, and the sync service
        // below must already be queued.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The screen size the edit panels scale by, width as width.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, PreferenceManager.screenWidth);

        // Robolectric records started services instead of running them, so the test takes the
        // queued intent and runs the service itself.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ContactUploadService.class.getName(), sync.getComponent().getClassName());
        // The same "100" extra that TestDevice.sync sends, so both paths run the service the same
        // way.
        assertEquals("100", sync.getStringExtra("contactId"));
        // install left the flag false, so true here shows the activity set it before starting the
        // service.
        assertTrue(ContactUploadService.isUploading);
        Robolectric.buildIntentService(ContactUploadService.class, sync).create().handleIntent().destroy();
        // Idling the main looper lets anything the service posted reach the Contact tab before its
        // list is read.
        shadowOf(activity.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.mainTabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The open tab's title is found through the pager's current index, which must be 2 of the
        // four titles.
        String open = titles.get(pager.getCurrentItem());
        assertEquals("[Recent, Dialler, Contact, Emoji]", titles.toString());
        assertEquals("Contact", open);

        RecyclerView list = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof ContactsFragment) {
                list = page.getView().findViewById(R.id.contactsRecyclerView);
            }
        }
        // A RecyclerView binds rows only during layout, so it is measured and laid out by hand at
        // 1080 by 1920; without this getChildCount would be zero.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.txtName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.txtNumber)).getText());
        }
        System.out.println("Tabs: " + titles);
        System.out.println("Open tab: " + open);
        System.out.println("Contact rows:");
        for (String row : rows) {
            System.out.println("  " + row);
        }
        // Three rows for three contacts, and the contact added second now comes first, which shows
        // the list is sorted by name rather than by insertion.
        assertEquals(3, rows.size());
        assertTrue(rows.get(0).startsWith("Alice Reed"));
    }
}
