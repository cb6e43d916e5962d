/*
 * Reads the dialled number from outgoing-call broadcasts, and the state and number from
 * phone-state broadcasts. It normalises the number into digits plus a country code, then maps the
 * state string to a TelephonyManager code. onStateChanged compares that code with the last state
 * seen and picks one of five protected callbacks for subclasses. The static fields carry the
 * number, start time and direction from one broadcast to the next, so a ring, a pickup and a
 * hang-up can be linked into one call.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog.Broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Date;

/**
 * Turns outgoing-call and phone-state broadcasts into start, end and missed-call callbacks. Call
 * state lives in static fields so it survives across receiver instances; countryCode is per
 * instance and only carries within one onReceive.
 */
public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Starting at IDLE means the first IDLE broadcast counts as no change and fires nothing.
     */
    private static int lastState = TelephonyManager.CALL_STATE_IDLE;
    private static Date callTime;
    private static String phoneNumber;
    /**
     * Stays empty unless resolveNumber ran during this onReceive, so callbacks may receive "" as
     * the country code.
     */
    private String countryCode = "";
    /**
     * Set at RINGING and cleared only by an OFFHOOK that did not follow a ring, so it tells the
     * later IDLE which end callback to fire.
     */
    private static boolean incoming;

    /**
     * For numbers starting with "+", countryCode becomes the country code and phoneNumber the
     * national number as digits; if that step throws, phoneNumber keeps the raw number. Otherwise
     * countryCode takes the country code stored in PreferenceManager.
     */
    private void resolveNumber(String number) {

        // Example: "+1 (212) 555-0100" parses to countryCode "1" and number "2125550100". "(012)
        // 34-5" has no plus, so it becomes "012345" and takes the stored country code.
        if (number.startsWith("+")) {
            try {
                PhoneNumberUtil numParser = PhoneNumberUtil.getInstance();
                Phonenumber.PhoneNumber numberProto = numParser.parse(number.trim(), "");

                countryCode = numberProto.getCountryCode() + "";
                number = numberProto.getNationalNumber() + "";
            } catch (Exception e) {
                phoneNumber = number;
                return;
            }

            try {
                number = number.replaceAll("[^0-9]", "");
            } catch (Exception e) {

            }
        } else {
            number = number.replaceAll("[^0-9]", "");
            countryCode = PreferenceManager.getCountryCode();
        }

        phoneNumber = number;
    }

    public void onStateChanged(Context context, int state, String number) {
        // Phone-state broadcasts can repeat one state, for example one copy with the number extra
        // and one without; only a real transition goes past here.
        if (lastState == state) {
            //No change, debounce extras
            return;
        }
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                incoming = true;
                callTime = new Date();
                phoneNumber = number;
                onIncomingStarted(context, number, countryCode, callTime);
                Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming Call Started " + phoneNumber + " Call time " + callTime + " Date " + new Date());
                break;

            case TelephonyManager.CALL_STATE_OFFHOOK:

                // An OFFHOOK right after RINGING is the user answering an incoming call, so no
                // start is reported. Any other OFFHOOK is treated as the start of an outgoing
                // call.
                if (lastState != TelephonyManager.CALL_STATE_RINGING) {
                    incoming = false;
                    callTime = new Date();
                    onOutgoingStarted(context, phoneNumber, countryCode, callTime);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callTime + " Date " + new Date());
                }
                break;

            case TelephonyManager.CALL_STATE_IDLE:
                // Trace: RINGING, OFFHOOK, IDLE leaves lastState at OFFHOOK and incoming true, so
                // onIncomingEnded fires. RINGING, IDLE goes to onMissedCall. IDLE, OFFHOOK, IDLE
                // goes to onOutgoingEnded.
                if (lastState == TelephonyManager.CALL_STATE_RINGING) {
                    //Ring but no pickup-  a miss
                    onMissedCall(context, phoneNumber, countryCode, callTime);
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Miss call" + phoneNumber + " Call time " + callTime + " Date " + new Date());
                } else if (incoming) {
                    onIncomingEnded(context, phoneNumber, countryCode, callTime, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: Incoming " + phoneNumber + " Call time " + callTime);
                } else {
                    onOutgoingEnded(context, phoneNumber, countryCode, callTime, new Date());
                    Log.d("PhoneCallReceiver", "onCallStateChanged: outgoing " + phoneNumber + " Call time " + callTime + " Date " + new Date());
                }
                break;
        }
        // Updated after the callbacks, so the comparisons above still see the previous state.
        lastState = state;
    }

    protected void onIncomingStarted(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onIncomingEnded(Context ctx, String number, String countryCode, Date start, Date end) {
    }

    protected void onOutgoingStarted(Context ctx, String number, String countryCode, Date start) {
    }

    protected void onOutgoingEnded(Context ctx, String number, String countryCode, Date start, Date end) {
    }

    protected void onMissedCall(Context ctx, String number, String countryCode, Date start) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The outgoing-call broadcast gives the dialled number before the phone state changes, so
        // the number is resolved and the outgoing start is reported from here.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            phoneNumber = intent.getExtras().getString("android.intent.extra.PHONE_NUMBER");
            Log.d("PhoneCallReceiver", "onReceive: NEW_OUTGOING_CALL :- " + phoneNumber);
            System.out.println(">>> number is::::" + phoneNumber);

            // Numbers containing * or # are dropped before any state is stored, so such codes fire
            // no callbacks.
            if (phoneNumber != null && (phoneNumber.contains("*") || phoneNumber.contains("#")))
                return;

            resolveNumber(phoneNumber);
            callTime = new Date();
            onOutgoingStarted(context, phoneNumber, countryCode, callTime);
            Log.d("PhoneCallReceiver", "onCallStateChanged: Outgoing Call Started " + phoneNumber + " Call time " + callTime + " Date " + new Date());

            } else {
            try {
                // A missing state extra makes state null, and the equals call below then throws
                // into the outer catch, so that broadcast is dropped.
                String state = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);

                String number = "";
                try {
                    number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
                } catch (Exception e) {
                }
                Log.d("PhoneCallReceiver", "onReceive: EXTRA_INCOMING_NUMBER :- " + number);

                System.out.println(">>> number is::::" + number);

                if (number != null && (number.contains("*") || number.contains("#")))
                    return;

                // Without the number extra (an outgoing call, or the copy sent without it) the
                // number resolved earlier is kept.
                if (number != null)
                    resolveNumber(number);

                // Any state string other than the three known ones falls back to IDLE.
                int stateCode = TelephonyManager.CALL_STATE_IDLE;
                if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    stateCode = TelephonyManager.CALL_STATE_IDLE;
                } else if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
                    stateCode = TelephonyManager.CALL_STATE_OFFHOOK;
                } else if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    stateCode = TelephonyManager.CALL_STATE_RINGING;
                }

                // phoneNumber is passed rather than the local number, so the value resolved now or
                // on an earlier broadcast is what reaches the callbacks.
                onStateChanged(context, stateCode, phoneNumber);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
