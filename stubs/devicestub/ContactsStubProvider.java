/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"). Robolectric has
 * no contacts provider, so tests and the start run register this plain SQLite-backed one with
 * Robolectric.setupContentProvider. It answers the queries and batch operations the app makes:
 * contacts, raw contacts, data rows (phones, emails, postal addresses, names, photos), phone lookup
 * by number, starred updates, name updates and raw-contact deletes. Column names are those of
 * ContactsContract, so the caller's projection, selection and sort order run as given.
 */
package devicestub;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ContactsStubProvider extends ContentProvider {

    private static final String DATA_COLUMNS = "data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT,"
            + " data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT,"
            + " data13 TEXT, data14 TEXT, data15 BLOB";
    private static final String DATA_NAMES = "d.data1 AS data1, d.data2 AS data2, d.data3 AS data3,"
            + " d.data4 AS data4, d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8,"
            + " d.data9 AS data9, d.data10 AS data10, d.data11 AS data11, d.data12 AS data12,"
            + " d.data13 AS data13, d.data14 AS data14, d.data15 AS data15";

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // No file name: the database lives in memory for as long as this provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " starred INTEGER NOT NULL DEFAULT 0, times_contacted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                        + " account_type TEXT, account_name TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
                        + " mimetype TEXT, is_primary INTEGER NOT NULL DEFAULT 0,"
                        + " is_super_primary INTEGER NOT NULL DEFAULT 0, " + DATA_COLUMNS + ")");
                // Only name, email and phone rows feed display_name here, and in_visible_group is
                // always 1; the platform's contacts provider also draws names from nicknames and
                // organizations, ranks a phone number above an email, and works out group
                // visibility per contact.
                String ofContact = " FROM data x JOIN raw_contacts y ON x.raw_contact_id = y._id"
                        + " WHERE y.contact_id = c._id AND x.mimetype = ";
                // The display name comes from the name row, else an email, else a phone number.
                db.execSQL("CREATE VIEW view_contacts AS SELECT c._id AS _id, c.starred AS starred,"
                        + " c.times_contacted AS times_contacted,"
                        + " COALESCE((SELECT x.data1" + ofContact + "'" + StructuredName.CONTENT_ITEM_TYPE + "' ORDER BY x._id LIMIT 1),"
                        + " (SELECT x.data1" + ofContact + "'" + Email.CONTENT_ITEM_TYPE + "' ORDER BY x._id LIMIT 1),"
                        + " (SELECT x.data1" + ofContact + "'" + Phone.CONTENT_ITEM_TYPE + "' ORDER BY x._id LIMIT 1)) AS display_name,"
                        + " 'stub' || c._id AS lookup,"
                        + " EXISTS (SELECT 1" + ofContact + "'" + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number,"
                        + " CASE WHEN EXISTS (SELECT 1" + ofContact + "'" + Photo.CONTENT_ITEM_TYPE + "' AND x.data15 IS NOT NULL)"
                        + " THEN 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_uri,"
                        + " CASE WHEN EXISTS (SELECT 1" + ofContact + "'" + Photo.CONTENT_ITEM_TYPE + "' AND x.data15 IS NOT NULL)"
                        + " THEN 'content://com.android.contacts/contacts/' || c._id || '/photo' END AS photo_thumb_uri,"
                        + " 1 AS in_visible_group FROM contacts c");
                db.execSQL("CREATE VIEW view_data AS SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id,"
                        + " r.contact_id AS contact_id, r.account_type AS account_type, r.account_name AS account_name,"
                        + " d.mimetype AS mimetype, d.is_primary AS is_primary, d.is_super_primary AS is_super_primary, "
                        + DATA_NAMES + ", c.display_name AS display_name, c.starred AS starred, c.lookup AS lookup,"
                        + " c.has_phone_number AS has_phone_number, c.photo_uri AS photo_uri,"
                        + " c.photo_thumb_uri AS photo_thumb_uri, c.in_visible_group AS in_visible_group"
                        + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                        + " JOIN view_contacts c ON c._id = r.contact_id");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /**
     * Splits the path into the table or view it names, a filter of its own (with its arguments)
     * and the row id appended to it, if any.
     */
    private static class Target {
        String table;
        String view;
        String where;
        List<String> args = new ArrayList<>();
    }

    private Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        Target t = new Target();
        String first = path.isEmpty() ? "" : path.get(0);
        if (first.equals("contacts")) {
            t.table = "contacts";
            t.view = "view_contacts";
            if (path.size() >= 2) {
                t.where = "_id = ?";
                t.args.add(path.get(1));
                if (path.size() >= 3 && path.get(2).equals("photo")) {
                    t.table = "data";
                    t.view = "view_data";
                    t.where = "contact_id = ? AND mimetype = ?";
                    t.args.add(Photo.CONTENT_ITEM_TYPE);
                }
            }
        } else if (first.equals("raw_contacts")) {
            t.table = "raw_contacts";
            t.view = "raw_contacts";
            if (path.size() >= 2) {
                t.where = "_id = ?";
                t.args.add(path.get(1));
            }
        } else if (first.equals("data")) {
            t.table = "data";
            t.view = "view_data";
            if (path.size() >= 2) {
                String kind = path.get(1);
                String mimetype = kind.equals("phones") ? Phone.CONTENT_ITEM_TYPE
                        : kind.equals("emails") ? Email.CONTENT_ITEM_TYPE
                        : kind.equals("postals") ? StructuredPostal.CONTENT_ITEM_TYPE : null;
                if (mimetype != null) {
                    t.where = "mimetype = ?";
                    t.args.add(mimetype);
                    if (path.size() >= 3) {
                        t.where += " AND _id = ?";
                        t.args.add(path.get(2));
                    }
                } else {
                    t.where = "_id = ?";
                    t.args.add(kind);
                }
            }
        } else if (first.equals("phone_lookup") && path.size() >= 2) {
            t.view = phoneLookup(path.get(1), t.args);
        } else {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return t;
    }

    /**
     * Phone rows whose number matches the looked-up one the way the phone compares numbers, as
     * PhoneLookup columns: _id is the contact id.
     */
    private String phoneLookup(String number, List<String> args) {
        StringBuilder ids = new StringBuilder();
        Cursor c = helper.getReadableDatabase().rawQuery(
                "SELECT _id, data1 FROM view_data WHERE mimetype = ?", new String[]{Phone.CONTENT_ITEM_TYPE});
        while (c.moveToNext()) {
            if (c.getString(1) != null && PhoneNumberUtils.compare(number, c.getString(1))) {
                ids.append(ids.length() == 0 ? "?" : ", ?");
                args.add(c.getString(0));
            }
        }
        c.close();
        return "(SELECT contact_id AS _id, contact_id, display_name, data1 AS number, data2 AS type,"
                + " data3 AS label, starred, lookup, has_phone_number, photo_uri, photo_thumb_uri,"
                + " in_visible_group FROM view_data WHERE _id IN (" + ids + "))";
    }

    private static String where(Target t, String selection) {
        if (t.where == null) {
            return TextUtils.isEmpty(selection) ? null : selection;
        }
        return TextUtils.isEmpty(selection) ? t.where : t.where + " AND (" + selection + ")";
    }

    private static String[] args(Target t, String[] selectionArgs) {
        List<String> all = new ArrayList<>(t.args);
        if (selectionArgs != null) {
            all.addAll(Arrays.asList(selectionArgs));
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target t = target(uri);
        String where = where(t, selection);
        String sql = "SELECT " + (projection == null ? "*" : TextUtils.join(", ", projection)) + " FROM " + t.view
                + (where == null ? "" : " WHERE " + where)
                + (TextUtils.isEmpty(sortOrder) ? "" : " ORDER BY " + sortOrder);
        return helper.getReadableDatabase().rawQuery(sql, args(t, selectionArgs));
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target t = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        long id;
        // A raw contact inserted without contact_id always gets a contact of its own here, while
        // the platform's provider runs aggregation and may join it to an existing contact, for
        // example one with a matching name.
        if ("raw_contacts".equals(t.table)) {
            // A new raw contact makes a new contact of its own.
            if (!row.containsKey("contact_id")) {
                ContentValues contact = new ContentValues();
                contact.put("starred", 0);
                row.put("contact_id", db.insert("contacts", null, contact));
            }
            id = db.insert("raw_contacts", null, row);
        } else if ("data".equals(t.table)) {
            if (t.where != null && t.where.startsWith("mimetype") && !row.containsKey("mimetype")) {
                row.put("mimetype", t.args.get(0));
            }
            id = db.insert("data", null, row);
        } else {
            throw new UnsupportedOperationException("Insert not supported on " + uri);
        }
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (t.table == null) {
            throw new UnsupportedOperationException("Update not supported on " + uri);
        }
        String where = where(t, selection);
        return helper.getWritableDatabase().update(t.table, values,
                "_id IN (SELECT _id FROM " + t.view + (where == null ? "" : " WHERE " + where) + ")",
                args(t, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target t = target(uri);
        if (t.table == null) {
            throw new UnsupportedOperationException("Delete not supported on " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(t, selection);
        String ids = "(SELECT _id FROM " + t.view + (where == null ? "" : " WHERE " + where) + ")";
        String[] args = args(t, selectionArgs);
        int count;
        // Rows are removed at once here, while the platform's provider, for a caller that is not a
        // sync adapter, marks raw contacts of a synced account with deleted = 1 and leaves the
        // actual removal to the sync adapter.
        if (t.table.equals("data")) {
            return db.delete("data", "_id IN " + ids, args);
        } else if (t.table.equals("raw_contacts")) {
            db.delete("data", "raw_contact_id IN " + ids, args);
            count = db.delete("raw_contacts", "_id IN " + ids, args);
        } else {
            db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN " + ids + ")", args);
            db.delete("raw_contacts", "contact_id IN " + ids, args);
            count = db.delete("contacts", "_id IN " + ids, args);
        }
        // A contact left without raw contacts is gone too.
        db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
        return count;
    }

    /**
     * No URI gets a MIME type here, unlike the platform's contacts provider, which returns
     * directory and item types for contacts, raw contacts and data rows.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }
}
