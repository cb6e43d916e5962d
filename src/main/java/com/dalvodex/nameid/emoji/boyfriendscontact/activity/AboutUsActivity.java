/*
 * Shows the About screen with a toolbar whose back arrow closes the activity with RESULT_OK. It
 * also shows the app's installed version name, read from the package manager for its own package.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.CustomTextView;

public class AboutUsActivity extends AppCompatActivity {
    CustomTextView versionText;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("About Us");

        // The toolbar arrow is handled here instead of through onSupportNavigateUp, so the result
        // code is set before finish.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        setupToolbar();

        versionText = (CustomTextView) findViewById(R.id.txt_app_version);
        // Looking up the app's own package should succeed; if it fails, the trace is printed and
        // the version text keeps whatever the layout set.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            versionText.setText("Version : " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
