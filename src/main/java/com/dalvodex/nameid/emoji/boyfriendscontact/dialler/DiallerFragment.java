/*
 * A phone keypad screen: twelve keypad views put digits, '*' or '#' into a custom edit field at
 * its cursor, a back icon deletes, and a call icon dials what was typed. Every text change
 * searches contacts that loadContacts reads from a JSON string in preferences. The first contact
 * whose number (spaces removed) or name contains the typed text appears in a suggestion panel,
 * with the matched part of the number in bold. enteredNumber is set from the field by the keypad,
 * delete, suggestion-tap and cut/paste handlers, and the call icon dials it.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.dialler;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.GoEditText;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.TextContextListener;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.KeySoundPlayer;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Locale;

public class DiallerFragment extends Fragment {

    /**
     * Index i holds the view with id "num_i": indexes 0 to 9 are digits, 10 is '*' and 11 is '#'.
     */
    private RelativeLayout[] numberButtons = new RelativeLayout[12];
    /**
     * The handlers below set this from the field's text, and the call icon dials this value rather
     * than reading the field.
     */
    private String enteredNumber = "";
    private GoEditText numberField;
    private RelativeLayout searchLayout;
    private TextView nameView,numberView;
    private ImageView backIcon,callIcon;
    private KeySoundPlayer toneGenerator;
    /**
     * Stays null until loadContacts runs in onCreateView, and findContact iterates it, so no text
     * change may reach the watcher before then.
     */
    private ArrayList<Contact> contacts;

    /**
     * An empty stored string yields an empty list. Gson can return null for some inputs, so null
     * is replaced with an empty list too, and so is unreadable stored text.
     */
    private void loadContacts() {
        // The anonymous subclass keeps the generic type ArrayList<Contact>, so Gson builds Contact
        // objects rather than generic maps.
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {

                System.out.println(">>>> loading got data;;;;;;;;;;;;;" +PreferenceManager.getContactList());
                contacts = new Gson()
                        .fromJson(PreferenceManager.getContactList(),
                                listType);
            } else {

                contacts = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (contacts  == null){
                contacts = new ArrayList<>();
            }
        }catch (JsonSyntaxException e){
            e.printStackTrace();
            contacts = new ArrayList<>();
        }
    }

    private void bindViews(View view) {
        // Views are looked up by name, so the layout must hold ids num_0 through num_11, one for
        // each array slot.
        for (int i = 0; i < numberButtons.length; i++){
            int resID = getResources().getIdentifier("num_" + i, "id", getContext().getPackageName());
            numberButtons[i] = (RelativeLayout) view.findViewById(resID);
            numberButtons[i].setOnClickListener(numberClickListener);
        }
        searchLayout = (RelativeLayout) view.findViewById(R.id.searchDataLayout);
        nameView = (TextView) view.findViewById(R.id.txtSearchedName);
        numberView = (TextView) view.findViewById(R.id.txtSearchedNumber);
        backIcon = (ImageView) view.findViewById(R.id.icnBack);
        callIcon = (ImageView) view.findViewById(R.id.icnCall);
        // The panel starts hidden, and the text watcher shows it only when a contact matches.
        searchLayout.setVisibility(View.GONE);
       numberField = (GoEditText) view.findViewById(R.id.edtNumber);
        numberField.addTextChangedListener(textWatcher);
        // From Lollipop on, the field keeps focus and cursor but opens no soft keyboard, since
        // input comes from the keypad views.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            numberField.setShowSoftInputOnFocus(false);//respect the conditional API level
        } else {
            // Older versions lack that call; a selectable text still lets the user place the
            // cursor and select, which the keypad and delete handlers read.
            numberField.setTextIsSelectable(true);
        }
        // A short tap deletes one character or the selection, and a long press, set below, clears
        // everything.
        backIcon.setOnClickListener(deleteClickListener);
        numberField.addListener(new TextContextListener() {
            // Cut and paste change the field outside the keypad, so enteredNumber is re-read from
            // it here.
            @Override
            public void onCut() {
                enteredNumber = numberField.getText().toString();
            }

            @Override
            public void onPaste() {
                enteredNumber = numberField.getText().toString();
            }
        });
        callIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>>> on click call::::"+enteredNumber+"::"+numberField.getText().toString());
                // A number that is all blanks is not dialed, and any exception from the call is
                // printed and swallowed.
                if(enteredNumber.trim().length() > 0) {
                    try {
                        if (enteredNumber != null || !enteredNumber.equals("") || enteredNumber.length() > 0) {
                            AppUtils.callNumber(getActivity(), enteredNumber);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
        backIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                numberField.setText("");
                enteredNumber = "";
                searchLayout.setVisibility(View.GONE);
                // Returning false lets the ordinary click follow the long press; the field is
                // empty by then, so the delete handler only hides the panel again.
                return false;
            }
        });
        // Tapping the suggested number copies it into the field; setText fires the watcher, so the
        // search runs again on the full number.
        numberView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberField.setText(numberView.getText().toString());
                enteredNumber = numberView.getText().toString();
            }
        });
        // A tap on the name also puts the contact's number, not its name, into the field.
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                numberField.setText(numberView.getText().toString());
                enteredNumber = numberView.getText().toString();
            }
        });
        if(numberField.getText().toString().trim().length() == 0){
            searchLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dialler, container, false);
        // Created before bindViews wires the keypad, so the player exists for the first tap.
        toneGenerator = new KeySoundPlayer(getContext());
        bindViews(view);
        loadContacts();
        return view;
    }

    View.OnClickListener deleteClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            // Edits are made on the field's own text using its cursor positions, so a text the
            // field restored by itself is edited too.
            StringBuilder oldNumber = new StringBuilder(numberField.getText().toString());

            if(numberField.getText().toString().length() == 0) {
                searchLayout.setVisibility(View.GONE);
            } else {

                // With no selection, the character just before the cursor is removed; "1234" with
                // the cursor at 2 becomes "134" with the cursor at 1. At cursor 0 nothing changes.
                if(numberField.getSelectionStart() == numberField.getSelectionEnd()) {
                    int cursorPos = numberField.getSelectionEnd();
                    System.out.println(">>> cursor pos::::" + cursorPos);
                    if (cursorPos != 0) {
                        // something is written
                        oldNumber.replace(cursorPos - 1, cursorPos, "");
                        enteredNumber = oldNumber.toString();
                        // setText also triggers the text watcher, so the suggestion is refreshed
                        // for the shorter number.
                        numberField.setText(enteredNumber);
                        numberField.setSelection(cursorPos - 1);
                    }
                } else {
                    // A selection is removed whole and the cursor lands where it began; "12345"
                    // with 1 to 3 selected becomes "145" with the cursor at 1.
                    int start = numberField.getSelectionStart();
                    int end = numberField.getSelectionEnd();
                    oldNumber.replace(start, end, "");
                    enteredNumber = oldNumber.toString();
                    numberField.setText(enteredNumber);
                    numberField.setSelection(start);
                }


            }
            if(enteredNumber.length() == 0) {
                searchLayout.setVisibility(View.GONE);
            }
        }
    };

    View.OnClickListener numberClickListener = new View.OnClickListener(){
        public void onClick(View v) {
            StringBuilder oldNumber = new StringBuilder(numberField.getText().toString());
            // The tapped view is found by identity, and its index picks both the tone and the
            // character.
            for (int i=0; i < numberButtons.length; i++) {
                if (numberButtons[i] == v) {
                    try {
                        // Keys 0 to 9 play their own tone, while '*' and '#' reuse the tone of key
                        // 1; a failure to play is printed and the character is still entered.
                        if (i < 10)
                            toneGenerator.playKey(i);
                        else
                            toneGenerator.playKey(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // On an empty field the character is appended and the cursor moved to the end.
                    if(numberField.getText().toString().length() == 0){
                        oldNumber = oldNumber.append(i == 10 ? "*" : i == 11 ? "#" : "" + i);
                        enteredNumber = oldNumber.toString();
                        numberField.setText(enteredNumber);
                        numberField.setSelection(numberField.getText().length());
                    } else {
                        int start;
                        // Otherwise the character goes in at the cursor or replaces the selection;
                        // "1234" with the cursor at 2 and key 11 gives "12#34", and selecting "23"
                        // then tapping 5 gives "154".
                        if (numberField.getSelectionStart() == numberField.getSelectionEnd()) {
                            start = numberField.getSelectionEnd();
                            oldNumber.insert(start, i == 10 ? "*" : i == 11 ? "#" : "" + i);
                        } else {
                            start = numberField.getSelectionStart();
                            int end = numberField.getSelectionEnd();
                            oldNumber.replace(start, end,
                                    i == 10 ? "*" : i == 11 ? "#" : "" + i);
                        }
                        enteredNumber = oldNumber.toString();

                        numberField.setText(enteredNumber);
                        // setText moves the cursor, so it is placed again just after the one
                        // inserted character.
                        numberField.setSelection(start + 1);
                    }
                    break;
                }
            }
        }
    };

    /**
     * Wraps every occurrence of word inside text in bold black font tags. If word is empty or not
     * found, the text is returned unchanged. An empty text gives "".
     * Example: ("0123", "12") gives "0<b><font color='#000000'>12</font></b>3".
     */
    public String highlight(String text, String word) {
        // Null arguments are treated as empty strings.
        if (word == null)
            word = "";
        if (text == null)
            text = "";
        StringBuilder sb = new StringBuilder(text.length());
        String result;
        if (text.length() > 0) {
            if (word.toLowerCase().length() > 0) {
                if (text.toLowerCase().indexOf(word.toLowerCase()) != -1) {
                    // Lowercasing the whole tag leaves the markup and "#000000" as they are and
                    // only changes the letters of word.
                    String highlighted = wrapHighlight("#000000", word);
                    if (highlighted != null) {
                        word = word.toLowerCase();
                        result = text.replace(word,
                                highlighted.toLowerCase());
                        sb.append(result);
                    }
                } else
                    sb.append(text);
            } else
                sb.append(text);
        }
        return sb.toString();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Scans the list in stored order and returns the first match, comparing lowercased text in the
     * default locale. A number matches with spaces removed, so "12 345" matches the key "23"; an
     * empty key matches the first contact with any number or name.
     */
    public Contact findContact(String searchKey) {
        if (searchKey == null) {
            return null;
        }
        String searchKeyLower = searchKey.toLowerCase(Locale.getDefault());
        for (Contact contact : contacts) {
            if ((contact.getPrimaryPhoneNumber() != null && contact.getPrimaryPhoneNumber().toLowerCase(Locale.getDefault())
                    .replaceAll(" ", "").contains(searchKeyLower)) || (contact.getDisplayName() != null

                    && contact.getDisplayName().toLowerCase(Locale.getDefault()).contains(searchKeyLower))) {

                // The lowercased key is stored on the matched list entry so the watcher can
                // highlight it, and stays there until a later match sets it again.
                contact.setSearchKey(searchKeyLower);
                return contact;
            }
        }
        return null;
    }
    TextWatcher textWatcher  = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs for every change, including the handlers' own setText calls; an empty text may
            // still find a contact, but the length check then hides the panel.
            Contact contact = findContact(charSequence.toString().trim());
            if(contact != null && charSequence.toString().trim().length() > 0){
                nameView.setText(contact.getDisplayName()+""+"");
                // The number is lowercased to match the lowercased key that highlight looks for;
                // Html.fromHtml then turns the bold font tags into styled text.
                String number = contact.getPrimaryPhoneNumber() == null ? null : contact.getPrimaryPhoneNumber().toLowerCase();
                numberView.setText(Html.fromHtml(highlight(number, contact.getSearchKey().toLowerCase())));
                searchLayout.setVisibility(View.VISIBLE);
            }else {
                searchLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public String wrapHighlight(String color, String text) {
        // Both values are put into the markup template as they are.
        return String.format("<b><font color='%s'>%s</font></b>", color, text);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
