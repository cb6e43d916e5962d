/*
 * Tests the dialler tab of MainActivity. setUp seeds two contacts, syncs them into the saved list
 * and finds the DiallerFragment's view; press clicks keypad buttons by id and field reads the
 * GoEditText number. Typed digits are matched against the saved contacts to show one match, with
 * the typed part in bold. The tests cover delete, long press, paste, recreation, malformed saved
 * lists, selection edits and a denied call permission.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.dialler;

import android.Manifest;
import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.GoEditText;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiallerTest {
    /**
     * Replaced whenever a test rebuilds or recreates the activity, so the helpers read the current
     * fragment's view.
     */
    private MainActivity activity;
    private View dialler;

    @Before
    public void setUp() {
        TestDevice.install();
        TestDevice.addContact("Alice Smith", "9876543210");
        TestDevice.addContact("Bob", "5550001111");
        TestDevice.sync();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling finishes main-looper work such as pending fragment transactions, so the dialler
        // tab has a view.
        shadowOf(Looper.getMainLooper()).idle();
        dialler = fragmentView(activity);
    }

    /**
     * Returns the view of the first attached DiallerFragment, and fails the test if the tab was
     * never added.
     */
    private static View fragmentView(MainActivity activity) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DiallerFragment) return f.getView();
        }
        throw new AssertionError("no Dialler tab");
    }

    private void press(String keys) {
        for (char c : keys.toCharArray()) {
            // Maps a key to its button id suffix: digits to 0-9, * to 10 and # to 11, so '#' looks
            // up num_11.
            int slot = c == '*' ? 10 : c == '#' ? 11 : c - '0';
            dialler.findViewById(activity.getResources().getIdentifier("num_" + slot, "id", activity.getPackageName())).performClick();
        }
    }

    private GoEditText field() {
        return (GoEditText) dialler.findViewById(R.id.edtNumber);
    }

    @Test
    public void keypadMatchesContactAndCalls() {
        // 98 is a prefix of Alice's 9876543210 only.
        press("98");
        assertEquals("98", field().getText().toString());
        assertEquals(View.VISIBLE, dialler.findViewById(R.id.searchDataLayout).getVisibility());
        assertEquals("Alice Smith", ((TextView) dialler.findViewById(R.id.txtSearchedName)).getText().toString());
        CharSequence number = ((TextView) dialler.findViewById(R.id.txtSearchedNumber)).getText();
        assertEquals("9876543210", number.toString());
        // The typed digits are highlighted in bold.
        Spanned spanned = (Spanned) number;
        // One StyleSpan from char 0 to 2 covers the two typed digits.
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(0, spanned.getSpanStart(bold[0]));
        assertEquals(2, spanned.getSpanEnd(bold[0]));

        // Delete removes the digit before the cursor; the call button calls the number.
        dialler.findViewById(R.id.icnBack).performClick();
        assertEquals("9", field().getText().toString());
        dialler.findViewById(R.id.icnCall).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The call uses the field text, not the matched contact's number, so the URI is tel:9.
        assertEquals("tel:9", call.getDataString());

        // Long press clears the field and hides the match.
        dialler.findViewById(R.id.icnBack).performLongClick();
        assertEquals("", field().getText().toString());
        assertEquals(View.GONE, dialler.findViewById(R.id.searchDataLayout).getVisibility());

        // A paste is re-read, so the next key goes after the pasted text.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("n", "555"));
        field().onTextContextMenuItem(android.R.id.paste);
        press("0");
        // The pasted 555 followed by 0 gives 5550, a prefix of Bob's 5550001111.
        assertEquals("5550", field().getText().toString());
        assertEquals("Bob", ((TextView) dialler.findViewById(R.id.txtSearchedName)).getText().toString());
        dialler.findViewById(R.id.icnCall).performClick();
        assertEquals("tel:5550", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void keyAfterRotationGoesAfterTheRestoredDigits() {
        // The test keeps its own controller so recreate() can rebuild the activity as on a
        // configuration change.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        dialler = fragmentView(activity);
        press("98");
        // The recreated activity restores 98 in the field, and the next key must land after it.
        activity = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialler = fragmentView(activity);
        assertEquals("98", field().getText().toString());
        press("7");
        assertEquals("987", field().getText().toString());
    }

    @Test
    public void numberlessOrUnreadableSavedContactsKeepTheKeypadWorking() {
        // The entry has only a display name and no number, yet pressing 007 shows it.
        PreferenceManager.setContactList("[{\"displayName\":\"Agent 007\"}]");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialler = fragmentView(activity);
        press("007");
        assertEquals("Agent 007", ((TextView) dialler.findViewById(R.id.txtSearchedName)).getText().toString());

        // Text that Gson cannot read as a list; the keypad still fills the field.
        PreferenceManager.setContactList("not a list");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialler = fragmentView(activity);
        press("1");
        assertEquals("1", field().getText().toString());
    }

    @Test
    public void editingRulesAndRefusedCall() {
        // A key replaces the selection; delete removes a selected range.
        press("1234");
        // Selecting 1 to 3 in 1234 covers "23", and # replaces it, giving 1#4; then selecting 0 to
        // 2 covers "1#", and delete leaves 4.
        field().setSelection(1, 3);
        press("#");
        assertEquals("1#4", field().getText().toString());
        field().setSelection(0, 2);
        dialler.findViewById(R.id.icnBack).performClick();
        assertEquals("4", field().getText().toString());
        // No saved contact holds "4" followed by "*": the match is hidden.
        press("*");
        assertEquals(View.GONE, dialler.findViewById(R.id.searchDataLayout).getVisibility());

        // Without the call permission no call is started.
        Application app = RuntimeEnvironment.getApplication();
        // With CALL_PHONE denied, pressing call starts no activity.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        dialler.findViewById(R.id.icnCall).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
