/*
 * Queries the contacts provider through the context's ContentResolver and turns the rows into app
 * models. `readPhoneContacts` is the shared path behind `loadContacts` and `getFavoriteContacts`.
 * `readData` serves the phone, email and address lookups, which turn its rows into labelled
 * ContactDetail items. The starred flag is read and written on the Contacts table by `_ID`.
 * `getNumberTypes` also sets the public `displayName` and `photoUri` fields, so read them only
 * after calling it. Each cursor is closed once its rows are read.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import com.dalvodex.nameid.emoji.boyfriendscontact.utils.CallLogLoader;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's contacts provider. loadContacts builds one Contact per phone number, keyed the
 * way CallLogLoader keys call-log numbers (contactId = national digits, sortName = country code),
 * with rawName = the provider's contact id. Favourites are the provider's starred flag.
 */
public class ContactInfo2 {

    /**
     * `readPhoneContacts` reads these columns by position: 0 is the contact id, 1 the name, 2 the
     * number, 3 the photo URI and 4 the starred flag. Reordering them breaks those indices.
     */
    private static final String[] PHONE_PROJECTION = {Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER,
            Phone.PHOTO_URI, Phone.STARRED};

    /**
     * This context serves every query except `getNumberTypes`, which uses the context passed to
     * it.
     */
    private final Context context;
    // Filled by getNumberTypes for the profile header
    public String displayName;
    /**
     * Both fields keep their earlier values when `getNumberTypes` finds no header row for the
     * given id.
     */
    public String photoUri;

    public ContactInfo2(Context context) {
        this.context = context;
    }

    /**
     * Reports every contact found, saves the whole list with PreferenceManager.setContactList,
     * then calls onComplete.
     */
    public void loadContacts(ContactListener listener) {
        // A null selection reads every phone row, so a contact with two numbers yields two
        // Contacts.
        List<Contact> contacts = readPhoneContacts(null, null);
        for (int i = 0; i < contacts.size(); i++) {
            // Progress is 1-based; with three contacts the listener sees (1,3), (2,3) and (3,3).
            listener.onContactFound(contacts.get(i), i + 1, contacts.size());
        }
        // Saved as JSON that SearchActivity parses back as a list of Contact. It is written after
        // all rows are reported, even when the list is empty.
        PreferenceManager.setContactList(new Gson().toJson(contacts));
        listener.onComplete();
    }

    /**
     * One contact per starred provider contact, built like the rows of loadContacts.
     */
    public ArrayList<Contact> getFavoriteContacts() {
        ArrayList<Contact> favorites = new ArrayList<>();
        ArrayList<String> ids = new ArrayList<>();
        // Limits the phone rows to starred contacts; the flag is bound as the string "1".
        for (Contact contact : readPhoneContacts(Phone.STARRED + " = ?", new String[]{"1"})) {
            // `rawName` holds the provider contact id. Because rows arrive sorted by name, the
            // first number read for each starred contact is the one kept.
            if (!ids.contains(contact.getRawName())) {
                ids.add(contact.getRawName());
                favorites.add(contact);
            }
        }
        return favorites;
    }

    public boolean isFavorite(String contactId) {
        if (contactId == null) {
            return false;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.STARRED}, ContactsContract.Contacts._ID + " = ?",
                new String[]{contactId}, null);
        boolean starred = false;
        if (cursor != null) {
            // No matching contact means `moveToFirst` fails, which reads as not starred.
            starred = cursor.moveToFirst() && cursor.getInt(0) != 0;
            cursor.close();
        }
        return starred;
    }

    public void addFavorite(String contactId) {
        setStarred(contactId, true);
    }

    public void removeFavorite(String contactId) {
        setStarred(contactId, false);
    }

    private void setStarred(String contactId, boolean starred) {
        if (contactId == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
        // Sets the flag on the aggregate contact whose `_ID` matches; an id that matches nothing
        // updates no rows.
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId});
    }

    /**
     * The contact's numbers grouped by phone type (Phone.TYPE_*), in the provider's order; also
     * fills displayName and photoUri.
     */
    public HashMap<Integer, ArrayList<String>> getNumberTypes(Context context, String contactId) {
        // A LinkedHashMap keeps types in the order they first appear. Example: rows (MOBILE,a),
        // (HOME,b), (MOBILE,c) give {MOBILE:[a,c], HOME:[b]}.
        HashMap<Integer, ArrayList<String>> numberTypes = new LinkedHashMap<>();
        if (contactId == null) {
            return numberTypes;
        }
        Cursor header = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI},
                ContactsContract.Contacts._ID + " = ?", new String[]{contactId}, null);
        if (header != null) {
            if (header.moveToFirst()) {
                displayName = header.getString(0);
                photoUri = header.getString(1);
            }
            header.close();
        }
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
                new String[]{Phone.TYPE, Phone.NUMBER}, Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int type = cursor.getInt(0);
                if (!numberTypes.containsKey(type)) {
                    numberTypes.put(type, new ArrayList<String>());
                }
                numberTypes.get(type).add(cursor.getString(1));
            }
            cursor.close();
        }
        return numberTypes;
    }

    /**
     * The contact's phone numbers, each with its type label.
     */
    public ArrayList<ContactDetail> getContacts(String contactId) {
        ArrayList<ContactDetail> details = new ArrayList<>();
        for (String[] row : readData(Phone.CONTENT_URI, contactId, Phone.NUMBER, Phone.TYPE, Phone.LABEL)) {
            // `row[1]` is the type carried as text and parsed back. `getTypeLabel` turns it into a
            // display label, using `row[2]` for a custom type.
            details.add(new ContactDetail(row[0], Phone.getTypeLabel(context.getResources(), Integer.parseInt(row[1]), row[2]).toString()));
        }
        return details;
    }

    public ArrayList<ContactDetail> getEmails(String contactId) {
        ArrayList<ContactDetail> details = new ArrayList<>();
        for (String[] row : readData(Email.CONTENT_URI, contactId, Email.ADDRESS, Email.TYPE, Email.LABEL)) {
            details.add(new ContactDetail(row[0], Email.getTypeLabel(context.getResources(), Integer.parseInt(row[1]), row[2]).toString()));
        }
        return details;
    }

    public ArrayList<ContactDetail> getAddresses(String contactId) {
        ArrayList<ContactDetail> details = new ArrayList<>();
        for (String[] row : readData(StructuredPostal.CONTENT_URI, contactId, StructuredPostal.FORMATTED_ADDRESS,
                StructuredPostal.TYPE, StructuredPostal.LABEL)) {
            details.add(new ContactDetail(row[0], StructuredPostal.getTypeLabel(context.getResources(), Integer.parseInt(row[1]), row[2]).toString()));
        }
        return details;
    }

    /**
     * Value, type and label of the contact's rows of one kind; a missing type reads as 0 (custom).
     */
    private ArrayList<String[]> readData(Uri uri, String contactId, String value, String type, String label) {
        ArrayList<String[]> rows = new ArrayList<>();
        if (contactId == null) {
            return rows;
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{value, type, label},
                ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The type is turned into a string so that value, type and label fit one String[];
                // each caller parses it back to an int.
                rows.add(new String[]{cursor.getString(0), String.valueOf(cursor.getInt(1)), cursor.getString(2)});
            }
            cursor.close();
        }
        return rows;
    }

    /**
     * One Contact per phone row, sorted by display name.
     */
    private List<Contact> readPhoneContacts(String selection, String[] selectionArgs) {
        List<Contact> contacts = new ArrayList<>();
        // Rows come sorted by display name, ignoring case, so the list and the favourite
        // de-duplication follow that order.
        Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION, selection,
                selectionArgs, Phone.DISPLAY_NAME + " COLLATE NOCASE ASC");
        if (cursor == null) {
            return contacts;
        }
        while (cursor.moveToNext()) {
            String number = cursor.getString(2);
            // A row without a number cannot be keyed or dialled, so it is skipped.
            if (number == null) {
                continue;
            }
            Contact contact = new Contact(cursor.getString(0));
            contact.setDisplayName(number);
            ContactCursorReader.readDisplayName(cursor, contact, 1);
            ContactCursorReader.readPhoneNumber(cursor, contact, 2);
            ContactCursorReader.readStarred(cursor, contact, 4);
            // This is set after the reader calls, so the provider's raw number is the primary
            // number whatever they stored.
            contact.setPrimaryPhoneNumber(number);
            contact.setStrPhoto(cursor.getString(3));
            // The number is split as the call log splits it, so both meet in Contact.equals
            ContactDetails split = new ContactDetails();
            CallLogLoader.normalizeNumber(split, number);
            contact.setContactId(split.getLastName());
            contact.setSortName(split.getNote());
            contacts.add(contact);
        }
        cursor.close();
        return contacts;
    }

    /**
     * Progress callbacks for `loadContacts`: `onContactFound` runs once per row in list order,
     * then `onComplete` runs once after the list is saved.
     */
    public interface ContactListener {
        void onComplete();

        void onContactFound(Contact contact, int currentCount, int totalCount);
    }
}
