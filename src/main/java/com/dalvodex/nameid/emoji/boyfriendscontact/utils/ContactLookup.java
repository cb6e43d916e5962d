/*
 * Looks up one phone number through the contacts provider's PhoneLookup filter and turns the first
 * matching row into a Contact, reading each column by its position in the projection.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;

import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactCursorReader;

/**
 * Finds the phone's saved contact for a number.
 */
public class ContactLookup {

    /**
     * Returns the first contact of the phone's contacts whose number matches, or null when none
     * does.
     */
    public static Contact findContact(Context context, String number) {
        // Uri.encode escapes characters such as '+' and spaces, so the whole number stays one path
        // segment of the filter URI.
        Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.NUMBER, PhoneLookup.PHOTO_URI, PhoneLookup.STARRED},
                null, null, null);
        // query may return null, and that is treated the same as finding no match.
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // Indexes follow the projection: 0 id, 1 name, 2 number, 3 photo URI, 4 starred, so
            // changing the projection means changing every index below.
            Contact contact = new Contact(cursor.getString(0));
            ContactCursorReader.readDisplayName(cursor, contact, 1);
            ContactCursorReader.readPhoneNumber(cursor, contact, 2);
            ContactCursorReader.readStarred(cursor, contact, 4);
            contact.setPrimaryPhoneNumber(cursor.getString(2));
            contact.setStrPhoto(cursor.getString(3));
            return contact;
        } finally {
            cursor.close();
        }
    }
}
