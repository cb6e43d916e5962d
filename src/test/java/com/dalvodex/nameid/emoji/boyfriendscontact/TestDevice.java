/*
 * Test helpers shared by every test class. install registers the contacts and call-log providers
 * under the platform authorities, grants permissions and resets the app's static fields.
 * addContact and addCall write through the ContentResolver, the same way the app reads data back.
 * sync runs ContactUploadService to completion on the calling thread. install must run first in
 * each test, because addContact and addCall need its providers and because the static fields
 * outlive a single test.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact;

import android.Manifest;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.ContactsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactUploadService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import devicestub.CallLogStubProvider;
import devicestub.ContactsStubProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device parts Robolectric lacks: registers the stand-in contacts and call-log providers,
 * grants the app's permissions, clears the app's static state, and fills the providers.
 */
public class TestDevice {

    public static void install() {
        // Registering under the standard authorities lets app code reach these providers through
        // the usual ContactsContract and CallLog URIs.
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(CallLogStubProvider.class, CallLog.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // Permissions not granted here stay denied under Robolectric, so each one the tested code
        // checks must be listed.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.RECORD_AUDIO);
        // These statics persist from one test to the next in the same JVM, and resetting them
        // makes each test start as a fresh process would.
        ContactUploadService.isUploading = false;
        ContactUploadService.setListener(null);
        ContactsFragment.pendingContacts = null;
    }

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Adds a contact with one mobile number the way an "add contact" flow does; returns its contact id. */
    public static String addContact(String displayName, String number) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // A null account type and name make a local raw contact that belongs to no account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, displayName).build());
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        try {
            ContentProviderResult[] results = resolver().applyBatch(ContactsContract.AUTHORITY, ops);
            // The first result's URI is the new raw contact, and its CONTACT_ID is the id
            // returned, the one ContactSyncTest expects in rawName.
            try (Cursor c = resolver().query(results[0].uri,
                    new String[]{ContactsContract.RawContacts.CONTACT_ID}, null, null, null)) {
                c.moveToFirst();
                return c.getString(0);
            }
        } catch (Exception e) {
            // applyBatch throws checked exceptions, and wrapping them means callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** type: CallLog.Calls.INCOMING_TYPE, OUTGOING_TYPE, MISSED_TYPE, ... */
    public static void addCall(String number, int type, long dateMillis, long durationSeconds) {
        ContentValues values = new ContentValues();
        // The number is stored as given, which may be empty, as for a withheld caller.
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.TYPE, type);
        // Following CallLog.Calls, DATE is milliseconds since the epoch and DURATION is seconds.
        values.put(CallLog.Calls.DATE, dateMillis);
        values.put(CallLog.Calls.DURATION, durationSeconds);
        resolver().insert(CallLog.Calls.CONTENT_URI, values);
    }

    /** The contact sync as MainActivity starts it, run to its end on this thread. */
    public static void sync() {
        // Set before the service runs, and ContactSyncTest checks that it is false again
        // afterwards.
        ContactUploadService.isUploading = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactUploadService.class)
                .putExtra("contactId", "100");
        // handleIntent calls the service's work directly on this thread, so sync returns only
        // after that work is done.
        Robolectric.buildIntentService(ContactUploadService.class, intent).create().handleIntent().destroy();
    }
}
