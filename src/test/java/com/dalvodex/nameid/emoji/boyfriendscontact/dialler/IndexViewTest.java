/*
 * Robolectric tests of the Contact tab's list and its index column, run on MainActivity with
 * contacts made through TestDevice. One test makes a favourite and checks that it leads the list,
 * then scrolls and checks that the index letter follows the first visible row. The other checks
 * that a contact synced before any Contact tab exists waits in ContactsFragment.pendingContacts
 * and reaches the tab once it is created. Both read ContactsFragment's static lists directly.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.dialler;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexViewTest {
    /**
     * The names are sorted with one per first letter, so adapter position p after the starred row
     * holds NAMES[p - 1].
     */
    private static final String[] NAMES = {"Anna", "Ben", "Carl", "Dora", "Eve", "Finn", "Gus", "Hank",
            "Ivy", "Jack", "Kim", "Liam", "Mia", "Nora", "Owen", "Pia"};

    @Before
    public void setUp() {
        TestDevice.install();
    }

    /**
     * Idles the main looper first, so posted work such as attaching the tab or delivering a sync
     * has run; fails the test when no ContactsFragment is attached.
     */
    private View contactTab(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContactsFragment) return f.getView();
        }
        throw new AssertionError("no Contact tab");
    }

    private static String letterOf(View row) {
        return ((TextView) row.findViewById(R.id.section_title)).getText().toString();
    }

    @Test
    public void favouriteOnTopAndIndexFollowsList() {
        for (int i = 0; i < NAMES.length; i++) {
            // The numbers run from 9800000010 to 9800000025, one per name, so no two contacts
            // share a number.
            String id = TestDevice.addContact(NAMES[i], "98000000" + (10 + i));
            if (NAMES[i].equals("Kim")) new ContactInfo2(RuntimeEnvironment.getApplication()).addFavorite(id);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        contactTab(activity);
        // The sync MainActivity starts reaches the listening Contact tab.
        TestDevice.sync();
        View tab = contactTab(activity);

        // Seventeen entries: the sixteen contacts plus a starred Kim entry placed in front of
        // Anna.
        assertEquals(NAMES.length + 1, ContactsFragment.contactList.size());
        assertEquals("Kim", ContactsFragment.contactList.get(0).getDisplayName());
        assertTrue(ContactsFragment.contactList.get(0).isStarred());
        assertEquals("Anna", ContactsFragment.contactList.get(1).getDisplayName());

        RecyclerView list = tab.findViewById(R.id.contactsRecyclerView);
        ViewGroup index = tab.findViewById(R.id.index_layout);
        // The index's children are read by position: the letter TextView first and the favourite
        // mark second, in the order IndexLayoutManager adds them.
        TextView indexLetter = (TextView) index.getChildAt(0);
        View favouriteMark = index.getChildAt(1);
        // The starred first row shows the favourite mark in the index.
        assertEquals("K", letterOf(list.getChildAt(0)));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.section_title).getVisibility());
        assertEquals(View.VISIBLE, favouriteMark.getVisibility());

        // Scrolled down, the index shows the letter of the new first row.
        list.scrollToPosition(NAMES.length);
        // Idling runs the layout pass for scrollToPosition(16), the last entry, and that pass
        // reaches the index through onScrolled.
        shadowOf(Looper.getMainLooper()).idle();
        View first = list.getChildAt(0);
        int position = list.getChildAdapterPosition(first);
        // A position above 1 keeps the first row off both Kim's starred entry and Anna; for
        // example, position 9 maps to NAMES[8], "Ivy", which gives the letter "I".
        assertTrue(position > 1);
        String letter = NAMES[position - 1].substring(0, 1);
        assertEquals(letter, letterOf(first));
        assertEquals(letter, indexLetter.getText().toString());
        assertEquals(View.VISIBLE, indexLetter.getVisibility());
        assertEquals(View.GONE, favouriteMark.getVisibility());
    }

    @Test
    public void contactsQueuedBeforeTheTabListensReachIt() {
        TestDevice.addContact("Zoe", "9811111111");
        TestDevice.sync();
        // No tab exists yet, so the synced contact waits in the queue.
        assertEquals(1, ContactsFragment.pendingContacts.size());
        // Creating the activity and idling in contactTab drains the queue into contactList.
        contactTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals(1, ContactsFragment.contactList.size());
        assertEquals("Zoe", ContactsFragment.contactList.get(0).getDisplayName());
        assertEquals(0, ContactsFragment.pendingContacts.size());
    }
}
