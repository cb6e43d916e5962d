/*
 * The tests drive MainActivity end to end with contacts from TestDevice. They check results both
 * in the rows shown and in stored data: the contacts provider, read by providerName, and the Gson
 * contact list kept by PreferenceManager. The Emoji tab is reached by selecting tab 3 and is found
 * as its EmojiEditFragment. Helpers find fragments and keyboard pages among the support fragment
 * manager's fragments, a keyboard cell by its text, and the first row of a list. Each helper fails
 * the test when nothing is found, except cell, which returns null.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.emoji;

import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.ContactsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.EmojiEditFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews.EmojiTextView;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Renaming a contact with emojis on the Contact tab, through the emoji keyboard, and taking the
 * emojis off again on the Emoji tab.
 */
@RunWith(RobolectricTestRunner.class)
public class EmojiEditTest {

    @Before
    public void setUp() {
        TestDevice.install();
    }

    @Test
    public void emojiRenameShowsOnEmojiTabAndRemovingItsEmojisDropsIt() {
        // The returned contact ID is what providerName queries later.
        String id = TestDevice.addContact("Alice", "5551234");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sync MainActivity starts reaches the Contact tab once it listens.
        idle();
        // The sync comes after the first idle, so the Contact tab is already listening; the second
        // idle delivers it.
        TestDevice.sync();
        idle();

        View contactTab = fragment(activity, ContactsFragment.class).getView();
        RecyclerView contactList = contactTab.findViewById(R.id.contactsRecyclerView);
        // A click on the first row's detailedLayout opens the edit row and the emoji keyboard.
        row(contactList).findViewById(R.id.detailedLayout).performClick();
        assertEquals(View.VISIBLE, contactTab.findViewById(R.id.editEmojiLayout).getVisibility());
        assertEquals(View.VISIBLE, contactTab.findViewById(R.id.emoji_keyboard).getVisibility());

        // Six taps on the people page: five go to the edit row, the sixth is refused.
        ((ViewPager) contactTab.findViewById(R.id.emoji_viewpager)).setCurrentItem(1, false);
        // Idling lets the pager create and lay out the people page before its cells are searched;
        // that page is page 1 in EmojiPagerAdapter's order.
        idle();
        String[] people = activity.getResources().getStringArray(R.array.emoji_people);
        for (int i = 0; i < 6; i++) {
            // Every tap passes through EmojiPagerAdapter.onEmojiClicked, which calls the listener
            // and then updates the recent list whatever the listener did. So the refused sixth
            // emoji still reaches the recent page. The page is looked up again on each tap.
            cell(keyboardPage(activity, 1), people[i]).performClick();
        }
        LinearLayout editRow = contactTab.findViewById(R.id.editEmojiLinear);
        assertEquals(5, editRow.getChildCount());
        assertEquals("You can add maximum 5 emojis at a time.", ShadowToast.getTextOfLatestToast());
        // The recent page holds every tapped emoji, newest first.
        GridLayout recent = keyboardPage(activity, 0).findViewById(R.id.emoji_grid);
        // onEmojiClicked moves each emoji to the front, so people[5], tapped last, is child 0 and
        // people[0] is child 5.
        assertEquals(6, recent.getChildCount());
        assertEquals(people[5], ((TextView) recent.getChildAt(0)).getText().toString());
        assertEquals(people[0], ((TextView) recent.getChildAt(5)).getText().toString());

        contactTab.findViewById(R.id.btnDone).performClick();
        idle();
        // Expected name: "Alice" followed by the five accepted emojis in tap order, without
        // people[5].
        String renamed = "Alice" + people[0] + people[1] + people[2] + people[3] + people[4];
        // The rename is checked both in the provider and in the Contact tab's row.
        assertEquals(renamed, providerName(activity, id));
        assertEquals(renamed, rowName(contactList));
        assertEquals(View.GONE, contactTab.findViewById(R.id.editEmojiLayout).getVisibility());

        // The Emoji tab now lists the contact; removing its five emojis and Done drops it.
        ((TabLayout) activity.findViewById(R.id.mainTabs)).getTabAt(3).select();
        idle();
        View emojiTab = fragment(activity, EmojiEditFragment.class).getView();
        RecyclerView emojiList = emojiTab.findViewById(R.id.contactsRecyclerView);
        // Only the renamed contact has emojis, so the Emoji tab lists one row.
        assertEquals(1, emojiList.getAdapter().getItemCount());
        assertEquals(renamed, rowName(emojiList));
        row(emojiList).findViewById(R.id.detailedLayout).performClick();
        LinearLayout emojiRow = emojiTab.findViewById(R.id.editEmojiLinear);
        assertEquals(5, emojiRow.getChildCount());
        // Each click on a chip is expected to remove it; if a click left the chip in place, this
        // loop would not end.
        while (emojiRow.getChildCount() > 0) {
            emojiRow.getChildAt(0).performClick();
        }
        emojiTab.findViewById(R.id.btnDone).performClick();
        idle();
        // With no emojis left the contact drops off the Emoji tab, and both the provider and the
        // Contact tab's row show the plain name again.
        assertEquals(0, emojiList.getAdapter().getItemCount());
        assertEquals("Alice", providerName(activity, id));
        assertEquals("Alice", rowName(contactList));
    }

    @Test
    public void favouriteListedOnceAndKeptInStorage_refusedRenameLeavesRows() {
        // Alice has a plain name. Bea's name carries the first people emoji and she is a
        // favourite, so she alone belongs on the Emoji tab.
        String alice = TestDevice.addContact("Alice", "5551234");
        String emoji = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.emoji_people)[0];
        String bea = TestDevice.addContact("Bea" + emoji, "5559876");
        new ContactInfo2(RuntimeEnvironment.getApplication()).addFavorite(bea);
        TestDevice.sync();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View contactTab = fragment(activity, ContactsFragment.class).getView();
        RecyclerView contactList = contactTab.findViewById(R.id.contactsRecyclerView);
        assertEquals("Alice", rowName(contactList));
        row(contactList).findViewById(R.id.detailedLayout).performClick();
        // Done on Alice's unchanged edit writes the list to storage. Two entries means each
        // contact is stored once, the favourite included.
        contactTab.findViewById(R.id.btnDone).performClick();
        Type type = new TypeToken<List<Contact>>() {}.getType();
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactList(), type);
        assertEquals(2, saved.size());

        ((TabLayout) activity.findViewById(R.id.mainTabs)).getTabAt(3).select();
        idle();
        View emojiTab = fragment(activity, EmojiEditFragment.class).getView();
        RecyclerView emojiList = emojiTab.findViewById(R.id.contactsRecyclerView);
        assertEquals(1, emojiList.getAdapter().getItemCount());

        // Gone from the phone's contacts: Done changes no row and reports no success.
        for (String id : new String[]{alice, bea}) {
            activity.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI,
                    ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id});
        }
        // Clearing earlier toasts lets the final null check see only what the later Done clicks
        // show.
        ShadowToast.reset();
        row(emojiList).findViewById(R.id.detailedLayout).performClick();
        ((LinearLayout) emojiTab.findViewById(R.id.editEmojiLinear)).getChildAt(0).performClick();
        emojiTab.findViewById(R.id.btnDone).performClick();
        idle();
        // The rename cannot reach the deleted contact, so the Emoji tab still lists one row.
        assertEquals(1, emojiList.getAdapter().getItemCount());
        row(contactList).findViewById(R.id.detailedLayout).performClick();
        contactTab.findViewById(R.id.btnDone).performClick();
        // Null means no toast at all since the reset, from neither the Emoji tab's Done nor the
        // Contact tab's.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectedContactWithEmptyNameIsListedWithoutHeader() {
        TestDevice.addContact("Bea", "5559876");
        TestDevice.sync();
        // The stored list is edited through Gson before the activity is built. So the Emoji tab
        // reads the contact with an empty name and marked as selected.
        Type type = new TypeToken<List<Contact>>() {}.getType();
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactList(), type);
        saved.get(0).setDisplayName("");
        saved.get(0).setSelected(true);
        PreferenceManager.setContactList(new Gson().toJson(saved, type));

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.mainTabs)).getTabAt(3).select();
        idle();
        RecyclerView emojiList = fragment(activity, EmojiEditFragment.class).getView().findViewById(R.id.contactsRecyclerView);
        assertEquals("", rowName(emojiList));
        // An empty name gives no letter to head the row with, so the section title is hidden.
        assertEquals(View.GONE, row(emojiList).findViewById(R.id.section_title).getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first attached fragment of the given class.
     */
    private static <T extends Fragment> T fragment(MainActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * The pager can hold several EmojiGridFragments at once, so each page is told apart by its
     * "page" argument.
     */
    private static View keyboardPage(MainActivity activity, int page) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof EmojiGridFragment && f.getArguments().getInt("page") == page) {
                return f.getView();
            }
        }
        throw new AssertionError("no keyboard page " + page);
    }

    /**
     * Depth-first search for the first EmojiTextView whose text equals the emoji. It returns null
     * when none matches, and a click on that null fails with a NullPointerException.
     */
    private static View cell(View root, String emoji) {
        if (root instanceof EmojiTextView && ((TextView) root).getText().toString().equals(emoji)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = cell(((ViewGroup) root).getChildAt(i), emoji);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Fails the test with "first row is laid out" when position 0 has no bound view holder.
     */
    private static View row(RecyclerView list) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(0);
        assertTrue("first row is laid out", holder != null);
        return holder.itemView;
    }

    private static String rowName(RecyclerView list) {
        return ((TextView) row(list).findViewById(R.id.txtName)).getText().toString();
    }

    /**
     * Reads the display name from the contact's structured-name row in the Data table. The cursor
     * is closed by try-with-resources, and the test fails when there is no such row.
     */
    private static String providerName(MainActivity activity, String contactId) {
        try (Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{StructuredName.DISPLAY_NAME},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
                new String[]{contactId, StructuredName.CONTENT_ITEM_TYPE}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }
}
