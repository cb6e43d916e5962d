/*
 * Application subclass that also serves as a static store over one private SharedPreferences file
 * named after the app. onCreate starts Crashlytics, opens the file, keeps one shared Editor and
 * creates the caller dialog, so the static accessors work only after the application has been
 * created. Setters commit synchronously, and searched contacts are kept as one JSON object keyed
 * by number.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog.CallerInfoDialog;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceManager extends Application {
    public static Context context;
    private static SharedPreferences preferences;
    private static SharedPreferences.Editor editor;
    public static CallerInfoDialog callerDialog;
    /**
     * screenWidth and screenHeight start at 0 and are not set in this class; the scale helpers
     * read screenWidth.
     */
    public static int screenWidth;
    public static int screenHeight;

    public PreferenceManager() {
    }

    public static String getContactList() {
        return preferences.getString("contactList", "");
    }

    /**
     * commit writes on the calling thread and blocks until the write finishes.
     */
    public static void setContactList(String data) {
        editor.putString("contactList", data).commit();
    }

    public static String getBlockedContacts() {
        return preferences.getString("blockedContacts", "");
    }

    public static void setBlockedContacts(String data) {
        editor.putString("blockedContacts", data).commit();
    }

    public static void setUserNumber(String userNumber) {
        editor.putString("userNumber", userNumber).commit();
    }

    public static void setLoggedIn(boolean isLoggedIn) {

        editor.putBoolean("isLoggedIn", isLoggedIn).commit();
    }

    public static boolean isLoggedIn() {

        return preferences.getBoolean("isLoggedIn", false);
    }

    public static void setCountryCode(String countryCode) {

        editor.putString("countryCode", countryCode).commit();
    }

    public static String getCountryCode() {
        // Returns "91" when no country code has been stored.
        return preferences.getString("countryCode", "91");
    }

    public static void setContactSynced(Boolean isContactSynced) {

        editor.putBoolean("isContactSynced", isContactSynced).commit();
    }

    public static boolean isSendBlockedNotifications() {

        return preferences.getBoolean("isSendNotificationsOfBlocked", true);

    }

    public static boolean isShowUnknownCallers() {

        return preferences.getBoolean("isShowUnknownCallers", true);

    }

    /**
     * Reads the whole stored object, sets or replaces the entry for number and writes it back, so
     * a later save for the same number overwrites the earlier one.
     */
    public static void saveSearchedContact(JSONObject contact, String number) {

        JSONObject searchContacts = getSearchedContacts();
        try {
            searchContacts.put(number, contact);
            editor.putString("searchedContacts", searchContacts.toString());
            editor.commit();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static JSONObject getSearchedContacts() {
        String searchedContacts = preferences.getString("searchedContacts", "");

        // An empty or malformed stored string makes the JSONObject constructor throw, so callers
        // get an empty object instead.
        try {
            return new JSONObject(searchedContacts);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public static void setNotFoundContacts(String notFoundContacts) {

        editor.putString("notFoundContacts", notFoundContacts).commit();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        preferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        editor = preferences.edit();
        context = PreferenceManager.this;
        // The dialog is built with the application context assigned just above, so it must come
        // after that assignment.
        callerDialog = new CallerInfoDialog(context);
    }


    public static void setOtherContacts(String contacts) {

        editor.putString("otherContacts", contacts).commit();
    }


    /**
     * The math is done on integers before widening to float: with screenWidth 720, 100 * 720 /
     * 1280 gives 56, not 56.25, and while screenWidth is still 0 the result is 0.
     */
    public static float scaleToWidth(int originalWidth) {
        return originalWidth * screenWidth / 1280;
    }

    public static int scaleToHeight(int originalHeight) {
        // Also scales by screenWidth / 1280, as scaleToWidth does.
        return originalHeight * screenWidth / 1280;
    }

}
