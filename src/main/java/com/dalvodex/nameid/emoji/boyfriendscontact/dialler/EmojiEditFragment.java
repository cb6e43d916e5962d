/*
 * Shows a list of saved contacts whose display names contain characters from a fixed symbol and
 * emoji range, or that were marked selected, and lets the user strip those characters from one
 * name. onCreateView reads the stored JSON list, filters it, moves matching favourites to the top
 * and hands the list to the adapter. A tap fills an edit panel with the plain text and one
 * removable chip per match. Done rebuilds the name, writes it to the contacts provider and, when
 * that succeeds, updates this list, the stored JSON and the static editListener. Changes made in
 * ContactsFragment arrive through selectionListener and update the list in place or reload it.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.dialler;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.ads.AdManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.adapter.ContactAdapter2;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.IndexLayoutManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PermissionHelper;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives row taps from ContactAdapter2 through onContactClick, which opens the edit panel for
 * that row.
 */
public class EmojiEditFragment extends Fragment implements ContactAdapter2.ContactClickListener {
    private RecyclerView recyclerView;
    private ContactAdapter2 adapter;
    private ContactInfo2 contactRepository;
    private ArrayList<Contact> contacts;

    private RelativeLayout editLayout;
    private ImageView profileImage;
    private Button btnCancel, btnDone;
    private TextView editName;
    private LinearLayout emojiLayout;

    private PermissionHelper permissionChecker;

    // Symbol and emoji character ranges, including surrogate pairs
    private final String emojiPattern = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";
    /**
     * Holds the name with all matched characters removed once showEmojis has run, and the rebuilt
     * full name after Done.
     */
    private String editedName = "";
    private String phoneNumber = "";
    /**
     * Adapter position of the contact being edited. It is -1 when no edit is open, and Done
     * touches the list only when it is zero or more.
     */
    private int editIndex = -1;

    private int[] location = new int[2];
    private IndexLayoutManager indexLayout;
    /**
     * Static, so one listener is shared by every instance of this fragment and stays set after the
     * fragment is gone. It may be null, and each call site checks for that.
     */
    private static ContactChangeListener editListener;
    private AdManager adLoader;

    public static void setEditListener(ContactChangeListener listener) {
        editListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // loadContacts must run before setupRecyclerView because the adapter is built from the
        // contacts field. bindViews must run before any tap, because onContactClick and the
        // buttons use the views it looks up.
        View view = inflater.inflate(R.layout.fragment_emoji, container, false);

        contactRepository = new ContactInfo2(getContext());
        permissionChecker = new PermissionHelper(getContext());
        adLoader = AdManager.getInstance(getContext());
        loadContacts();
        setupRecyclerView(view);
        bindViews(view);
        // Registers this fragment's listener on ContactsFragment, so that contact edits made there
        // are passed back to selectionListener below.
        ContactsFragment.setUpdateListener(selectionListener);

        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onContactClick(String imagePath, String number, String name, int position) {
        this.editedName = name;
        this.phoneNumber = number;
        this.editIndex = position;

        showEmojis(name);
        editLayout.setVisibility(View.VISIBLE);
        loadProfileImage(imagePath, name, position);
    }

    /**
     * A null image path becomes an empty string before loading. When Glide reports a failure, the
     * listener draws a letter tile from the name instead.
     */
    private void loadProfileImage(String imagePath, String name, int pos) {
        String path = "";
        if (imagePath != null) {
            if (imagePath.length() > 0) {
                path = imagePath;
            }
        }
        // The request is started with submit() and is not bound to the view, so the drawable is
        // set by hand in onResourceReady. Returning false in both callbacks leaves Glide's own
        // handling in place.
        Glide.with(getContext())
                .load(path)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        profileImage.setImageDrawable(resource);
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        try {
                            if (name != null) {
                                // The name is split on single spaces. A null name, or any
                                // exception while drawing the tile, falls back to the default user
                                // icon.
                                String nameParts[] = name.split(" ");
                                setLetterTileImage(nameParts, pos, profileImage);
                            } else
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                        } catch (Exception ex) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return false;
                    }
                }).submit();
    }


    /**
     * Picks the tile text from the name parts and passes the position, as a string, as the second
     * argument of the tile provider. If the first part is empty, for example for a name that
     * begins with a space, the method returns without setting any image.
     */
    private void setLetterTileImage(String[] nameParts, int pos, ImageView imageView) {
        LetterTileProvider tileProvider = new LetterTileProvider(getContext());
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {
                    char firstChar = nameParts[0].charAt(0);
                    // Names that start with a digit or '+' look like phone numbers and get the
                    // provider's default bitmap, with no letters.
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+') {
                        try {
                            imageView.setImageBitmap(tileProvider.createDefaultBitmap(pos + "", tileSize, tileSize));
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return;
                    }
                    Bitmap bm;
                    // Two non-empty parts give two initials, so "John Smith" becomes "JS". A
                    // single part such as "Anna" gives "A".
                    if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                        bm = tileProvider.createLetterBitmap(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), pos + "", tileSize, tileSize);
                    } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                        bm = tileProvider.createLetterBitmap(String.valueOf(nameParts[0].charAt(0)), pos + "", tileSize, tileSize);
                    } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                        nameParts[1] = nameParts[1].replaceAll(" ", "");
                        bm = tileProvider.createLetterBitmap(String.valueOf(nameParts[1].charAt(0)), pos + "", tileSize, tileSize);
                    } else
                        bm = tileProvider.createLetterBitmap("##", pos + "", tileSize, tileSize);
                    // The tile bitmap is loaded through Glide rather than set directly on the
                    // view.
                    Glide.with(getContext()).load(bm).into(imageView);
                    return;
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        imageView.setImageResource(R.drawable.ic_user_default_white);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds the changed contact by comparing contact ids without regard to case. If the new name
     * still matches the pattern, the row is replaced. If it no longer matches, the row is removed.
     * If no row has that id, the whole list is reloaded from storage and passed to the adapter.
     */
    ContactsFragment.ContactUpdateListener selectionListener = new ContactsFragment.ContactUpdateListener() {
        @Override
        public void onContactChanged(Contact contact) {
            boolean isContactInserted = false;
            for (int i = 0; i < contacts.size(); i++) {
                if (contacts.get(i).getContactId() != null && contacts.get(i).getContactId().equalsIgnoreCase(contact.getContactId())) {
                    if (containsEmoji(contact.getDisplayName())) {
                        contacts.set(i, contact);
                        adapter.notifyItemChanged(i);
                    } else {
                        contacts.remove(i);
                        adapter.notifyItemRemoved(i);
                    }
                    isContactInserted = true;
                    break;
                }
            }
            if (!isContactInserted) {
                loadContacts();
                adapter.updateContacts(contacts);
            }
        }
    };

    /**
     * Parses the stored JSON list and keeps only entries that are selected or whose name matches
     * the pattern. Favourites from ContactInfo2 are filtered the same way, and a JSON syntax error
     * leaves an empty list.
     */
    private void loadContacts() {
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {

                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contacts = new Gson().fromJson(PreferenceManager.getContactList(), listType);

                // The list is walked backwards so that removing an entry does not shift the
                // indexes still to be checked.
                for (int c = contacts.size() - 1; c >= 0; c--) {
                    if (!contacts.get(c).isSelected() && !containsEmoji(contacts.get(c).getDisplayName()))
                        contacts.remove(c);
                }

                ArrayList<Contact> favContact = contactRepository.getFavoriteContacts();

                for (int k = favContact.size() - 1; k >= 0; k--) {
                    if (!favContact.get(k).isSelected() && !containsEmoji(favContact.get(k).getDisplayName()))
                        favContact.remove(k);
                }
                System.out.println(">>>> contact data size;;;;;;;;;;;;;" + contacts.size());
                // Matching favourites are marked as starred and put at the top of the list
                Collections.reverse(favContact);
                for (int i = 0; i < favContact.size(); i++) {
                    // Favourites are matched to list entries by exact display name. Only the first
                    // entry with that name is starred and moved.
                    Contact c = findContact(favContact.get(i).getDisplayName());
                    if (c != null) {
                        c.setStarred(true);
                        contacts.remove(c);
                        contacts.add(0, c);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contacts.size());
            } else {
                contacts = new ArrayList<>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (contacts == null) {
                contacts = new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            contacts = new ArrayList<>();
        }
    }

    /**
     * Returns the stored list unfiltered, unlike loadContacts. It returns null when nothing is
     * stored or the JSON cannot be parsed.
     */
    private ArrayList<Contact> loadSavedContacts() {
        Type listType = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        try {
            if (!PreferenceManager.getContactList().equals("")) {

                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                return new Gson().fromJson(PreferenceManager.getContactList(), listType);
            } else {
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void setupRecyclerView(View view) {
        // The banner ad is loaded into this view as well as the list.
        AdView mAdView = view.findViewById(R.id.bannerAdView);
        adLoader.loadBanner(mAdView);
        recyclerView = view.findViewById(R.id.contactsRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new ContactAdapter2(getContext(), contacts);
        recyclerView.setAdapter(adapter);
        adapter.setContactClickListener(this);
        indexLayout = view.findViewById(R.id.index_layout);
        // Attaches the index side bar to the list so it can scroll it.
        indexLayout.attachRecyclerView(recyclerView, true);
    }

    /**
     * Returns true when the first match is found, so a name with any single character in the
     * pattern's range counts. The pattern is compiled again on each call.
     */
    private boolean containsEmoji(String name) {
        Pattern pattern = Pattern.compile(emojiPattern);
        Matcher matcher = pattern.matcher(name);
        if (matcher.find()) {
            String c = matcher.group();
            System.out.println(">>>> match ::" + c);
            return true;
        }
        return false;
    }

    /**
     * Collects every match in order, one string per match. A name that contains the same character
     * twice gives that string twice.
     */
    private ArrayList<String> extractEmojis(String name) {
        Pattern pattern = Pattern.compile(emojiPattern);
        Matcher matcher = pattern.matcher(name);
        ArrayList<String> emojis = new ArrayList<>();
        while (matcher.find()) {
            String c = matcher.group();
            System.out.println(">>>> match ::" + c);
            emojis.add(c);
        }
        return emojis;
    }

    /**
     * Rewrites the stored JSON, replacing every stored entry whose id matches the edited contact.
     * Because it starts from the unfiltered stored list, entries hidden by loadContacts are kept.
     * It needs editIndex to still point at the edited contact, so it must run before that contact
     * is removed.
     */
    private void saveContact(int editIndex) {
        ArrayList<Contact> cont = loadSavedContacts();
        for (int i = 0; i < cont.size(); i++) {
            if (cont.get(i).getContactId() != null && cont.get(i).getContactId().equalsIgnoreCase(contacts.get(editIndex).getContactId())) {
                cont.set(i, contacts.get(editIndex));
            }
        }
        PreferenceManager.setContactList(new Gson().toJson(cont));
    }

    private void bindViews(View view) {
        editLayout = view.findViewById(R.id.editEmojiLayout);
        emojiLayout = view.findViewById(R.id.editEmojiLinear);
        profileImage = view.findViewById(R.id.imgUserProfile);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnDone = view.findViewById(R.id.btnDone);
        editName = view.findViewById(R.id.txtEditName);
        // Text size comes from PreferenceManager.scaleToWidth and is applied in pixels.
        editName.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleToWidth(40));

        // On Lollipop and later, focus on the name field does not open the soft keyboard. On older
        // versions, the text is made selectable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            editName.setShowSoftInputOnFocus(false);
        else
            editName.setTextIsSelectable(true);

        emojiLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (emojiLayout.getChildCount() == 0) {
                    emojiLayout.getLocationOnScreen(location);
                } else {
                    emojiLayout.getChildAt(emojiLayout.getChildCount() - 1).getLocationOnScreen(location);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            // Resetting editIndex to -1 means a later Done press writes only to the provider and
            // leaves the list alone.
            @Override
            public void onClick(View view) {
                editLayout.setVisibility(View.GONE);
                emojiLayout.removeAllViews();
                editIndex = -1;
            }
        });
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provider id is looked up from the phone number each time, not taken from the
                // list entry. It is null when there is no number, no read permission or no match.
                String id = lookupContactId(phoneNumber);
                System.out.println(">>> final name::::" + emojiLayout.getChildCount());
                // The new name is the stored plain text followed by the chips still in the panel,
                // in their order. Text typed into the name field is not read. For example, "AnnX",
                // where X is a matched character, gives "Ann" plus chip X. Removing the chip gives
                // "Ann", which no longer matches, so the contact is deselected and taken off the
                // list.
                StringBuilder stringBuilder = new StringBuilder(editedName);
                for (int i = 0; i < emojiLayout.getChildCount(); i++) {
                    TextView tv = (TextView) emojiLayout.getChildAt(i);
                    stringBuilder.append(tv.getText().toString());
                }
                editedName = stringBuilder.toString();
                boolean updated = updateContactName(editedName, id);
                editLayout.setVisibility(View.GONE);
                // editIndex is -1 after Cancel or a finished edit. In that case only the provider
                // name is written and the list is left alone, as it is when the provider did not
                // take the rename.
                if (editIndex >= 0 && updated) {
                    // The stored entry and the listener both receive the renamed contact, with its
                    // selected flag set from the new name.
                    contacts.get(editIndex).setDisplayName(editedName);
                    if (containsEmoji(editedName)) {
                        contacts.get(editIndex).setSelected(true);
                        saveContact(editIndex);
                        if (editListener != null)
                            editListener.onContactChanged(contacts.get(editIndex));
                    } else {
                        contacts.get(editIndex).setSelected(false);
                        saveContact(editIndex);
                        if (editListener != null)
                            editListener.onContactChanged(contacts.get(editIndex));
                        // Removal comes after saveContact and the listener call, because both read
                        // the contact through editIndex.
                        contacts.remove(editIndex);
                    }
                    adapter.notifyDataSetChanged();
                    editIndex = -1;
                    Toast.makeText(getContext(), "Contacts updated successfully." , Toast.LENGTH_LONG).show();
                }
                emojiLayout.removeAllViews();
            }
        });
    }

    /**
     * Returns the first contact whose display name equals the argument exactly, with case counted,
     * or null when there is none.
     */
    private Contact findContact(String name) {
        for (int i = 0; i < contacts.size(); i++) {
            if (contacts.get(i).getDisplayName() != null && contacts.get(i).getDisplayName().equals(name)) {
                return contacts.get(i);
            }
        }
        return null;
    }

    /**
     * Asks ContactsContract.PhoneLookup for the number and returns the _ID of the first row. The
     * cursor is closed whether or not a row is found. A missing number, missing permission, no row
     * or any exception all give null, and missing permission also shows a toast.
     */
    private String lookupContactId(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        try {
            if (!permissionChecker.checkContactsPermission()) {
                Toast.makeText(getContext(), "Please give contact read permission." , Toast.LENGTH_SHORT).show();
                return null;
            }
            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = getActivity().getContentResolver().query(uri,
                    new String[]{PhoneLookup._ID}, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
                    cursor.close();
                    return contactId;
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return null;
    }

    /**
     * Adds one tappable chip per match, and tapping a chip removes it. Each match is then removed
     * from the name with String.replace, which removes every occurrence. If a character appears
     * twice, there are two chips: the first replace removes both copies and the second does
     * nothing.
     */
    private void showEmojis(String name) {
        ArrayList<String> emoji = extractEmojis(name);
        System.out.println(">>> emoji length....." + emoji);
        String textName = name;
        for (int i = 0; i < emoji.size(); i++) {
            TextView emojiView = new TextView(getContext());
            // Chip size and padding are scaled to the screen through PreferenceManager, the same
            // way as the name field.
            emojiView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleToWidth(37));
            emojiView.setTextColor(getResources().getColor(R.color.black));
            emojiView.setText(emoji.get(i) + "");
            emojiView.setPadding(
                    PreferenceManager.scaleToHeight(2),
                    PreferenceManager.scaleToHeight(2),
                    PreferenceManager.scaleToHeight(2),
                    PreferenceManager.scaleToHeight(2));
            emojiLayout.addView(emojiView);
            emojiView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    System.out.println(">>> onClicked emoji.....");
                    emojiLayout.removeView(view);
                }
            });
            textName = textName.replace(emoji.get(i), "");
        }
        // editName shows only the text part, and editedName keeps the same value as the base that
        // Done appends to.
        editedName = textName;
        editName.setText(textName);
    }

    /**
     * Trims the name, then returns false for an empty name without touching the provider.
     * Otherwise it runs one batch update, and any exception also returns false.
     */
    public boolean updateContactName(String newName, String contactId) {
        try {
            newName = newName.trim();
            if (newName.equals(""))
                return false;
            ContentResolver cr = getActivity().getContentResolver();
            // Only the structured-name data rows of this contact are updated. True means a row
            // took the new name.
            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            final ArrayList<ContentProviderOperation> ops = new ArrayList<>();
            if (!newName.equals(""))
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, params)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, newName)
                        .build());
            // The batch holds exactly one operation here, so result [0] is that update's outcome.
            return cr.applyBatch(ContactsContract.AUTHORITY, ops)[0].count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Called after a rename saved from this fragment. It receives the contact even when the
     * contact is about to be removed from this list.
     */
    public interface ContactChangeListener {
        void onContactChanged(Contact contact);
    }
}
