/*
 * Checks the contacts read permission at run time and asks for it when it is missing.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;


public class PermissionHelper {
    public final Context context;


    public PermissionHelper(Context context) {
        this.context = context;
    }

    /**
     * Returns true when READ_CONTACTS is granted or the platform predates run-time permissions.
     * Otherwise it starts the system request with code 103 and returns false at once, so the
     * caller must wait for the activity's permission result and then try again.
     */
    public boolean checkContactsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Cantact Read","Permission is granted");
                return true;
            } else {

                Log.v("Contact Read","Permission is revoked");
                // The context must be an AppCompatActivity here, or the cast throws
                // ClassCastException.
                ActivityCompat.requestPermissions((AppCompatActivity) context, new String[]{Manifest.permission.READ_CONTACTS}, 103);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

}
