/*
 * Drives the block-list screens through Robolectric. Each test seeds calls or contacts through
 * TestDevice, then opens a screen by firing a main-menu item and building the activity from the
 * intent MainActivity started. It then clicks rows, the filter and Done, and checks the saved
 * block list through isBlockedNumber and PreferenceManager. Lists are measured and laid out by
 * hand before rows are read, because getChildAt only returns views that a layout pass has placed.
 * AsyncTask work runs inline, so each screen's list is filled by the time setup() returns.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.content.Intent;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;

import static com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils.isBlockedNumber;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The block-list screens, opened from the main menu, and the rules isBlockedNumber applies. */
@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    @Before
    public void setUp() {
        // Runs before any seeding, since the helpers below and the screens read calls, contacts
        // and preferences through the TestDevice setup.
        TestDevice.install();
        // Runs AsyncTask bodies on the calling thread, so loads started while the activity is
        // created have finished before the first item count is asserted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Picks a main-menu entry and builds the screen it starts. */
    private static <T extends android.app.Activity> T openFromMenu(int itemId, Class<T> screen) {
        // setup() takes MainActivity through create, start and resume, so the toolbar menu exists
        // before an item is fired on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(itemId, 0);
        // Pops the intent the menu handler started; if no screen was started this is null and the
        // next line fails on getComponent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Building from that same intent keeps any extras the menu item set, which is how
        // menu_block_call_logs and menu_block_contacts both reach CallLogsForBlockActivity and
        // still show different lists.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Lays the list out at 480 by 2000 px so its rows exist as children; it is called again after
     * each change of contents, since getChildAt reflects only the last pass.
     */
    private static RecyclerView layOut(CallLogsForBlockActivity screen) {
        RecyclerView list = screen.findViewById(R.id.callLogsForBlockRecycler);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /**
     * Saves a one-entry block list, with number held in the photoUri field of a ContactInfo and
     * written as Gson JSON; it replaces whatever list was saved before.
     */
    private static void blockFirst(String number) {
        ContactInfo blocked = new ContactInfo();
        blocked.setPhotoUri(number);
        PreferenceManager.setBlockedContacts(new Gson().toJson(Collections.singletonList(blocked)));
    }

    @Test
    public void fromCallLogs_listsFiltersSelectsAndSaves() {
        long now = System.currentTimeMillis();
        // Five calls over four numbers, each one second older than the last, so newest-first order
        // by number is 5550100, 5550222, 5550333, 5550444.
        TestDevice.addCall("5550100", CallLog.Calls.INCOMING_TYPE, now - 1000, 30);
        TestDevice.addCall("5550100", CallLog.Calls.MISSED_TYPE, now - 2000, 0);
        TestDevice.addCall("5550222", CallLog.Calls.OUTGOING_TYPE, now - 3000, 12);
        TestDevice.addCall("5550333", CallLog.Calls.INCOMING_TYPE, now - 4000, 5);
        TestDevice.addCall("5550444", CallLog.Calls.INCOMING_TYPE, now - 5000, 5);
        // With 5550444 blocked, three rows are left: 5550100, 5550222 and 5550333.
        blockFirst("5550444");

        CallLogsForBlockActivity screen = openFromMenu(R.id.menu_block_call_logs, CallLogsForBlockActivity.class);
        RecyclerView list = layOut(screen);
        // Distinct numbers, newest first, the blocked one left out.
        assertEquals(3, list.getAdapter().getItemCount());
        View done = screen.findViewById(R.id.fabDone);
        // Done shows only once a row is ticked.
        assertEquals(View.GONE, done.getVisibility());
        EditText filter = screen.findViewById(R.id.edtSearch);
        // Only 5550222 contains 0222, so the filtered list has one row.
        filter.setText("0222");
        assertEquals(1, list.getAdapter().getItemCount());
        // The layout is redone because the filter changed the rows; clicking the row's mainLayout
        // ticks it.
        layOut(screen).getChildAt(0).findViewById(R.id.mainLayout).performClick();
        filter.setText("");
        assertEquals(3, list.getAdapter().getItemCount());
        // The tick made in the filtered list stays with 5550222, the second row.
        layOut(screen);
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.chk_contact)).isChecked());
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.chk_contact)).isChecked());

        // Ticking row 0 (5550100) makes two selections, which the count text and the now visible
        // Done reflect.
        list.getChildAt(0).findViewById(R.id.mainLayout).performClick();
        assertEquals("2 selected", ((TextView) screen.findViewById(R.id.txtSelectedCount)).getText().toString());
        assertEquals(View.VISIBLE, done.getVisibility());
        // Done with a filter in place still saves the ticked rows.
        filter.setText("0333");
        // With the filter showing only the unticked 5550333, Done still saves 5550100 and 5550222
        // and leaves 5550333 out.
        done.performClick();
        assertTrue(screen.isFinishing());
        // 5550444 was blocked before the screen opened and is still blocked, so Done adds to the
        // saved list instead of replacing it.
        assertTrue(isBlockedNumber("5550100") && isBlockedNumber("5550222") && isBlockedNumber("5550444"));
        assertFalse(isBlockedNumber("5550333"));
    }

    @Test
    public void fromEmptyCallLog_doneStaysHidden() {
        CallLogsForBlockActivity screen = openFromMenu(R.id.menu_block_call_logs, CallLogsForBlockActivity.class);
        // With no calls, no adapter is ever set, so getAdapter returns null.
        assertEquals(null, layOut(screen).getAdapter());
        assertEquals(View.GONE, screen.findViewById(R.id.fabDone).getVisibility());
    }

    @Test
    public void fromContacts_listsSavedContactsNotBlocked() {
        TestDevice.addContact("Ann Lee", "5550100");
        TestDevice.addContact("Bob Stone", "5550222");
        TestDevice.addContact("Cat Moss", "5550333");
        TestDevice.sync();
        // sync writes the contacts into PreferenceManager as a Gson list, which is read back here
        // to get the values the screen and isBlockedNumber use.
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactList(),
                new TypeToken<List<Contact>>() {}.getType());
        // Blocking the third saved entry leaves two rows on the contacts screen, with Ann Lee
        // first.
        blockFirst(saved.get(2).getContactId());

        CallLogsForBlockActivity screen = openFromMenu(R.id.menu_block_contacts, CallLogsForBlockActivity.class);
        RecyclerView list = layOut(screen);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Ann Lee", ((TextView) list.getChildAt(0).findViewById(R.id.txtNameOrNumber)).getText().toString());
        // Ticking the second row and pressing Done blocks saved entry 1 and leaves entry 0
        // unblocked.
        list.getChildAt(1).findViewById(R.id.mainLayout).performClick();
        screen.findViewById(R.id.fabDone).performClick();
        assertTrue(isBlockedNumber(saved.get(1).getContactId()));
        assertFalse(isBlockedNumber(saved.get(0).getContactId()));
    }

    @Test
    public void customNumber_patternsAndHiddenDone() {
        AddCustomNumberToBlockList screen = openFromMenu(R.id.menu_block_number, AddCustomNumberToBlockList.class);
        EditText number = screen.findViewById(R.id.edtNumber);
        View done = screen.findViewById(R.id.fabDone);
        assertEquals(View.GONE, done.getVisibility());
        // Done follows the text: any non-blank input shows it, and whitespace alone hides it
        // again.
        number.setText("140");
        assertEquals(View.VISIBLE, done.getVisibility());
        number.setText("  ");
        assertEquals(View.GONE, done.getVisibility());
        // With Begins-with ticked, 140 is stored as "140%", which matches 1401234 but not 2140,
        // where 140 is not at the start.
        screen.findViewById(R.id.chkBeginsWith).performClick();
        number.setText("140");
        done.performClick();
        assertTrue(screen.isFinishing());
        assertTrue(PreferenceManager.getBlockedContacts().contains("\"140%\""));
        assertTrue(isBlockedNumber("1401234"));
        assertFalse(isBlockedNumber("2140"));

        screen = openFromMenu(R.id.menu_block_number, AddCustomNumberToBlockList.class);
        // Contains matches 777 anywhere in the number, so 5777123 is blocked and 5551234 is not.
        screen.findViewById(R.id.chkContains).performClick();
        ((EditText) screen.findViewById(R.id.edtNumber)).setText("777");
        screen.findViewById(R.id.fabDone).performClick();
        assertTrue(isBlockedNumber("5777123"));
        assertFalse(isBlockedNumber("5551234"));

        // Plain number: stored as typed, matched exactly.
        screen = openFromMenu(R.id.menu_block_number, AddCustomNumberToBlockList.class);
        ((EditText) screen.findViewById(R.id.edtNumber)).setText("5550999");
        screen.findViewById(R.id.fabDone).performClick();
        assertTrue(isBlockedNumber("5550999"));
        // 55509990 has one extra digit, so the exact entry does not match it.
        assertFalse(isBlockedNumber("55509990"));
    }
}
