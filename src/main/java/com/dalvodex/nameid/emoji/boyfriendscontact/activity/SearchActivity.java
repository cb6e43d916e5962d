/*
 * Loads the saved contact list once, then keeps the `searchedContacts` list filled with the rows
 * that match the search field. The JSON string from PreferenceManager is parsed with Gson into
 * `contacts`. `filter` then rebuilds `searchedContacts` in place from `contacts` and tells the
 * adapter, which holds that same list object. `filter` needs both `contacts` and `adapter` to
 * exist, so `initViews` loads the list and creates the adapter before the first call. The text
 * listener is attached only after the starting text is set and filtered.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.adapter.SearchContactAdapter;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the saved contacts whose display name or number contains the typed text, ignoring case.
 * The field starts with the "searchedText" extra when given; an empty field lists them all.
 */
public class SearchActivity extends AppCompatActivity {
    private EditText searchEdit;
    private RecyclerView recyclerView;
    private SearchContactAdapter adapter;
    private ArrayList<Contact> contacts;
    /**
     * The adapter keeps this exact list, so `filter` clears and refills it rather than assigning a
     * new one; the field is final so the shared reference cannot change.
     */
    private final ArrayList<Contact> searchedContacts = new ArrayList<>();
    /**
     * An anonymous TypeToken subclass keeps the element type of `List<Contact>`, which a plain
     * class literal would lose to erasure, so Gson builds Contact objects rather than generic
     * maps.
     */
    Type contactsType = new TypeToken<List<Contact>>() {
    }.getType();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setupToolbar();
        initViews();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        searchEdit = (EditText) findViewById(R.id.edtSearch);
        recyclerView = (RecyclerView) findViewById(R.id.searchRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // An empty or unreadable saved list gives no rows.
        try {
            // An empty string skips Gson entirely and gives an empty list, so the `for` loop in
            // `filter` has a list to walk.
            contacts = !PreferenceManager.getContactList().equals("") ? new Gson().fromJson(PreferenceManager.getContactList(), contactsType) : new ArrayList<Contact>();
        } catch (Exception e) {
            contacts = new ArrayList<>();
        }
        // The adapter is created before the first `filter` call, because `filter` ends by
        // notifying it.
        adapter = new SearchContactAdapter(this, searchedContacts);
        recyclerView.setAdapter(adapter);

        String searchedText = getIntent().getStringExtra("searchedText");
        if (searchedText != null) {
            searchEdit.setText(searchedText);
            // Puts the caret after the prefilled text, so further typing appends to it.
            searchEdit.setSelection(searchedText.length());
        }
        // The first filter runs by hand for the prefilled text, because the watcher is added only
        // afterwards and never sees that `setText`.
        filter(searchEdit.getText().toString());
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit, so each keystroke rescans the whole `contacts` list.
                filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void filter(String text) {
        // Example: "  An " becomes "an", which matches "Anna" and "Dan". An empty query is
        // contained in every string, so it keeps all rows.
        String query = text.trim().toLowerCase();
        searchedContacts.clear();
        for (Contact contact : contacts) {
            if (contact.getDisplayName().toLowerCase().contains(query)
                    || (contact.getPrimaryPhoneNumber() != null && contact.getPrimaryPhoneNumber().toLowerCase().contains(query))) {
                searchedContacts.add(contact);
            }
        }
        // The whole list is redrawn, since rows may have been added or removed anywhere.
        adapter.notifyDataSetChanged();
    }
}
