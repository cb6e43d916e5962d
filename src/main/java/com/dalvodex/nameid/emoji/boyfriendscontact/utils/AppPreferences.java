/*
 * Opens the app's private SharedPreferences file, named by the app_name string, once per instance
 * and keeps it in a final field.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;

/**
 * The app's preference file, opened for the given context.
 */
public class AppPreferences {

    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // MODE_PRIVATE limits the file to this app, and a different app_name string would open a
        // different, empty file.
        preferences = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
