/*
 * Lets the user pick numbers to add to a stored block list, taken either from the device call logs
 * or from a contact list saved as JSON in PreferenceManager, as the "isFromCallLogs" extra
 * chooses. onCreate reads that extra. initViews then loads the current block list into
 * selectedContacts before it starts LoadCallLogsTask. The task builds ContactInfo rows on a worker
 * thread, leaving out numbers already blocked, and showResults hands them to a
 * BlockContactAdapter. The search box filters that adapter, and the done button appends the
 * checked rows to selectedContacts and writes the whole list back as JSON.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.adapter.BlockContactAdapter;
import com.dalvodex.nameid.emoji.boyfriendscontact.ads.AdManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.CallLogLoader;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PermissionHelper;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CallLogsForBlockActivity
extends AppCompatActivity {
    private EditText searchEdit;
    private TextView selectedCountText;
    private FloatingActionButton doneButton;

    private RecyclerView recyclerView;
    private BlockContactAdapter adapter;
    /**
     * contacts holds the rows the adapter shows, in the same order as adapter.checked once the
     * filter is cleared. selectedContacts holds every entry already blocked and grows with the new
     * picks when done is pressed.
     */
    private ArrayList<ContactInfo> contacts, selectedContacts;
    private PermissionHelper helper;
    private AdManager adManager;
    /**
     * Defaults to true, so a missing extra still shows call logs. loadNumbers reads it on the
     * worker thread.
     */
    private boolean isFromCallLogs = true;
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.setContentView(R.layout.activity_call_logs_for_block);
        this.helper = new PermissionHelper(this);
        this.adManager = AdManager.getInstance(this);
        // Read before setupToolbar, which picks the title from it. With no extras, getExtras() is
        // null and the call throws, so the catch falls back to call logs.
        try {
            this.isFromCallLogs = this.getIntent().getExtras().getBoolean("isFromCallLogs");
        }
        catch (Exception exception) {
            exception.printStackTrace();
            this.isFromCallLogs = true;
        }
        this.setupToolbar();
        this.initViews();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Matches by photo URI, ignoring case, against entries already blocked. Entries with a null
     * photo URI never match. The number is compared by its digits, as photo URIs are stored.
     */
    private boolean containsNumber(String number) {
        number = number.replaceAll("[^0-9]", "");
        int index = 0;
        while (index < this.selectedContacts.size()) {
            if (this.selectedContacts.get(index).getPhotoUri() != null && this.selectedContacts.get(index).getPhotoUri().equalsIgnoreCase(number)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    /**
     * Uses the same digit match as containsNumber, but against a given list. loadNumbers passes
     * the list it is building, so a number that appears in several call-log entries gets only one
     * row: "(012) 345-67" and "01234567" both reduce to "01234567" and count as the same.
     */
    private boolean containsNumberIn(ArrayList<ContactInfo> arrayList, String number) {
        number = number.replaceAll("[^0-9]", "");
        int index = 0;
        while (index < arrayList.size()) {
            if (arrayList.get(index).getPhotoUri() != null && arrayList.get(index).getPhotoUri().equalsIgnoreCase(number)) {
                return true;
            }
            ++index;
        }
        return false;
    }

    private void initViews() {
        this.searchEdit = (EditText)this.findViewById(R.id.edtSearch);
        this.selectedCountText = (TextView)this.findViewById(R.id.txtSelectedCount);
        this.doneButton = (FloatingActionButton)this.findViewById(R.id.fabDone);
        this.recyclerView = (RecyclerView)this.findViewById(R.id.callLogsForBlockRecycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        // An empty stored string means nothing is blocked yet. Any failure while parsing also
        // starts from an empty list instead of stopping the screen.
        try {
            this.selectedContacts = !PreferenceManager.getBlockedContacts().equals("") ? new Gson().fromJson(PreferenceManager.getBlockedContacts(), contactsType) : new ArrayList<ContactInfo>();
        }
        catch (Exception exception) {
            this.selectedContacts = new ArrayList<ContactInfo>();
        }
        // The load runs off the main thread, so the adapter stays null until its results arrive. It
        // starts after selectedContacts is set, since it skips the numbers already blocked.
        new LoadCallLogsTask(false).execute(new Void[0]);
        // loadNumbers leaves out every number already in selectedContacts, so the rows appended
        // here are not yet stored, and the whole list is saved as one JSON string.
        this.doneButton.setOnClickListener(new View.OnClickListener(){

            public void onClick(View view) {
                CallLogsForBlockActivity.this.adManager.showRandomAd(1);
                int index = 0;
                // adapter.checked follows the unfiltered list, so the filter is cleared first and
                // index i of contacts is again index i of adapter.checked.
                adapter.filter("");
                while (index < adapter.checked.length) {
                    if (adapter.checked[index]) {
                        System.out.println(">>> number is:::::" + CallLogsForBlockActivity.this.contacts.get(index).getNumber());
                        CallLogsForBlockActivity.this.selectedContacts.add(CallLogsForBlockActivity.this.contacts.get(index));
                    }
                    ++index;
                }
                PreferenceManager.setBlockedContacts(new Gson().toJson(CallLogsForBlockActivity.this.selectedContacts));
                // Leaves with RESULT_OK, while the toolbar arrow leaves with RESULT_CANCELED and
                // saves nothing.
                CallLogsForBlockActivity.this.setResult(RESULT_OK);
                CallLogsForBlockActivity.this.finish();
            }
        });
        this.searchEdit.addTextChangedListener(new TextWatcher(){

            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            // The text is trimmed before filtering. Text typed before the first load creates the
            // adapter filters nothing.
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (CallLogsForBlockActivity.this.adapter != null) {
                    CallLogsForBlockActivity.this.adapter.filter(charSequence.toString().trim());
                }
            }

        });
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        String title = !this.isFromCallLogs ? "From Contacts" : "From Call Logs";
        this.getSupportActionBar().setTitle(title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){

            // Hides the keyboard tied to the search box before finishing, then ends with
            // RESULT_CANCELED so the stored block list is left as it was.
            public void onClick(View view) {
                ((InputMethodManager)CallLogsForBlockActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(CallLogsForBlockActivity.this.searchEdit.getWindowToken(), 0);
                CallLogsForBlockActivity.this.setResult(RESULT_CANCELED);
                CallLogsForBlockActivity.this.finish();
            }

        });
    }

    /**
     * Gson needs these TypeToken types to keep the element type of a generic list: contactsType
     * reads the block list as ContactInfo, and callLogsType reads the stored contact list as
     * Contact.
     */
    Type contactsType = new TypeToken<List<ContactInfo>>(){}.getType();
    Type callLogsType = new TypeToken<List<Contact>>(){}.getType();


    /**
     * Raw AsyncTask: doInBackground and onPostExecute only cast and forward, to loadNumbers on a
     * worker thread and to showResults on the main thread.
     */
    public class LoadCallLogsTask
            extends AsyncTask {
        CallLogLoader fetcher;
        boolean fromCallLogs = false;

        public LoadCallLogsTask(boolean fromCallLogs) {
            this.fromCallLogs = fromCallLogs;
        }

        protected ArrayList<ContactInfo> loadNumbers(Void ... params) {
            System.out.println(">>> doInBackground:::::running...");
            // fromCallLogs only picks the filter handed to getCallLogs. The branch below follows
            // the activity's isFromCallLogs instead.
            int filter = this.fromCallLogs ? 671 : 814;
            ArrayList<ContactInfo> arrayList = new ArrayList<ContactInfo>();
            // Contacts branch: it returns from inside the try and never touches fetcher.
            if (!CallLogsForBlockActivity.this.isFromCallLogs) {
                try {
                    // A null parse result is replaced by an empty list just below.
                    ArrayList<Contact> contactList = !PreferenceManager.getContactList().equals("") ? new Gson().fromJson(PreferenceManager.getContactList(), CallLogsForBlockActivity.this.callLogsType) : new ArrayList<>();
                    System.out.println(">>>> loading started got contacts>>>>>>>");
                    ArrayList<Contact> contactItems = contactList;
                    if (contactList == null) {
                        contactItems = new ArrayList<>();
                    }
                    int index = 0;
                    while (index < contactItems.size()) {
                        if (!CallLogsForBlockActivity.this.containsNumber(contactItems.get(index).getContactId())) {
                            ContactInfo contactInfo = new ContactInfo();
                            contactInfo.setName(contactItems.get(index).getRawName());
                            // Stores the digits of getContactId as the photo URI, the form
                            // containsNumber compares, so a contact saved from this row is
                            // recognised as blocked on the next load.
                            contactInfo.setPhotoUri(contactItems.get(index).getContactId().replaceAll("[^0-9]", ""));
                            contactInfo.setNumber(contactItems.get(index).getPrimaryPhoneNumber());
                            contactInfo.setLabel(contactItems.get(index).getDisplayName());
                            contactInfo.setId(contactItems.get(index).getStrPhoto());
                            arrayList.add(contactInfo);
                        }
                        ++index;
                    }
                    return arrayList;

                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    return null;
                }
            }

            // Call-log branch: with the false passed from initViews, filter is 814 here. Each
            // entry is keyed by its getLastName value, reduced to digits as in the contacts
            // branch.
            ArrayList<ContactDetails> callLogs = this.fetcher.getCallLogs(filter, "");
            if (callLogs != null && callLogs.size() > 0) {
                int index = 0;
                while (index < callLogs.size()) {
                    // An entry is skipped when getLastName is null, when that number is already
                    // blocked, or when this load has already added it.
                    if (callLogs.get(index).getLastName() != null && !CallLogsForBlockActivity.this.containsNumber(callLogs.get(index).getLastName()) && !CallLogsForBlockActivity.this.containsNumberIn(arrayList, callLogs.get(index).getLastName())) {
                        ContactInfo contactInfo = new ContactInfo();
                        contactInfo.setName("");
                        contactInfo.setPhotoUri(callLogs.get(index).getLastName().replaceAll("[^0-9]", ""));
                        contactInfo.setNumber(callLogs.get(index).getJobTitle());
                        contactInfo.setLabel(callLogs.get(index).getFirstName());
                        contactInfo.setId(callLogs.get(index).getMiddleName());
                        arrayList.add(contactInfo);
                    }
                    ++index;
                }
                return arrayList;
            }
            // Returns null when getCallLogs found nothing, so no adapter is created. A non-empty
            // log in which every entry was skipped returns an empty list instead, and that does
            // create an adapter.
            return null;
        }

        /**
         * The first non-null result becomes the list the adapter is built on. Later results are
         * appended to that same list before adapter.notifyDataSetChanged() is called.
         */
        protected void showResults(ArrayList<ContactInfo> arrayList) {
            super.onPostExecute(arrayList);
            // A null result, from a parse failure or an empty log, leaves the screen as it was.
            if (arrayList != null) {
                if (CallLogsForBlockActivity.this.contacts == null) {
                    CallLogsForBlockActivity.this.contacts = arrayList;
                } else {
                    CallLogsForBlockActivity.this.contacts.addAll(arrayList);
                }
                if (CallLogsForBlockActivity.this.adapter == null) {
                    CallLogsForBlockActivity.this.adapter = new BlockContactAdapter(CallLogsForBlockActivity.this, CallLogsForBlockActivity.this.contacts, CallLogsForBlockActivity.this.selectedCountText, CallLogsForBlockActivity.this.doneButton);
                    CallLogsForBlockActivity.this.recyclerView.setAdapter(CallLogsForBlockActivity.this.adapter);
                    return;
                }
                CallLogsForBlockActivity.this.adapter.notifyDataSetChanged();
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object doInBackground(Object[] params) {
            return loadNumbers((Void[]) params);
        }

        /**
         * The cast is unchecked, but loadNumbers only ever returns an ArrayList of ContactInfo or
         * null.
         */
        @Override
        protected void onPostExecute(Object result) {
            showResults((ArrayList<ContactInfo>) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The fetcher is built on the main thread before doInBackground starts, so loadNumbers
            // can use it. Only the call-log branch reads it.
            fetcher = new CallLogLoader(CallLogsForBlockActivity.this);
            Log.d("Start", "log fetcher start");
        }
    }

}
