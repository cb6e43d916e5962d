/*
 * Lets the user enter a number pattern and add it to the block list, which is stored as a JSON
 * list of ContactInfo in PreferenceManager. The "type" extra preselects the begins-with or
 * contains radio button. On Done the pattern gets wildcard marks for the chosen mode, is appended
 * to the stored list, and the whole list is saved again. The activity then returns RESULT_OK,
 * while the toolbar arrow returns RESULT_CANCELED and saves nothing.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.ads.AdManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AddCustomNumberToBlockList extends AppCompatActivity {

    private EditText numberInput;
    private RadioButton beginsWithRadio;
    private RadioButton containsRadio;
    private FloatingActionButton doneButton;
    private ArrayList<ContactInfo> blockList;
    private AdManager adManager;
    /**
     * Gson needs the full generic type to turn the JSON array back into ContactInfo objects,
     * because a plain List class loses the element type.
     */
    Type listType = new TypeToken<List<ContactInfo>>() {
    }.getType();


    private void initViews() {

        numberInput = (EditText) findViewById(R.id.edtNumber);
        beginsWithRadio = (RadioButton) findViewById(R.id.chkBeginsWith);
        containsRadio = (RadioButton) findViewById(R.id.chkContains);
        doneButton = (FloatingActionButton) findViewById(R.id.fabDone);

        // Used when the intent has no extras, because the exception is caught and this default is
        // kept; this value checks neither radio button.
        String type = "inputNumber";
        try {
            type = getIntent().getExtras().getString("type");
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (type.equalsIgnoreCase("beginsWith")) {
            beginsWithRadio.setChecked(true);
        } else if (type.equalsIgnoreCase("contains")) {
            containsRadio.setChecked(true);
        }
        try {
            // An empty preference or JSON that fails to parse both start a fresh list, and in the
            // failure case the old entries are overwritten on the next save.
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                blockList = new ArrayList<>();
            }
        } catch (Exception e) {
            blockList = new ArrayList<>();
        }

        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Done is shown only once the trimmed text is non-empty, so a blank or space-only
                // pattern cannot be saved.
                if (s != null && s.toString().trim().length() != 0) {
                    doneButton.setVisibility(View.VISIBLE);
                } else {
                    doneButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With seek 1 the interstitial is shown whenever one is loaded, so the ad may open
                // over the screen as it finishes.
                adManager.showRandomAd(1);

                String number = numberInput.getText().toString().trim();

                // Example: "123" becomes "123%" for begins-with, "%123%" for contains, and stays
                // "123" when neither radio button is checked.
                if (beginsWithRadio.isChecked()) {
                    number = number + "%";
                } else if (containsRadio.isChecked()) {
                    number = "%" + number + "%";
                }

                // The pattern goes into the photoUri field, and the mode is kept in the hidden and
                // starred flags; name, number and label stay empty.
                ContactInfo contact = new ContactInfo();
                contact.setName("");
                contact.setPhotoUri(number);
                contact.setNumber("");
                contact.setLabel("");
                contact.setHidden(beginsWithRadio.isChecked());
                contact.setStarred(containsRadio.isChecked());
                blockList.add(contact);

                // The full list is written back as JSON, replacing the stored value, so earlier
                // entries survive only because they were loaded into blockList first.
                PreferenceManager.setBlockedContacts(new Gson().toJson(blockList));

                setResult(RESULT_OK);
                finish();


            }
        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Add to block list");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_number_to_block_list);

        // The ad manager must exist before initViews, because the Done listener calls it.
        adManager = AdManager.getInstance(this);
        setupToolbar();
        initViews();
    }
}
