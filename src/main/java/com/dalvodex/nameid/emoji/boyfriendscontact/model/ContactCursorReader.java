/*
 * Static helpers that each read one cursor column into a Contact. Null or empty strings are
 * skipped, so a value already on the contact is kept.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.model;

import android.database.Cursor;
import android.net.Uri;

public class ContactCursorReader {

    public static void readDisplayName(Cursor c, Contact contact, int columnIndex) {
        String displayName = c.getString(columnIndex);
        if (displayName != null && !displayName.isEmpty()) {
            contact.setDisplayName(displayName);
        }
    }

    public static void readPhoneNumber(Cursor c, Contact contact, int columnIndex) {
        String  phoneNumber = c.getString(columnIndex);
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            // Removes every run of whitespace: "12 34 56" becomes "123456", so numbers that differ
            // only in spacing collapse to one entry in the set.
            phoneNumber = phoneNumber.replaceAll("\\s+","");
            contact.phoneNumbers.add(phoneNumber);
        }
    }

    public static void readPhotoUri(Cursor c, Contact contact, int columnIndex) {
        String photo = c.getString(columnIndex);
        if (photo != null && !photo.isEmpty()) {
            contact.photo = Uri.parse(photo);
        }
    }

    public static void readStarred(Cursor c, Contact contact, int columnIndex) {
        int starred = c.getInt(columnIndex);
        // Any non-zero column value counts as starred, not just 1.
        contact.starred = (starred != 0);
    }
}
