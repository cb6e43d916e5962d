/*
 * Checks UserProfileActivity against contacts written through TestDevice and read back with the
 * ContentResolver. setUp adds one contact and keeps its id, which the starred, edit and delete
 * checks query by. openProfile syncs and then opens the profile with the intent extras built from
 * the first synced entry, so rows inserted after setUp are shown. The tests work the number rows,
 * the call picker and the toolbar menu, then verify the effects in ContactsContract and
 * PreferenceManager.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The profile screen over the stand-in contacts provider, opened the way the contact lists open it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * Contacts._ID of the contact added in setUp, used as the selection argument of every query
     * here.
     */
    private String contactId;

    @Before
    public void setUp() {
        TestDevice.install();
        // Runs AsyncTask bodies inline, so the profile's loads finish inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        contactId = TestDevice.addContact("Ann Lee", "5550100");
    }

    /** Syncs, then opens the profile with the extras a contact row sends for the saved entry. */
    private UserProfileActivity openProfile() {
        // The sync happens here rather than in setUp so that a phone row inserted by a test is
        // part of the saved entry.
        TestDevice.sync();
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactList(),
                new TypeToken<List<Contact>>() {}.getType());
        Contact contact = saved.get(0);
        // The extras carry From = Contact, the saved entry's rawName under contactID, its
        // contactId under contactNumber, and position 0.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserProfileActivity.class)
                .putExtra("From", "Contact").putExtra("contactID", contact.getRawName())
                .putExtra("contactNumber", contact.getContactId()).putExtra("position", 0);
        return Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
    }

    /**
     * Queries with one or more selection arguments and no sort order; callers close the cursor
     * with try-with-resources.
     */
    private static Cursor query(android.net.Uri uri, String[] projection, String selection, String... args) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, selection, args, null);
    }

    @Test
    public void showsNameAndNumberRows_secondNumberOpensPicker() {
        // A second, work number on the same raw contact.
        String rawId;
        // Looks up the raw contact of the setUp contact, so the new phone row is attached to the
        // same person.
        try (Cursor c = query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
                ContactsContract.RawContacts.CONTACT_ID + "=?", contactId)) {
            c.moveToFirst();
            rawId = c.getString(0);
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, "5550199");
        values.put(Phone.TYPE, Phone.TYPE_WORK);
        // A Phone data row with TYPE_WORK, which the profile then lists as "5550199 Work".
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        UserProfileActivity activity = openProfile();
        assertEquals("Ann Lee", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        ViewGroup rows = activity.findViewById(R.id.phoneNumbersLayout);
        HashSet<String> shown = new HashSet<>();
        // The rows are gathered into a set, so the check does not depend on the order in which the
        // profile lists the numbers.
        for (int i = 0; i < rows.getChildCount(); i++) {
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.txtNumber)).getText() + " "
                    + ((TextView) rows.getChildAt(i).findViewById(R.id.txtNumberType)).getText());
        }
        assertEquals(new HashSet<>(Arrays.asList("5550100 Mobile", "5550199 Work")), shown);

        // Two numbers: Call opens the picker with one row for each.
        activity.findViewById(R.id.lyt_call).performClick();
        // The picker dialog's linear_data holds one child per number, 2 here.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        LinearLayout picker = ShadowDialog.getLatestDialog().findViewById(R.id.linear_data);
        assertEquals(2, picker.getChildCount());
    }

    @Test
    public void menuFavouriteBlockAndDelete() {
        UserProfileActivity activity = openProfile();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // A Block title means the number is not blocked yet; after blocking it reads Unlock.
        assertEquals("Block", menu.findItem(R.id.menu_block).getTitle().toString());

        // Edit opens the editor on the contact's own URI.
        menu.performIdentifierAction(R.id.menu_edit, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // The expected data URI is Contacts.CONTENT_URI followed by a slash and the contact id.
        assertEquals(ContactsContract.Contacts.CONTENT_URI + "/" + contactId, edit.getDataString());

        // menu_fav toggles STARRED: 1 after the first press and 0 after the second.
        menu.performIdentifierAction(R.id.menu_fav, 0);
        assertEquals(1, starred());
        menu.performIdentifierAction(R.id.menu_fav, 0);
        assertEquals(0, starred());

        // One number: Block acts on it at once.
        menu.performIdentifierAction(R.id.menu_block, 0);
        assertEquals("Unlock", menu.findItem(R.id.menu_block).getTitle().toString());
        assertTrue(AppUtils.isBlockedNumber("5550100"));

        // Delete asks first; only the confirm removes the contact and its saved entry.
        menu.performIdentifierAction(R.id.menu_delete, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main-looper work posted by the confirm handler before the dialog and the
        // deletion are checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(confirm.isShowing());
        try (Cursor c = query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + "=?", contactId)) {
            assertEquals(0, c.getCount());
        }
        // The only saved contact is removed, so the list is left as an empty JSON array.
        assertEquals("[]", PreferenceManager.getContactList());
    }

    /**
     * Reads the STARRED column of the setUp contact; moveToFirst assumes that contact still
     * exists.
     */
    private int starred() {
        try (Cursor c = query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.STARRED},
                ContactsContract.Contacts._ID + "=?", contactId)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
