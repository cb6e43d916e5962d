/*
 * Static helpers for contact and call screens: they turn timestamps into relative or formatted
 * text, decide whether a number matches the stored block list, and launch call, email, SMS and map
 * intents. The block check reads the JSON list kept by PreferenceManager, so that application's
 * preferences must be loaded first. The intent helpers mostly catch launch failures rather than
 * passing them on.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.support.v4.app.ActivityCompat;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.Toast;

import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppUtils {

    /**
     * Returns null for a future or non-positive time, otherwise a label picked by elapsed
     * milliseconds. Worked cases: 75 minutes gives " 1 hr ago", 130 minutes gives "2 hrs ago"
     * because the hour count is truncated, 30 hours gives "1 day ago", 5 days gives "5 days ago",
     * and more than 7 days falls back to the "dd MMM" date of the original time.
     */
    public static String timeAgo(long time_ago) {

        long cur_time = (new Date()).getTime();
        // Timestamps in seconds are converted to milliseconds
        time_ago = time_ago < 1000000000000L ? time_ago * 1000 : time_ago;

        // The test runs after the seconds conversion, so a seconds value such as 1700000000 is
        // compared as 1700000000000 ms.
        if (time_ago > cur_time || time_ago <= 0) {
            return null;
        }
        String timeAgo = null;

        final long diff = cur_time - time_ago;
        if (diff < 1 * 60 * 1000) {
            timeAgo = "just now";
        } else if (diff < 2 * 60 * 1000) {
            timeAgo = "1 min ago";
        } else if (diff < 50 * 60 * 1000) {
            timeAgo = diff / (60 * 1000) + " mins ago";
        } else if (diff < 90 * 60 * 1000) {
            timeAgo = " 1 hr ago";
        } else if (diff < 24 * 60 * 60 * 1000) {
            timeAgo = diff / (60 * 60 * 1000) + " hrs ago";
        } else if (diff < 48 * 60 * 60 * 1000) {
            long days = (diff / (60 * 60 * 1000)) / 24;
            if (days == 0) {
                timeAgo = "yesterday";
            } else if (days <= 7) {
                timeAgo = String.valueOf(days) + " day ago";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time_ago);
                timeAgo = format.format(cal.getTime());
            }
        } else {
            long days = (diff / (60 * 60 * 1000)) / 24;
            if (days <= 7) {
                timeAgo = String.valueOf(days) + " days ago";
            } else {
                SimpleDateFormat format = new SimpleDateFormat("dd MMM");
                Calendar cal = Calendar.getInstance();
                cal.setTimeInMillis(time_ago);
                timeAgo = format.format(cal.getTime());
            }
        }

        return timeAgo;
    }

    /**
     * Compares calendar fields in the default time zone. A matching date, month and year gives
     * "Today", the previous day of the same month gives "Yesterday", and anything else is
     * formatted with datePattern through android.text.format.DateFormat.
     */
    public static String formatRelativeDate(long timeInMillis, String datePattern) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);

        Calendar now = Calendar.getInstance();
        // Day-of-month, month and year are compared. "Yesterday" needs both dates in the same
        // month, so the 1st never reports the previous month's last day.
        boolean sameMonth = now.get(Calendar.MONTH) == cal.get(Calendar.MONTH) && now.get(Calendar.YEAR) == cal.get(Calendar.YEAR);
        if (now.get(Calendar.DATE) == cal.get(Calendar.DATE) && sameMonth) {
            return "Today";
        }

        if (now.get(Calendar.DATE) - cal.get(Calendar.DATE) == 1 && sameMonth) {
            return "Yesterday";
        }

        CharSequence dateText = DateFormat.format(datePattern, cal);
        return dateText.toString();
    }


    /**
     * Returns null for a null, blank or non-positive timestamp, otherwise the millisecond value
     * formatted with the given pattern in the default locale. Text that is not a whole number
     * makes Long.parseLong throw NumberFormatException to the caller.
     */
    public static String formatTimestamp(String timestamp, String dateFormatString) {
        String strTimestamp = null;
        if (timestamp != null && timestamp.trim().length() > 0) {
            if (Long.parseLong(timestamp) > 0) {
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString, Locale.getDefault());
                Date netDate = new Date(Long.parseLong(timestamp));
                strTimestamp = sdf.format(netDate);
            }
        }

        return strTimestamp;
    }

    /**
     * Tries to hang up the current call through hidden telephony classes found by reflection. The
     * "phone" service binder is fetched via ServiceManager.getService, wrapped by the asInterface
     * method of ITelephony's first nested class, and endCall is invoked on the result.
     */
    public static void endCall(Context context) {

        try {
            Class classTelephony = Class.forName("com.android.internal.telephony.ITelephony");
            // First nested class of ITelephony (its stub)
            Class objectTelephony = classTelephony.getClasses()[0];

            Class classServiceManager = Class.forName("android.os.ServiceManager");

            Class classServiceManagerNative = Class.forName("android.os.ServiceManagerNative");

            Method methodGetServiceNative = classServiceManager.getMethod("getService", String.class);
            Method methodAsInterface = classServiceManagerNative.getMethod("asInterface", IBinder.class);

            // Invoke the static method
            IBinder obbRemoteTelephony = null;
            Binder binder = new Binder();
            binder.attachInterface(null, "fake");

            obbRemoteTelephony = (IBinder) methodGetServiceNative.invoke(methodAsInterface.invoke(null, binder), "phone");

            // Retrieved the binder object representing the service.
            Class arg3[] = new Class[1];
            arg3[0] = IBinder.class;
            Method methodasInterface2 = objectTelephony.getMethod("asInterface", arg3);
            Object obbITelephony = null;
            Object obbArgs3[] = new Object[1];
            obbArgs3[0] = obbRemoteTelephony;
            obbITelephony = methodasInterface2.invoke(null, obbArgs3);

            Method methodEndCall = classTelephony.getMethod("endCall");
            methodEndCall.invoke(obbITelephony);

        } catch (Exception e) {
            // Any reflection or invocation failure ends here: it is printed and logged, and the
            // method returns normally.
            e.printStackTrace();
            Log.d("unable", "msg cant dissconect call....");
        }
    }

    /**
     * Starts a direct call to tel:mobileNo only when CALL_PHONE is granted; without it the method
     * returns silently, and nothing is dialed or requested.
     */
    public static void callNumber(Context context, String mobileNo) {
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + mobileNo));
        if (ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        context.startActivity(callIntent);
    }

    /**
     * Checks the number against the JSON block list, where each entry's photoUri field holds the
     * number or pattern. An exact entry match through ContactInfo.equals returns true at once;
     * otherwise '%' signs are stripped, starred entries match anywhere in the number and hidden
     * entries match only as a prefix.
     */
    public static boolean isBlockedNumber(String number) {
        ArrayList<ContactInfo> blockedContacts;
        Type contactListType = new TypeToken<List<ContactInfo>>() {

        }.getType();
        // An empty stored string and JSON that fails to parse both leave an empty list, so nothing
        // is blocked.
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedContacts = new Gson().fromJson(PreferenceManager.getBlockedContacts(), contactListType);
            } else {
                blockedContacts = new ArrayList<>();
            }
        } catch (Exception e) {
            blockedContacts = new ArrayList<>();
        }
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setPhotoUri(number);
        if (blockedContacts.contains(contactInfo)) {
            return true;
        } else {
            boolean isBlocked = false;
            for (int i = 0; i < blockedContacts.size(); i++) {
                String blockedNumber = blockedContacts.get(i).getPhotoUri();
                blockedNumber = blockedNumber.replaceAll("%", "");
                // Example: starred "%555%" becomes "555" and blocks "+15551234"; hidden "91%"
                // becomes "91" and blocks "919876" but not "+919876".
                if (blockedContacts.get(i).isStarred()) {
                    if (number.contains(blockedNumber)) {
                        isBlocked = true;
                        break;
                    }
                } else {
                    if (blockedContacts.get(i).isHidden()) {
                        if (number.startsWith(blockedNumber)) {
                            isBlocked = true;
                            break;
                        }
                    }
                }
            }
            return isBlocked;
        }
    }

    /**
     * Opens a chooser of mailto apps with the address URI-encoded and an empty subject and body;
     * when no app can handle it, a short toast says so.
     */
    public static void sendEmail(Context context, String emailAddress) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + Uri.encode(emailAddress)));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        try {
            context.startActivity(Intent.createChooser(emailIntent, "Send email via..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    public static void sendSms(Context context, String mobile) {
        try {
            // Any failure to open the SMS screen is swallowed, so the caller gets no signal.
            Intent intentSms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", mobile, null));
            context.startActivity(intentSms);
        } catch (Exception ex) {
        }
    }

    public static void openMap(Context context, String address) {
        try {
            // The address is URI-encoded into the q parameter of a maps web URL, and any handler
            // for that link opens it; failures are ignored.
            String url = "http://maps.google.co.in/maps?q=" + Uri.encode(address);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {

        }
    }
}
