/*
 * IntentService that hands device contacts loaded by ContactInfo2 to a static UploadListener, or
 * queues them in ContactsFragment.pendingContacts when no listener is set. Work starts only for an
 * intent whose "contactId" extra is "100" while the static isUploading flag is already true, and
 * completion clears that flag.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.ContactsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactUploadService extends IntentService {
    /**
     * Static, so one listener is shared by every instance and stays in place between intents until
     * it is replaced or set to null.
     */
    private static UploadListener listener;
    Type contactListType = new TypeToken<List<Contact>>() {

    }.getType();
    public static boolean isUploading = false;

    public ContactUploadService() {
        super(ContactUploadService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // onHandleIntent runs on the IntentService worker thread, one intent at a time; while the
        // flag is false the intent is dropped.
        if (intent!=null && intent.getExtras()!=null){
            String extra = intent.getStringExtra("contactId");
            if (extra.equals("100")){

                if (isUploading){
                    Log.e("service called 2 times", "contacts uploading true");
                    startUpload();
                }
            }
        }
    }

    public static void setListener(UploadListener uploadListener){
        listener = uploadListener;
    }

    public void startUpload(){

        // The listener is read at each callback, so a listener set partway through receives the
        // later contacts while the earlier ones stay queued.
        new ContactInfo2(getApplicationContext()).loadContacts(new ContactInfo2.ContactListener() {
            @Override
            public void onComplete() {
                // The listener is told before isUploading is cleared, so during onUploadComplete
                // the flag still reads true.
                if (listener!=null){
                    listener.onUploadComplete();
                }

                isUploading = false;
            }

            @Override
            public void onContactFound(final Contact contact, int currentCount, int totalCount) {
                if (ContactsFragment.pendingContacts==null){
                    ContactsFragment.pendingContacts = new ArrayList<>();
                }

                // Without a listener the contact is queued for later
                if (listener==null){
                    ContactsFragment.pendingContacts.add(contact);
                } else {
                    listener.onContactFound(contact, currentCount, totalCount);
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public interface UploadListener {
        void onUploadComplete();
        void onContactFound(Contact contact, int currentCount, int totalCount);
    }
}
