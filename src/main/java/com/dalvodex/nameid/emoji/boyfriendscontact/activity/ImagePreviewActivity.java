/*
 * Shows one image, loaded by Glide from the "image" extra, under a toolbar with an empty title.
 * Tapping the image or the toolbar arrow closes the screen.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;

public class ImagePreviewActivity extends AppCompatActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_preview);
        setupToolbar();
        // If the intent has no extras, getExtras() is null and the call throws. The catch logs it,
        // and the screen stays open with no image and no tap listener.
        try {
            String image = this.getIntent().getExtras().getString("image");
            final ImageView imageView = (ImageView) this.findViewById(R.id.imgUserProfile);
            Glide.with(this).load(image).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The arrow finishes with RESULT_OK. A tap on the image finishes without setting a
                // result, so the caller gets RESULT_CANCELED.
                ImagePreviewActivity.this.setResult(RESULT_OK);
                ImagePreviewActivity.this.finish();
            }
        });
    }
}
