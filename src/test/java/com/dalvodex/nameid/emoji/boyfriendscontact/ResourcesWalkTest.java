/*
 * Opens MainActivity, its pager pages and several other activities with sample data, checking that
 * their layouts, drawables, fonts, menus and strings load. AsyncTask work is captured in a list
 * instead of running on executor threads. idle() alternates between running those tasks and
 * draining the main looper, so each screen has finished its background loading before its views
 * are checked. open builds an activity through setup, drains the work and requires a toolbar on
 * every screen it opens.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.activity.AboutUsActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.AddCustomNumberToBlockList;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.CallLogsForBlockActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.ImagePreviewActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.SearchActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.UserProfileActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.RateDialog;

import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every screen of the manifest and every page of the main pager opens from its resources. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesWalkTest {
    /**
     * Runnables handed to AsyncTask's executor, kept in submission order until idle() runs them on
     * the test thread.
     */
    private final List<Runnable> background = new ArrayList<>();

    @Before
    public void setUp() {
        TestDevice.install();
        // Overriding the executor keeps AsyncTask work off other threads, where the test could not
        // tell when it had finished.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        // One contact and one call from the same number, synced, so the Recent and Contact lists
        // each have a row and the profile screen finds one call.
        TestDevice.addContact("Ann Lee", "5550100");
        TestDevice.addCall("5550100", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 42);
        TestDevice.sync();
    }

    /** Runs the queued background tasks and the main looper until both are empty. */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        // A task may post to the main looper and the looper may queue further tasks, so the loop
        // repeats until no task is left.
        while (!background.isEmpty()) {
            background.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        // The simple class name is the failure message, naming the screen that has no toolbar.
        assertNotNull(type.getSimpleName(), activity.findViewById(R.id.toolbar));
        return activity;
    }

    private static Intent intent(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    @Test
    public void everyScreenAndPageOpens_diallerFindsTwelveKeys() {
        MainActivity main = open(MainActivity.class, intent(MainActivity.class));
        ViewPager pager = main.findViewById(R.id.viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        assertEquals(4, adapter.getCount());
        // Index 2 is the Contact page, the page the app opens on.
        assertEquals(2, pager.getCurrentItem());
        for (int i = 0; i < 4; i++) {
            Fragment page = adapter.getItem(i);
            // A page whose view is null fails with its title as the message.
            assertNotNull(adapter.getPageTitle(i).toString(), page.getView());
        }
        // Recent and Contact pages bind their rows from the row layouts.
        RecyclerView logs = adapter.getItem(0).getView().findViewById(R.id.logsRecyclerView);
        RecyclerView contacts = adapter.getItem(2).getView().findViewById(R.id.contactsRecyclerView);
        for (RecyclerView list : new RecyclerView[]{logs, contacts}) {
            // Rows bind only during layout, so each list is measured and laid out at 480 by 800
            // before its children are counted.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            assertTrue(list.getChildCount() > 0);
        }
        View contactRow = contacts.getChildAt(0);
        assertEquals("Ann Lee", ((TextView) contactRow.findViewById(R.id.txtName)).getText().toString());
        // The section header shows the first letter of the name, "A" here.
        assertEquals("A", ((TextView) contactRow.findViewById(R.id.section_title)).getText().toString());

        // Contact page: the emoji keyboard's tabs are icon views holding their drawables.
        View contactPage = adapter.getItem(2).getView();
        assertNotNull(contactPage.findViewById(R.id.fastscroll));
        SmartTabLayout emojiTabs = contactPage.findViewById(R.id.emoji_tabs);
        assertNotNull(((ImageView) emojiTabs.getTabAt(0)).getDrawable());

        // Dialler: the twelve keys found by name type 1..9, *, 0, # into the number field.
        View dialler = adapter.getItem(1).getView();
        TextView number = dialler.findViewById(R.id.edtNumber);
        // Key ids run num_0 to num_11, and the expected text shows 10 is * and 11 is #, so this
        // order types 1 to 9, then *, 0, #.
        int[] order = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 0, 11};
        for (int key : order) {
            // Ids are resolved by name at run time, so a renamed or missing key id fails here with
            // its name.
            int id = main.getResources().getIdentifier("num_" + key, "id", main.getPackageName());
            assertTrue("num_" + key, dialler.findViewById(id) instanceof RelativeLayout);
            dialler.findViewById(id).performClick();
        }
        assertEquals("123456789*0#", number.getText().toString());

        // Rate dialog from its own layout.
        new RateDialog(main).showRateDialog();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals("Love Emoji Contacts?", ((TextView) rate.findViewById(R.id.title1)).getText().toString());
        rate.dismiss();

        // About: version from the manifest, in the font its layout names from assets/fonts.
        AboutUsActivity about = open(AboutUsActivity.class, intent(AboutUsActivity.class));
        TextView version = about.findViewById(R.id.txt_app_version);
        assertEquals("Version : 1.0", version.getText().toString());
        // A typeface other than the default shows the font file named by the layout was loaded
        // from assets.
        assertNotSame(Typeface.DEFAULT, version.getTypeface());

        // Profile: header tile, number rows, call list and menu from their layouts.
        UserProfileActivity profile = open(UserProfileActivity.class, intent(UserProfileActivity.class)
                .putExtra("From", "CallHistory").putExtra("contactNumber", "5550100").putExtra("position", 1));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.imgProfileTile).getVisibility());
        assertNotNull(((ImageView) profile.findViewById(R.id.imgProfileTile)).getDrawable());
        assertEquals(1, ((RecyclerView) profile.findViewById(R.id.userDetailCallLogRecycler)).getAdapter().getItemCount());
        // The menu is read from the toolbar, so it must already be inflated when setup returns.
        assertEquals("Block", ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_block).getTitle().toString());

        // These screens only have to open and show a toolbar with the minimal extras given.
        open(ImagePreviewActivity.class, intent(ImagePreviewActivity.class).putExtra("image", ""));
        open(SearchActivity.class, intent(SearchActivity.class).putExtra("searchedText", "Ann"));
        open(CallLogsForBlockActivity.class, intent(CallLogsForBlockActivity.class).putExtra("isFromCallLogs", false));
        AddCustomNumberToBlockList add = open(AddCustomNumberToBlockList.class,
                intent(AddCustomNumberToBlockList.class).putExtra("type", "contains"));
        // With type "contains" the contains option starts checked and the done button starts
        // hidden.
        assertEquals(View.GONE, add.findViewById(R.id.fabDone).getVisibility());
        assertTrue(((android.widget.RadioButton) add.findViewById(R.id.chkContains)).isChecked());
    }
}
