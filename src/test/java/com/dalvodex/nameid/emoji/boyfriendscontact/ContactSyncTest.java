/*
 * Checks the contact sync and the lookups that read the contacts provider directly. The first test
 * adds three contacts and runs the upload service to its end. It then reads back both the JSON
 * list kept by PreferenceManager and the pending list left for the Contact tab, and checks that
 * call-log entries find those contacts from numbers written another way. The second test covers
 * ContactLookup and the add, check and remove cycle of favourites in ContactInfo2.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact;

import android.content.Context;
import android.provider.CallLog;

import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.ContactsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.CallLogLoader;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactLookup;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactUploadService;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    private Context context;

    @Before
    public void setUp() {
        TestDevice.install();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void syncSavesAndQueuesTheProvidersContactsKeyedLikeTheCallLog() {
        String bob = TestDevice.addContact("bob", "+91 98765 43210");
        String alice = TestDevice.addContact("Alice", "09123456780");
        String carl = TestDevice.addContact("Carl", "+1 650-253-0000");
        // Starred before the sync, so the saved starred flag of this contact can be checked as
        // true.
        new ContactInfo2(context).addFavorite(carl);

        // sync runs the service on this thread, so its results can be read straight after.
        TestDevice.sync();

        // A TypeToken is needed because the stored JSON is a generic List of Contact.
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactList(),
                new TypeToken<List<Contact>>() {
                }.getType());
        assertEquals(3, saved.size());
        // sorted by name; national digits, country code, provider id, stored number, starred
        String[][] expected = {{"Alice", "9123456780", "91", alice, "09123456780", "false"},
                {"bob", "9876543210", "91", bob, "+91 98765 43210", "false"},
                {"Carl", "6502530000", "1", carl, "+1 650-253-0000", "true"}};
        for (int i = 0; i < 3; i++) {
            Contact c = saved.get(i);
            assertEquals(expected[i][0], c.getDisplayName());
            assertEquals(expected[i][1], c.getContactId());
            assertEquals(expected[i][2], c.getSortName());
            assertEquals(expected[i][3], c.getRawName());
            assertEquals(expected[i][4], c.getPrimaryPhoneNumber());
            assertEquals(Boolean.parseBoolean(expected[i][5]), c.isStarred());
            // no listener was set: the same contacts wait for the Contact tab
            assertEquals(expected[i][0], ContactsFragment.pendingContacts.get(i).getDisplayName());
        }
        assertEquals(3, ContactsFragment.pendingContacts.size());
        // The test set the flag true through sync, so false shows the service finished and cleared
        // it.
        assertFalse(ContactUploadService.isUploading);

        // a call from the same number written another way finds the saved name
        TestDevice.addCall("9876543210", CallLog.Calls.INCOMING_TYPE, 1000L, 30);
        TestDevice.addCall("+16502530000", CallLog.Calls.MISSED_TYPE, 2000L, 0);
        // the newest call has no number, as for a withheld caller: it is a row of its own
        TestDevice.addCall("", CallLog.Calls.INCOMING_TYPE, 3000L, 10);
        // Newest first: index 0 is the numberless call dated 3000, 1 the call at 2000, 2 the call
        // at 1000.
        ArrayList<ContactDetails> calls = new CallLogLoader(context).getCallLogs(0, "");
        assertEquals(3, calls.size());
        assertEquals("Carl", calls.get(1).getFirstName());
        assertEquals("bob", calls.get(2).getFirstName());
    }

    @Test
    public void lookupAndFavouritesGoThroughThePhonesContacts() {
        String dana = TestDevice.addContact("Dana", "+44 20 7946 0018");

        // The stored number has spaces and the query has none, so the match depends on the
        // provider's number matching and not on exact text.
        Contact found = ContactLookup.findContact(context, "+442079460018");
        assertEquals("Dana", found.getDisplayName());
        assertEquals(dana, found.getRawName());
        // A number with no contact gives null rather than an empty Contact.
        assertNull(ContactLookup.findContact(context, "+15550001111"));

        ContactInfo2 info = new ContactInfo2(context);
        assertFalse(info.isFavorite(dana));
        info.addFavorite(dana);
        assertTrue(info.isFavorite(dana));
        // The favourites list returns full contacts, here the one just starred, with its display
        // name.
        assertEquals("Dana", info.getFavoriteContacts().get(0).getDisplayName());
        info.removeFavorite(dana);
        assertFalse(info.isFavorite(dana));
        assertTrue(info.getFavoriteContacts().isEmpty());
    }
}
