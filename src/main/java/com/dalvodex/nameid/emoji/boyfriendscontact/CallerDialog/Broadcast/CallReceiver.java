/*
 * Shows the caller dialog held in PreferenceManager when an incoming or outgoing call starts, and
 * sends an "emojiCallBroadcast" intent when either kind of call ends. The call detection and
 * debouncing are inherited from PhoneStateReceiver, which calls these overrides. Both start
 * callbacks share recordCall, so incoming and outgoing calls reach the dialog the same way.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog.Broadcast;

import android.content.Context;
import android.content.Intent;

import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;

import java.util.Date;

public class CallReceiver extends PhoneStateReceiver {
    /**
     * Any caller dialog already on screen is dismissed first, so only one caller dialog is shown
     * at a time for each call. Without a caller dialog object nothing is shown.
     */
    private void recordCall(String number, String countryCode, Date time) {
        if (PreferenceManager.callerDialog != null) {
            PreferenceManager.callerDialog.dismiss();
            PreferenceManager.callerDialog.onIncomingCall(number, countryCode, time);
        }
    }

    @Override
    protected void onIncomingStarted(Context ctx, String number, String countryCode, Date start) {
        System.out.println(">>>> incoming call started......");
        recordCall(number, countryCode, start);
    }

    /**
     * The intent carries no extras, so listeners learn only that a call ended, not its number,
     * direction or duration.
     */
    @Override
    protected void onIncomingEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    @Override
    protected void onOutgoingStarted(Context ctx, String number, String countryCode, Date start) {
        System.out.println(">>>> outgoing call started......");
        recordCall(number, countryCode, start);
    }

    @Override
    protected void onOutgoingEnded(Context ctx, String number, String countryCode, Date start, Date end) {
        ctx.sendBroadcast(new Intent("emojiCallBroadcast"));
    }

    /**
     * Missed calls are left without any action, so a ring with no pickup neither updates the
     * dialog nor sends the end broadcast.
     */
    @Override
    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }


}
