/*
 * Main screen: a toolbar whose navigation icon opens search, four tabbed pages in a ViewPager, and
 * an options menu for voice search, sharing, the about screen and the block-list screens. onCreate
 * sets up the toolbar and tabs, then checkPermissions either starts the contact upload service at
 * once or waits for the permission result. Voice search goes out with request code 100, and
 * onActivityResult turns the first match into a SearchActivity launch. Back either shows a rate
 * dialog or ends the process.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.ads.AdManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.ContactsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.DiallerFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.EmojiEditFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.dialler.RecentCallsFragment;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactUploadService;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.RateDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    private TextView searchText;
    /**
     * Used for the permission request. startVoiceSearch and onActivityResult use the literal 100
     * for speech, whose answer comes back through a different callback.
     */
    private final int requestCode = 100;
    private final String[] permissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE, Manifest.permission.PROCESS_OUTGOING_CALLS};
    private Toolbar toolbar;
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        this.setContentView(R.layout.activity_main);
        this.adManager = AdManager.getInstance(this, true);
        this.setupToolbar();
        this.setupTabs();
        this.checkPermissions();
    }

    /**
     * Asks for every permission above when one is missing; the contact sync then starts from
     * onRequestPermissionsResult once contacts may be read.
     */
    private void checkPermissions() {
        for (String permission : this.permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, this.permissions, this.requestCode);
                return;
            }
        }
        this.startContactSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only READ_CONTACTS is checked here, so the sync starts even when the user denies the
        // call or phone permissions.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            this.startContactSync();
        }
    }

    // The service only loads when isUploading is already set and contactId is "100".
    private void startContactSync() {
        ContactUploadService.isUploading = true;
        Intent intent = new Intent(this, ContactUploadService.class);
        intent.putExtra("contactId", "100");
        this.startService(intent);
    }

    /**
     * Pages are added in the order Recent, Dialler, Contact, Emoji, so they sit at positions 0 to
     * 3, and setupTabs opens position 2, the Contact page. The contacts and emoji pages get
     * bundles that differ only in the isEmoji flag.
     */
    private void setupViewPager(ViewPager viewPager) {

        Bundle contactBundle = new Bundle();
        contactBundle.putBoolean("isEmoji", false);
        ContactsFragment contactsFragment = new ContactsFragment();
        contactsFragment.setArguments(contactBundle);

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new RecentCallsFragment(), "Recent");
        adapter.addFragment(new DiallerFragment(), "Dialler");
        adapter.addFragment(contactsFragment, "Contact");
        Bundle emojiBundle = new Bundle();
        emojiBundle.putBoolean("isEmoji", true);
        EmojiEditFragment emojiEditFragment = new EmojiEditFragment();
        emojiEditFragment.setArguments(emojiBundle);
        adapter.addFragment(emojiEditFragment, "Emoji");
        viewPager.setAdapter(adapter);
    }

    /**
     * fragments and titles are parallel lists filled by addFragment, so position p gives both the
     * page and its tab title. getItem returns the page, getCount the count and getPageTitle the
     * title.
     */
    class MainPagerAdapter
            extends FragmentPagerAdapter {
        private final List<Fragment> fragments;
        private final List<String> titles;

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.fragments = new ArrayList<>();
            this.titles = new ArrayList<>();
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            this.fragments.add(fragment);
            this.titles.add(title);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles.get(position);
        }
    }

    private void setupToolbar() {
        this.toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(this.toolbar);
        this.toolbar.setOverflowIcon(this.getResources().getDrawable(R.drawable.icn_menu));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The home-as-up arrow is swapped for a search icon, and its click opens SearchActivity
        // instead of going back.
        Drawable drawable = ResourcesCompat.getDrawable(this.getResources(), R.drawable.icn_search, this.getTheme());
        this.getSupportActionBar().setHomeAsUpIndicator(drawable);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
        // The display size in pixels is stored in static PreferenceManager fields, set here each
        // time the activity is created.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        PreferenceManager.screenWidth = displayMetrics.widthPixels;
        PreferenceManager.screenHeight = displayMetrics.heightPixels;
    }

    private void setupTabs() {
        this.searchText = (TextView) this.findViewById(R.id.txtSearchContact);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // With four pages, a limit of 4 keeps every page alive while the user swipes.
        this.viewPager.setOffscreenPageLimit(4);
        this.setupViewPager(this.viewPager);
        this.tabLayout = (TabLayout) this.findViewById(R.id.mainTabs);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.viewPager.setCurrentItem(2);
        // The search text acts only as a button: tapping it opens SearchActivity, the same as the
        // toolbar icon.
        this.searchText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, SearchActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Asks the platform speech recognizer for free-form input in the device locale, with request
     * code 100, the code onActivityResult checks. A device without a recognizer throws
     * ActivityNotFoundException, which is shown as a short toast.
     */
    private void startVoiceSearch() {
        Intent intent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
        intent.putExtra("android.speech.extra.LANGUAGE_MODEL", "free_form");
        intent.putExtra("android.speech.extra.LANGUAGE", Locale.getDefault());
        intent.putExtra("android.speech.extra.PROMPT", this.getString(R.string.speech_prompt));
        try {
            this.startActivityForResult(intent, 100);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.getApplicationContext(), this.getString(R.string.speech_not_supported), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a Play Store link built from this package name as plain text through a chooser. Any
     * exception is caught and dropped, so a failure shows nothing.
     */
    private void shareApp() {
        try {
            Intent shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            String strAppLink = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
            shareIntent.putExtra("android.intent.extra.SUBJECT", getResources().getString(R.string.app_name));
            shareIntent.putExtra("android.intent.extra.TEXT", strAppLink);
            startActivity(Intent.createChooser(shareIntent, "Share link!"));
        } catch (Exception e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode != 100) {
            return;
        }
        // Only the first recognition result, the best ranked, is passed on as "searchedText".
        if (resultCode == RESULT_OK && intent != null) {
            ArrayList<String> results = intent.getStringArrayListExtra("android.speech.extra.RESULTS");
            Intent searchIntent = new Intent(this, SearchActivity.class);
            searchIntent.putExtra("searchedText", results.get(0));
            this.startActivity(searchIntent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The two block entries open the same activity, and the isFromCallLogs extra picks call
        // logs (true) or the stored contact list (false). Every case still returns the superclass
        // result.
        int itemId = menuItem.getItemId();
        switch (itemId) {
            case R.id.menu_about:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.menu_invite:
                shareApp();
                break;
            case R.id.menu_voice_search:
                this.startVoiceSearch();
                break;
            case R.id.menu_block_call_logs:
                startActivity(new Intent(this, CallLogsForBlockActivity.class).putExtra("isFromCallLogs", true));
                break;
            case R.id.menu_block_contacts:
                startActivity(new Intent(this, CallLogsForBlockActivity.class).putExtra("isFromCallLogs", false));
                break;
            case R.id.menu_block_number:
                startActivity(new Intent(this, AddCustomNumberToBlockList.class).putExtra("type", "inputNumber"));
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // nextInt(3) gives 0, 1 or 2, so val < 1 holds one time in three and the rate dialog
        // shows. Otherwise the activity finishes and System.exit(0) ends the whole process.
        Random random = new Random();
        int val = random.nextInt(3);
        if (val < 1) {
            new RateDialog(this).showRateDialog();
        } else {
            this.finish();
            System.exit(0);
        }
    }

}
