/*
 * Reads the device call log through the content resolver and turns each row into a ContactDetails
 * record, using its fields as slots: firstName holds the cached name, lastName the number,
 * jobTitle the formatted number, middleName the photo URI, organization the call type, prefix the
 * raw seconds, sortKey the readable duration and note the country code. normalizeNumber splits
 * each number into a country code and a national part. Those parts are matched against contacts
 * saved as JSON in preferences, which the constructor loads once; a match overrides name, photo
 * and country code. Except for number searches, adjacent rows with the same number are then merged
 * into one entry whose emails list holds each call type.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.CallLog;

import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CallLogLoader {

    public int totalCalls = 0, incomingCalls = 0, outgoingCalls = 0, missedCalls = 0;
    public long lastCallDate = 0, lastDuration = 0;
    private final Context context;
    private final ArrayList<Contact> callLogs;
    /**
     * Gson needs this captured generic type to rebuild a List<Contact> from JSON; a plain
     * List.class would lose the element type.
     */
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();

    public CallLogLoader(final Context context) {
        this.context = context;
        // Loaded once here, so contacts saved to preferences later are not seen by this instance.
        callLogs = loadSavedContacts();
    }

    /**
     * Splits milliseconds into whole hours, minutes and seconds, leaving out zero hours and
     * minutes but always printing seconds: 3,725,000 ms gives 1h with 125,000 ms left, then 2m
     * with 5,000 ms left, so "1h 2m 5s"; 45,000 ms gives "45s". Leftover milliseconds under a
     * second are dropped.
     */
    public static String formatDuration(final long millis) {
        // Zero or negative input throws, which is why getCallLogs only calls this for a positive
        // duration.
        if (millis < 1) {
            throw new IllegalArgumentException("Duration must be greater than zero!");
        }
        final long hours = TimeUnit.MILLISECONDS.toHours(millis);
        final long afterHours = millis - TimeUnit.HOURS.toMillis(hours);
        final long minutes = TimeUnit.MILLISECONDS.toMinutes(afterHours);
        final long afterMinutes = afterHours - TimeUnit.MINUTES.toMillis(minutes);
        final long seconds = TimeUnit.MILLISECONDS.toSeconds(afterMinutes);
        final StringBuilder sb = new StringBuilder(64);
        if (hours > 0L) {
            sb.append(hours);
            sb.append("h ");
        }
        if (minutes > 0L) {
            sb.append(minutes);
            sb.append("m ");
        }
        sb.append(seconds).append("s");
        return sb.toString();
    }

    private ArrayList<Contact> loadSavedContacts() {
        try {
            // An empty stored string means nothing was saved; a parse failure also falls back to
            // an empty list, so callers get an empty list rather than an exception.
            if (!PreferenceManager.getContactList().equals("")) {
                Gson gson = new Gson();
                return gson.fromJson(PreferenceManager.getContactList(), listType);
            } else {
                return new ArrayList<>();
            }
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Merges runs of adjacent entries whose numbers match, ignoring case, into the first entry of
     * the run, and replaces that entry's emails with the call types of the whole run. Only
     * neighbours merge, so with the list newest first, numbers A, A, B, A of types Incoming,
     * Missed, Outgoing, Incoming give A [Incoming, Missed], B [Outgoing], A [Incoming]. Entries
     * are reused, not copied, so the input items are changed.
     */
    private ArrayList<ContactDetails> groupByNumber(ArrayList<ContactDetails> contactList) {
        String number = "";
        int lastIndex = 0;
        ArrayList<ContactDetails> groupedByContactList = new ArrayList<>();
        for (int i = 0; i < contactList.size(); i++) {
            // The first entry always starts a run, even with an empty number.
            if (i == 0 || !number.equalsIgnoreCase(contactList.get(i).getLastName())) {
                number = contactList.get(i).getLastName();
                lastIndex = i;
                ContactDetails item = contactList.get(i);
                ArrayList<String> nameArrayList = new ArrayList<>();
                nameArrayList.add(item.getOrganization());
                item.setEmails(nameArrayList);
                groupedByContactList.add(item);
            } else {
                // lastIndex points into the input list at the run's first item, the same object
                // already added to the grouped list, so appending here updates the grouped entry.
                ContactDetails item = contactList.get(lastIndex);
                if (item != null) {
                    item.getEmails().add(contactList.get(i).getOrganization());
                }
            }
        }
        return groupedByContactList;

    }

    /**
     * The second argument is the raw number, as getCallLogs passes it. It is normalized first, and
     * the probe is then built from the normalized number and country code, so the order matters. A
     * saved contact equal to the probe under Contact's own equality supplies its sortName,
     * strPhoto and displayName as the country code, photo and name.
     */
    private void applyContactInfo(ContactDetails cursorContact, String type) {
        normalizeNumber(cursorContact, type);
        Contact callLog = new Contact();
        callLog.setContactId(cursorContact.getLastName());
        callLog.setSortName(cursorContact.getNote());
        if (callLogs.contains(callLog)) {
            if (callLogs.indexOf(callLog) != -1) {
                cursorContact.setNote(callLogs.get(callLogs.indexOf(callLog)).getSortName());
                cursorContact.setMiddleName(callLogs.get(callLogs.indexOf(callLog)).getStrPhoto());
                cursorContact.setFirstName(callLogs.get(callLogs.indexOf(callLog)).getDisplayName());
            }
        } else {
            // With no match on the number's own country code, the lookup is retried with the
            // country code set in preferences.
            callLog.setSortName(PreferenceManager.getCountryCode());
            if (callLogs.contains(callLog)) {
                if (callLogs.indexOf(callLog) != -1) {
                    cursorContact.setNote(callLogs.get(callLogs.indexOf(callLog)).getSortName());
                    cursorContact.setMiddleName(callLogs.get(callLogs.indexOf(callLog)).getStrPhoto());
                    cursorContact.setFirstName(callLogs.get(callLogs.indexOf(callLog)).getDisplayName());
                }
            }

        }
    }

    /**
     * Fills result.lastName with the national number and result.note with the country code. A
     * leading 0 is stripped, then a leading +0. Numbers starting with + are parsed by
     * libphonenumber with no default region, which relies on that + prefix. If the parse fails,
     * the number is kept as it is, + included, with the preference country code.
     */
    public static void normalizeNumber(final ContactDetails result, String number) {
        boolean isFormatted = false;
        if (number.startsWith("0")) {
            number = number.substring(1, number.length());
        }
        if (number.startsWith("+0")) {
            number = number.substring(2, number.length());
        }
        if (number.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            try {

                Phonenumber.PhoneNumber phoneNumber = phoneUtil.parse(number.trim(), "");
                String countryCode = String.valueOf(phoneNumber.getCountryCode());
                number = String.valueOf(phoneNumber.getNationalNumber());
                number = number.replaceAll("[^0-9]", "");
                result.setLastName(number);
                result.setNote(countryCode);
                isFormatted = true;

            } catch (NumberParseException e) {
                System.err.println("NumberParseException was thrown: " + e.toString());
            }
        } else {
            String normalizedNumber = number;
            // A number starting with the local country code is checked before non-digits are
            // removed, then split by digit count. For codes with a length rule, a number at or
            // under the limit is kept whole; longer ones lose the code's digits. With code 91,
            // "919876543210" (12 digits) gives note 91 and number 9876543210, while "9198765432"
            // (10 digits) stays whole with note 91.
            if (normalizedNumber.startsWith(PreferenceManager.getCountryCode())) {
                normalizedNumber = normalizedNumber.replaceAll("[^0-9]", "");
                // a subIndex of 0 keeps short numbers whole as the national number
                int subIndex;
                if (PreferenceManager.getCountryCode().equals("91")) {
                    if (normalizedNumber.length() <= 10) {
                        subIndex = 0;
                    } else {
                        subIndex = PreferenceManager.getCountryCode().length();
                    }
                } else if (PreferenceManager.getCountryCode().equals("95")) {
                    if (normalizedNumber.length() <= 8) {
                        subIndex = 0;
                    } else {
                        subIndex = PreferenceManager.getCountryCode().length();
                    }
                } else if (PreferenceManager.getCountryCode().equals("298")) {
                    if (normalizedNumber.length() <= 5) {
                        subIndex = 0;
                    } else {
                        subIndex = PreferenceManager.getCountryCode().length();
                    }
                } else if (PreferenceManager.getCountryCode().equals("233")) {
                    if (normalizedNumber.length() <= 9) {
                        subIndex = 0;
                    } else {
                        subIndex = PreferenceManager.getCountryCode().length();
                    }

                } else if (PreferenceManager.getCountryCode().equals("39")) {
                    if (normalizedNumber.length() <= 10) {
                        subIndex = 0;
                    } else {
                        subIndex = PreferenceManager.getCountryCode().length();
                    }
                } else {
                    // Codes without a length rule are always cut off when the number starts with
                    // them.
                    subIndex = PreferenceManager.getCountryCode().length();
                }
                String countryCode = subIndex == 0 ? PreferenceManager.getCountryCode() : normalizedNumber.substring(0, subIndex);
                normalizedNumber = normalizedNumber.substring(subIndex, normalizedNumber.length());
                result.setNote(countryCode);
                result.setLastName(normalizedNumber);
                isFormatted = true;
            } else {
                // Any other local number only loses its non-digit characters and gets the
                // preference country code below.
                number = number.replaceAll("[^0-9]", "");
            }
        }
        if (!isFormatted) {
            result.setLastName(number);
            result.setNote(PreferenceManager.getCountryCode());
        }

    }

    /**
     * Queries the call log newest first, optionally narrowed by call type or by number suffix, and
     * builds one ContactDetails per row. Filter values not listed below, including 671, select
     * every call. Any exception, such as a failed query or a missing permission, is printed and an
     * empty list is returned; the cursor is closed in every case.
     */
    @SuppressLint("MissingPermission")
    public ArrayList<ContactDetails> getCallLogs(int filter, String nameFilter) {

        ArrayList<ContactDetails> callLogArrayList = new ArrayList<>();
        ArrayList<ContactDetails> emptyCallLogList = new ArrayList();
        Cursor cursor = null;
        String selection = null;
        // 672: incoming, 609: outgoing, 874: missed, 815: search by number
        if (filter == 672) {
            selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.INCOMING_TYPE;
        } else if (filter == 609) {
            selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE;
        } else if (filter == 874) {
            selection = CallLog.Calls.TYPE + " = " + CallLog.Calls.MISSED_TYPE;
        } else if (filter == 815) {
            selection = CallLog.Calls.NUMBER + " LIKE ? ";
        }
        try {
            if (filter == 815) {
                // The leading % makes LIKE match numbers ending with nameFilter, so a search by
                // the last digits finds the full number.
                String selectionArgs[] = new String[]{"%" + nameFilter};
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, selectionArgs, CallLog.Calls.DATE + " DESC");
            } else {
                cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, selection, null, CallLog.Calls.DATE + " DESC");
            }
            // Column indexes are looked up once, outside the row loop.
            int number = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int type = cursor.getColumnIndex(CallLog.Calls.TYPE);
            int date = cursor.getColumnIndex(CallLog.Calls.DATE);
            int duration = cursor.getColumnIndex(CallLog.Calls.DURATION);
            int name = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int idThumb = cursor.getColumnIndex(CallLog.Calls.CACHED_PHOTO_URI);
            int intrFormat = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
            cursor.moveToFirst();
            System.out.println(">>>> logs cursor size:::::" + cursor.getCount());
            if(cursor.moveToFirst()) {
                do {
                    ContactDetails callLog = new ContactDetails();
                    System.out.println(">>>> logs cursor call type:::::" + filter);
                    // filter 671 skips entries that have a cached name
                    if (filter == 671 && cursor.getString(name) != null) {
                        // continue in a do-while still runs moveToNext, so skipped rows do not
                        // stall the loop.
                        continue;
                    }
                    callLog.setFirstName(cursor.getString(name)); //name
                    callLog.setLastName(cursor.getString(number)); //number
                    callLog.setJobTitle(cursor.getString(intrFormat)); //formatted number
                    callLog.setModifiedTime(cursor.getLong(date));
                    // The call log stores duration in seconds.
                    long durationSeconds = cursor.getLong(duration);
                    String callType = "";
                    // Rejected calls are labelled Missed; any other type leaves the call type
                    // empty.
                    switch (cursor.getInt(type)) {
                        case CallLog.Calls.INCOMING_TYPE:
                            callType = "Incoming";
                            break;
                        case CallLog.Calls.OUTGOING_TYPE:
                            callType = "Outgoing";
                            break;
                        case CallLog.Calls.MISSED_TYPE:
                            callType = "Missed";
                            break;
                        case CallLog.Calls.REJECTED_TYPE:
                            callType = "Missed";
                            break;
                    }

                    callLog.setOrganization(callType);
                    callLog.setPrefix("" + durationSeconds);


                    // Stays "exceptions" if reading the photo column throws.
                    String callerImageThumbnail = "exceptions";
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            callerImageThumbnail = cursor.getString(idThumb);
                        } else {
                            callerImageThumbnail = "";
                        }
                    } catch (Exception e) {
                    }
                    callLog.setMiddleName(callerImageThumbnail);
                    // Seconds become milliseconds for formatDuration: 125 s gives "2m 5s". Zero
                    // gives "0 Sec", since formatDuration rejects zero.
                    callLog.setSortKey(durationSeconds > 0 ? formatDuration(durationSeconds * 1000) : "0 Sec");

                    // Runs after the raw fields are set, so saved-contact data can override name,
                    // photo and country code.
                    applyContactInfo(callLog, callLog.getLastName());

                    callLogArrayList.add(callLog);
                } while (cursor.moveToNext());
            }
            // Number searches keep every call separate; other filters merge adjacent calls from
            // the same number.
            if (filter != 815) {
                callLogArrayList = groupByNumber(callLogArrayList);
            }
            return callLogArrayList;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return emptyCallLogList;
    }


}
