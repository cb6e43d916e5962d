/*
 * Exercises search and three main-menu entries. setUp seeds three contacts, syncs them into the
 * saved list and builds MainActivity, whose toolbar menu every test fires items on. A voice result
 * is delivered back to MainActivity, which opens SearchActivity. The search list is read as names
 * after a manual layout, while the field text is changed. Other tests blank a saved name, make the
 * recognizer lookup fail, and follow the invite chooser and the About screen.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.TestDevice;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Search from the voice result, and the main menu's voice search, invite and About entries. */
@RunWith(RobolectricTestRunner.class)
public class SearchAndMenuTest {
    /**
     * Built in setUp after the sync, so the activity and its menu start from the seeded contact
     * list.
     */
    private MainActivity main;
    private Menu menu;

    @Before
    public void setUp() {
        TestDevice.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestDevice.addContact("Ann Lee", "5550100");
        TestDevice.addContact("Bob Stone", "5550222");
        TestDevice.addContact("Joanna Hall", "5550333");
        TestDevice.sync();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Lays the list out at 480 by 2000 px so all rows exist, then returns each row's txtName in
     * display order.
     */
    private static List<String> names(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString());
        }
        return names;
    }

    @Test
    public void voiceResultOpensSearch_typingNarrowsAndClearingRestores() {
        menu.performIdentifierAction(R.id.menu_voice_search, 0);
        // The started request is kept so that receiveResult can deliver the reply to the matching
        // call.
        ShadowActivity.IntentForResult speech = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.getAction());
        // Two recognizer candidates; only the first, ann, ends up in the search field.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("ann", "an")));
        // receiveResult replays onActivityResult with RESULT_OK, and MainActivity answers by
        // starting SearchActivity.
        shadowOf(main).receiveResult(speech.intent, Activity.RESULT_OK, result);
        Intent searchIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, searchIntent).setup().get();
        EditText field = search.findViewById(R.id.edtSearch);
        RecyclerView list = search.findViewById(R.id.searchRecycler);
        assertEquals("ann", field.getText().toString());
        // Name matches ignore case: "Joanna" holds "ann".
        assertEquals(Arrays.asList("Ann Lee", "Joanna Hall"), names(list));
        // LEE matches only Ann Lee, 0222 matches Bob Stone's 5550222, and empty text brings back
        // all three in saved order.
        field.setText("LEE");
        assertEquals(Arrays.asList("Ann Lee"), names(list));
        field.setText("0222");
        assertEquals(Arrays.asList("Bob Stone"), names(list));
        field.setText("");
        assertEquals(Arrays.asList("Ann Lee", "Bob Stone", "Joanna Hall"), names(list));
    }

    @Test
    public void savedContactWithoutNameIsFoundByNumber() {
        Type type = new TypeToken<List<Contact>>() {}.getType();
        List<Contact> saved = new Gson().fromJson(PreferenceManager.getContactList(), type);
        // Blanks the first saved entry's name and writes the list back, so that entry can only be
        // found by its number.
        saved.get(0).setDisplayName("");
        PreferenceManager.setContactList(new Gson().toJson(saved, type));
        // Built without an intent, so the search starts with an empty field.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edtSearch)).setText("5550100");
        // One row with an empty name: the blanked entry, found by the number 5550100.
        assertEquals(Arrays.asList(""), names((RecyclerView) search.findViewById(R.id.searchRecycler)));
    }

    @Test
    public void noRecognizerToast_inviteShareAndAboutVersion() throws Exception {
        // With checkActivities on, an intent no installed activity handles cannot be started, so
        // voice search falls back to the toast; it is turned off again so the chooser below can
        // start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        menu.performIdentifierAction(R.id.menu_voice_search, 0);
        assertEquals(main.getString(R.string.speech_not_supported), ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        menu.performIdentifierAction(R.id.menu_invite, 0);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalvodex.nameid.emoji.boyfriendscontact",
                share.getStringExtra(Intent.EXTRA_TEXT));

        menu.performIdentifierAction(R.id.menu_about, 0);
        Intent aboutIntent = shadowOf(main).getNextStartedActivity();
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, aboutIntent).setup().get();
        // The expected text uses the package's own versionName, which is checked non-null so the
        // comparison cannot pass on a null.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertNotNull(version);
        assertEquals("Version : " + version, ((TextView) about.findViewById(R.id.txt_app_version)).getText().toString());
    }
}
