/*
 * Drives calls end to end, from phone-state broadcasts to the overlay. Each phoneState call sends
 * a broadcast and drains the main looper. The receiver's lookups go to a local CallerLookupServer,
 * and an overlay counts as shown when a view appears in Robolectric's window manager. The receiver
 * and PreferenceManager keep static state across tests, so setUp resets the block list and sends
 * IDLE before each test. awaitOverlay polls because lookup replies arrive off the main thread, and
 * drag builds touch sequences of a chosen length and speed to check the drag and fling dismissal
 * rules.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;
import java.util.List;

import callerlookup.CallerLookupServer;

/** Calls, from the phone-state broadcasts CallReceiver gets to the caller overlay. */
@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private Application app;
    /**
     * A local server built from CallerLookupServer.DATA_FILE, started fresh in each setUp and
     * stopped in tearDown.
     */
    private CallerLookupServer server;

    @Before
    public void setUp() throws Exception {
        TestDevice.install();
        app = RuntimeEnvironment.getApplication();
        // Overlay permission is granted by default, and the permission test turns it off for
        // itself.
        ShadowSettings.setCanDrawOverlays(true);
        server = new CallerLookupServer(CallerLookupServer.DATA_FILE);
        server.start();
        // Left pointing at loopback afterwards, so no later test can reach the real services.
        CallerApiClient.setBaseUrls(server.getBaseUrl(), server.getBaseUrl());
        // Reset so that a number blocked by one test cannot silence the overlay in another.
        PreferenceManager.setBlockedContacts("");
        // The receiver keeps the last call state in static fields: start every test from IDLE.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "0");
    }

    @After
    public void tearDown() {
        // Each test starts its own server, so each must be stopped here or they pile up across the
        // run.
        server.stop();
    }

    @Test
    public void unknownCallerFoundByFirstServiceShowsOverlayAndIsSaved() throws Exception {
        // The number arrives with country code and spaces, yet the saved entry below is keyed by
        // the ten national digits 9810012345.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+91 98100 12345");
        View overlay = awaitOverlay();

        assertEquals("Asha Verma", text(overlay, R.id.tvName));
        assertEquals("+91 98100 12345", text(overlay, R.id.tvNumber));
        assertEquals("Delhi, New Delhi", text(overlay, R.id.tvLocation));
        assertEquals("Airtel", text(overlay, R.id.tvSimName));
        JSONObject saved = PreferenceManager.getSearchedContacts().getJSONObject("9810012345");
        assertEquals("Asha Verma", saved.getString("name"));

        // The close click removes the overlay at once, with no looper idle in between.
        overlay.findViewById(R.id.ivClose).performClick();
        assertTrue(overlayViews().isEmpty());
    }

    @Test
    public void secondServiceAndNotFoundCallersAndDragOrFlingDismiss() throws Exception {
        // Only the second service knows the number: its name and address.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "9845012345");
        View overlay = awaitOverlay();
        assertEquals("Ravi Kumar", text(overlay, R.id.tvName));
        assertEquals("+91 98450 12345", text(overlay, R.id.tvNumber));
        assertEquals("12 MG Road, Bengaluru", text(overlay, R.id.tvLocation));

        // A slow short drag leaves it; a fast short horizontal swipe (a fling) hides it.
        drag(overlay, 150, 1000);
        assertFalse(overlayViews().isEmpty());
        // The same 150 px in 50 ms is 3 px per ms, fast enough to count as a fling.
        drag(overlay, 150, 50);
        assertTrue(overlayViews().isEmpty());

        // Neither service knows the number: the formatted number stays as the name.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "9845012345");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "9830011111");
        overlay = awaitOverlay();
        // With no name found, the number itself, grouped as in the number field, takes the name's
        // place.
        assertEquals("+91 98300 11111", text(overlay, R.id.tvName));
        assertEquals("West Bengal, Kolkata", text(overlay, R.id.tvLocation));

        // A long slow drag hides it too.
        drag(overlay, 500, 1000);
        assertTrue(overlayViews().isEmpty());
    }

    @Test
    public void blockedAndSavedCallersGetNoOverlayAndCallEndIsBroadcast() throws Exception {
        // The block list is JSON of ContactInfo, with the blocked number held in the photoUri
        // field, which is the field this check relies on.
        ContactInfo blocked = new ContactInfo();
        blocked.setPhotoUri("9811100000");
        PreferenceManager.setBlockedContacts(new Gson().toJson(Collections.singletonList(blocked)));
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "9811100000");
        // A blocked caller gets a toast instead of an overlay.
        assertEquals("Blocked", ShadowToast.getTextOfLatestToast());
        assertTrue(overlayViews().isEmpty());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "9811100000");

        // A number saved in the contacts gets no overlay while it rings or after it is answered.
        TestDevice.addContact("Neha Saved", "9876500000");
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "9876500000");
        // Answering with OFFHOOK sends no end broadcast, and only the IDLE that follows does.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "9876500000");
        assertTrue(overlayViews().isEmpty());
        assertEquals(0, countEnds());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, "9876500000");
        // Exactly one end broadcast for one finished call.
        assertEquals(1, countEnds());
        assertTrue(overlayViews().isEmpty());
    }

    @Test
    public void noOverlayPermissionShowsNothingAndEndsTheLookup() throws Exception {
        // With the permission refused, no overlay is added and the overlay settings screen is
        // opened instead.
        ShadowSettings.setCanDrawOverlays(false);
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+91 98100 12345");
        // The first service's answer asks for the permission once; no second lookup asks again.
        int asked = 0;
        // 40 rounds of 25 ms give about a second for both services to answer; any second settings
        // request in that time would raise the count past 1.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedActivity()) != null) {
                if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(started.getAction())) asked++;
            }
        }
        assertEquals(1, asked);
        assertTrue(overlayViews().isEmpty());
    }

    @Test
    public void outgoingCallWithoutCallerDialogOrStateNumberStillSendsItsEnd() {
        // callerDialog is a shared static, so it is cleared to show the end broadcast does not
        // depend on it, then restored in finally for later tests.
        CallerInfoDialog dialog = PreferenceManager.callerDialog;
        PreferenceManager.callerDialog = null;
        try {
            // Only this broadcast carries the dialled number, since the state broadcasts that
            // follow carry none.
            app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "9845012345"));
            shadowOf(Looper.getMainLooper()).idle();
            // The state broadcasts of an outgoing call carry no number.
            phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, null);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
            assertEquals(1, countEnds());
        } finally {
            PreferenceManager.callerDialog = dialog;
        }
    }

    /**
     * Idling after the send means the receiver has run before this returns, and a null number is
     * put as a null extra.
     */
    private void phoneState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts every emojiCallBroadcast the application sent during this test, because Robolectric
     * records all of its broadcast intents.
     */
    private int countEnds() {
        int count = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("emojiCallBroadcast".equals(sent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /**
     * The overlay is attached through the window manager, so its view list is where the overlay is
     * seen, and an empty list means no overlay.
     */
    private List<View> overlayViews() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /** The lookup answers on loopj's threads and posts to the main looper: wait and idle. */
    private View awaitOverlay() throws InterruptedException {
        // Up to 400 rounds of 25 ms, about ten seconds, before the assertion fails.
        for (int i = 0; i < 400 && overlayViews().isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse("overlay shown", overlayViews().isEmpty());
        return overlayViews().get(0);
    }

    private static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A missing id fails as an assertion naming nothing in particular rather than as a
        // NullPointerException in the caller.
        assertNotNull(view);
        return view.getText().toString();
    }

    /** A horizontal drag of dx pixels at an even pace over the given time. */
    private static void drag(View view, int dx, int millis) {
        // All event times derive from one base, so speed depends only on millis and not on
        // dispatch time; for example dx 150 and millis 1000 move 15 px every 100 ms from x 100 to
        // x 250.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis * step / 10, MotionEvent.ACTION_MOVE,
                    100 + dx * step / 10, 300, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, 100 + dx, 300, 0));
    }
}
