/*
 * Shows the phone's contacts in a scrollable, indexed list and lets the user append emojis to a
 * contact's name and write that name back to the system contacts provider. The list is filled in
 * one of two ways. When no sync is running and a saved JSON copy exists, it is read from
 * preferences; otherwise contacts arrive one by one from ContactUploadService callbacks until
 * onUploadComplete. In both paths favourite contacts are pushed to the top as starred rows.
 * Tapping a row opens the edit panel: onContactClick records the row, onEmojiAdded builds up to
 * five emoji views, and the Done button joins them onto the name, updates the provider and then
 * the list, the preferences and any registered update listener.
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
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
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
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.adapter.ContactAdapter;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.IndexLayoutManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.Emoji;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.EmojiListener;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews.EmojiKeyboardView;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactUploadService;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PermissionHelper;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.futuremind.recyclerviewfastscroll.FastScroller;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each implemented interface feeds this screen: adapter clicks open the editor, EmojiEditFragment
 * pushes edited contacts, the emoji keyboard adds emojis, and the upload service streams contacts
 * in.
 */
public class ContactsFragment extends Fragment implements ContactAdapter.OnContactClickListener, EmojiEditFragment.ContactChangeListener, EmojiListener, ContactUploadService.UploadListener {

    /**
     * Shared with contactsAdapter, so edits to this list show up once the adapter is notified.
     * Favourites appear twice: once as a starred row at the top and once at their normal place,
     * both pointing at the same Contact object.
     */
    public static ArrayList<Contact> contactList;
    /**
     * Contacts found by ContactUploadService while no listener was set; the list takes them over
     * when it starts listening.
     */
    public static ArrayList<Contact> pendingContacts;
    private RecyclerView contactsRecycler;
    private ContactAdapter contactsAdapter;
    private FastScroller fastScroller;
    private IndexLayoutManager indexLayoutManager;
    private EmojiKeyboardView emojiPanel;
    private Button doneButton, cancelButton;
    private ImageView profileImage;
    private RelativeLayout editEmojiLayout;
    private LinearLayout editEmojiLinear;
    private TextView nameEdit;
    private TextView animatedText;
    private AdManager adManager;

    /**
     * Upper bound on emoji views in the edit row, enforced by onEmojiAdded through emojiCount.
     */
    private final int maxEmojiCount = 5;
    private final String emojiPattern = "([\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee])";
    /**
     * Starts as the tapped contact's display name; Done appends the emoji texts to it to form the
     * new name.
     */
    private String editedName = "";
    private String phoneNumber = "";
    /**
     * Adapter position of the row being edited, or -1 when no edit is open; Done and Cancel both
     * reset it.
     */
    private int editingIndex = -1;
    private PermissionHelper permissionHelper;
    private MainActivity activity;
    private ContactInfo2 contactStore;
    /**
     * Screen position of the last emoji in the edit row, or of the empty row itself, kept current
     * by the layout listener in setUpEditPanel; it is the target of the emoji animation.
     */
    private int[] parentLocation = new int[2];
    /**
     * Screen position of the tapped keyboard emoji, read just before it is animated.
     */
    private int[] childLocation = new int[2];
    /**
     * Number of emoji views currently in the edit row; reset to 0 on each onContactClick and
     * lowered when an emoji view is tapped away.
     */
    private int emojiCount = 0;

    /**
     * Slides the view by the difference between the two points, e.g. from (100, 800) to (300, 200)
     * moves it by (200, -600) over 500 ms.
     */
    private void animateViewTo(View viewToAnimate, int startX, int startY, int toX, int toY) {
        TranslateAnimation anim = new TranslateAnimation(0, toX - startX, 0, toY - startY);
        anim.setDuration(500);
        // Without fill-after, the view returns to its own place when the animation ends, so the
        // tapped keyboard emoji stays on the keyboard.
        anim.setFillAfter(false);
        viewToAnimate.startAnimation(anim);

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animatedText.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Static, so one listener serves every instance; it is told about a contact only after a
     * rename the provider accepted.
     */
    private static ContactUpdateListener updateListener;

    public static void setUpdateListener(ContactUpdateListener contactUpdateListener) {
        updateListener = contactUpdateListener;
    }

    public interface ContactUpdateListener {
        void onContactChanged(Contact contact);
    }

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Loads the photo into the edit panel's profile image and falls back to a letter tile when
     * loading fails; pos is passed on as the tile's key.
     */
    private void loadProfileImage(String uri, final String displayName, final int pos) {
        // A null URI is turned into an empty string, so Glide never gets a null model.
        String uri2 = "";
        if (uri != null && uri.length() > 0) {
            uri2 = uri;
        }
        // submit() loads without binding to a view, so the listener is the only place the result
        // reaches profileImage.
        Glide.with(getContext())
                .load(uri2)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        profileImage.setImageDrawable(resource);
                        // Returning false lets Glide finish its own handling of the request as
                        // well.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure the display name is split on spaces for the tile; a null name
                        // or any exception in building the tile gives the default user icon.
                        try {
                            if (displayName != null) {
                                String tempName[] = displayName.split(" ");
                                setLetterTileImage(tempName, pos, profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }

                        } catch (Exception e1) {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return false;
                    }
                })
                .submit();
    }

    /**
     * Draws a tile for the name tokens: names starting with a digit or '+' get a numbered default
     * tile keyed by pos, other names get their initials.
     */
    private void setLetterTileImage(String tempName[], int pos, ImageView imgContactRounded) {
        LetterTileProvider mLetterTileProvider = new LetterTileProvider(getContext());
        int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        String initials;
        if(tempName.length>0) {
            try {
                if (tempName[0].length() > 0) {
                    char start = tempName[0].charAt(0);
                    // A leading digit or '+' marks a name that is really a phone number, e.g. "+1
                    // 555", so no letters are taken from it.
                    if (('0' <= start && start <= '9') || start == '+') {
                        try {
                            Bitmap b = mLetterTileProvider.createDefaultBitmap("" + pos + "", tileSize, tileSize);
                            imgContactRounded.setImageBitmap(b);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            imgContactRounded.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {

                        // Two tokens give two initials, e.g. "John Smith" gives "JS"; a single
                        // token gives one, e.g. "Madonna" gives "M".
                        if (tempName.length >= 2 && tempName[0].length() > 0 && tempName[1].length() > 0) {
                            initials = String.valueOf(tempName[0].charAt(0)) + String.valueOf(tempName[1].charAt(0));

                        } else if (tempName[0] != null && tempName[0].length() > 0) {
                            initials = String.valueOf(tempName[0].charAt(0));

                        } else if (tempName[1] != null && tempName[1].length() > 0) {
                            tempName[1].replaceAll(" ", "");
                            initials = String.valueOf(tempName[1].charAt(0));

                        } else {
                            initials = "##";
                        }

                        Bitmap letterTile = mLetterTileProvider.createLetterBitmap(initials, pos + "", tileSize, tileSize);
                        // The tile bitmap goes through Glide into the view rather than being set
                        // directly.
                        Glide.with(getContext()).load(letterTile).into(imgContactRounded);
                    }
                }
                // Returning here skips the default icon. When the first token is empty, e.g. "
                // Ann" splits to ["", "Ann"], the view keeps its current image.
                return;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        // Reached for an empty token array, e.g. a name of only spaces, or after an exception in
        // the initials branch.
        imgContactRounded.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Replaces contactList with the list stored as JSON in preferences and puts the favourites in
     * front as starred rows. An empty stored string gives an empty list. A JsonSyntaxException
     * leaves contactList as it was.
     */
    private void loadContacts() {
        Type type = new TypeToken<ArrayList<Contact>>() {
        }.getType();
        Gson gson = new Gson();
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                System.out.println(">>>> loading got data;;;;;;;;;;;;;" + PreferenceManager.getContactList());
                contactList = gson.fromJson(PreferenceManager.getContactList(), type);
                ArrayList<Contact> favContacts = contactStore.getFavoriteContacts();
                System.out.println(">>>> contact data size 222;;;;;;;;;;;;;" + contactList.size());
                // Reversing before inserting each one at index 0 keeps the favourites in their
                // original order: [A, B, C] is inserted as C, then B, then A, giving A, B, C at
                // the top.
                Collections.reverse(favContacts);
                for (int i = 0; i < favContacts.size(); i++) {
                    // Favourites are matched to list rows by display name; those with no matching
                    // row are skipped.
                    Contact tempContact = findContact(favContacts.get(i).getDisplayName());
                    if (tempContact != null) {
                        tempContact.setStarred(true);
                        contactList.add(0, tempContact);
                    }
                }
                System.out.println(">>>> contact data size with fav;;;;;;;;;;;;;" + contactList.size());
            } else {
                contactList = new ArrayList<Contact>();
                System.out.println(">>>> loading no data;;;;;;;;;;;;;");
            }

            System.out.println(">>>> loading started got contacts>>>>>>>");
            if (contactList == null) {
                contactList = new ArrayList<Contact>();
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    private void saveContacts() {
        ArrayList<Contact> tempContacts = new ArrayList<Contact>();
        // Starred rows are rebuilt from getFavoriteContacts on every load and after every upload,
        // as the same object as the contact's own row further down, so a starred row is stored
        // only at its last place: each contact is stored once.
        for (int i = 0; i < contactList.size(); i++) {
            // Example: [A*, B, A*] with both A rows the same object gives lastIndexOf(A) = 2, so
            // index 0 is skipped and [B, A] is saved.
            if (!contactList.get(i).isStarred() || contactList.lastIndexOf(contactList.get(i)) == i) {
                tempContacts.add(contactList.get(i));
            }
        }
        Gson gson = new Gson();
        String savedata = gson.toJson(tempContacts);
        PreferenceManager.setContactList(savedata);

    }

    /**
     * Returns the first row whose non-null display name equals the argument, or null when there is
     * none.
     */
    private Contact findContact(String displayName) {
        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getDisplayName() != null && contactList.get(i).getDisplayName().equals(displayName)) {
                return contactList.get(i);
            }
        }
        return null;
    }


    /**
     * Wires the banner ad, the recycler, the fast scroller and the index bar, then fills the list
     * from storage or registers for the live sync. The adapter starts with a fresh empty list, so
     * nothing from an earlier instance is shown.
     */
    private void setUpContactList(View view) {
        AdView bannerAdView = (AdView) view.findViewById(R.id.bannerAdView);
        adManager.loadBanner(bannerAdView);
        fastScroller = (FastScroller) view.findViewById(R.id.fastscroll);
        contactsRecycler = (RecyclerView) view.findViewById(R.id.contactsRecyclerView);
        contactsRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        contactList = new ArrayList<Contact>();
        contactsAdapter = new ContactAdapter(getContext(), contactList);
        contactsRecycler.setAdapter(contactsAdapter);
        fastScroller.setRecyclerView(contactsRecycler);
        // A saved list is used only when no upload is running; during a sync the saved JSON is not
        // read.
        if (!ContactUploadService.isUploading && !PreferenceManager.getContactList().equals("")) {
            // The finished sync saved every queued contact, so the queue is dropped.
            pendingContacts = null;
            loadContacts();
            // loadContacts assigns a new list object, so the adapter is handed it explicitly.
            contactsAdapter.setContacts(contactList);
            contactsAdapter.rebuildSections();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    contactsAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // The fast scroller stays hidden while contacts stream in and is shown again in
            // onUploadComplete.
            fastScroller.setVisibility(View.GONE);
            // From here on onContactFound appends to the same list the adapter holds.
            ContactUploadService.setListener(this);
            // Contacts queued before this list listened were found first, so they go in front.
            if (pendingContacts != null) {
                contactList.addAll(0, pendingContacts);
                pendingContacts.clear();
                contactsAdapter.rebuildSections();
                contactsAdapter.notifyDataSetChanged();
            }
        }
        fastScroller.setBubbleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setHandleColor(getResources().getColor(R.color.colorPrimary));
        fastScroller.setBubbleTextAppearance(R.style.StyledScrollerTextAppearance);
        contactsAdapter.setClickListener(this);

        // The index bar is attached to the same recycler, so it scrolls the list by section.
        indexLayoutManager = (IndexLayoutManager) view.findViewById(R.id.index_layout);
        indexLayoutManager.attachRecyclerView(contactsRecycler, true);


        contactsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }


    /**
     * Finds the contacts-provider ID for a phone number. It returns null for an empty number, when
     * contacts permission is missing (after a toast), when nothing matches or when the query
     * throws.
     */
    private String lookupContactId(String phoneNumber) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }
        try {

            if (permissionHelper.checkContactsPermission()) {
                // The number is URI-encoded so characters such as '+' or '#' survive in the lookup
                // path.
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
                String[] mPhoneNumberProjection = {ContactsContract.PhoneLookup._ID};

                String contactId = null;
                Cursor cursor = getActivity().getContentResolver().query(lookupUri, mPhoneNumberProjection, null, null, null);
                if (cursor != null) {
                    // Only the first matching contact is used when several share the number.
                    if (cursor.moveToFirst()) {
                        contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                        cursor.close();
                        return contactId;
                    }
                    cursor.close();
                }
            } else {
                Toast.makeText(getContext(), "Please give contact read permission.", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pauses the calling thread for delay milliseconds before showing the emoji keyboard; a delay
     * of zero or less skips the pause.
     */
    private void showEmojiPanel(int delay) {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        emojiPanel.getKeyboardLayout().setVisibility(View.VISIBLE);
    }

    /**
     * Binds the edit panel and its buttons. Cancel discards the pending emojis. Done builds the
     * new name, writes it to the provider and, on success, to the list row.
     */
    private void setUpEditPanel(View view) {
        editEmojiLayout = (RelativeLayout) view.findViewById(R.id.editEmojiLayout);
        editEmojiLinear = (LinearLayout) view.findViewById(R.id.editEmojiLinear);
        profileImage = (ImageView) view.findViewById(R.id.imgUserProfile);
        animatedText = (TextView) view.findViewById(R.id.txtViewToAnimate);
        cancelButton = (Button) view.findViewById(R.id.btnCancel);
        doneButton = (Button) view.findViewById(R.id.btnDone);
        nameEdit = (TextView) view.findViewById(R.id.txtEditName);

        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleToWidth(40));
        // The on-screen keyboard is kept from opening on focus, so the name is changed only
        // through the emoji panel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            nameEdit.setShowSoftInputOnFocus(false);
        } else {
            nameEdit.setTextIsSelectable(true);
        }
        // Runs on every layout pass and is never removed, so parentLocation always follows the
        // newest emoji added to the row.
        editEmojiLinear.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (editEmojiLinear.getChildCount() == 0) {
                    editEmojiLinear.getLocationOnScreen(parentLocation);
                } else {
                    editEmojiLinear.getChildAt(editEmojiLinear.getChildCount() - 1).getLocationOnScreen(parentLocation);
                }
            }
        });

        AppCompatActivity baseActivity = (AppCompatActivity) getActivity();
        emojiPanel = new EmojiKeyboardView(baseActivity, view, this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the editor and drops the emoji views without touching the contact;
                // emojiCount is reset at the next onContactClick.
                editEmojiLayout.setVisibility(View.GONE);
                hideEmojiPanel(5);
                editEmojiLinear.removeAllViews();
                editingIndex = -1;

            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ID is looked up by phone number before the name is built; a null ID is
                // passed on, and updateContactName then returns false when the update fails.
                String contactId = lookupContactId(phoneNumber);
                System.out.println(">>> final name::::" + editEmojiLinear.getChildCount());
                // Emojis are appended in row order: "Sam" with row texts "X" and "Y" becomes
                // "SamXY".
                StringBuilder builder = new StringBuilder(editedName);
                for (int i = 0; i < editEmojiLinear.getChildCount(); i++) {
                    builder.append(((TextView) editEmojiLinear.getChildAt(i)).getText().toString());
                }
                editedName = builder.toString();
                boolean updated = updateContactName(editedName, contactId);
                editEmojiLayout.setVisibility(View.GONE);
                hideEmojiPanel(5);
                // editingIndex is -1 when no edit is open. It is the adapter position from
                // onContactClick and indexes contactList directly. A rename the contacts provider
                // did not take leaves the row as it was.
                if (editingIndex >= 0 && updated) {
                    contactList.get(editingIndex).setDisplayName(editedName);
                    contactsAdapter.notifyDataSetChanged();
                    saveContacts();
                    if (updateListener != null) {
                        updateListener.onContactChanged(contactList.get(editingIndex));
                    }
                    editingIndex = -1;
                    Toast.makeText(getContext(), "Contact updated successfully.", Toast.LENGTH_LONG).show();
                }
                // Cleared after the update, because the loop above reads the emoji texts from
                // these views.
                editEmojiLinear.removeAllViews();
            }
        });
    }

    /**
     * Same pause as showEmojiPanel, then hides the emoji keyboard.
     */
    private void hideEmojiPanel(int delay) {
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        emojiPanel.getKeyboardLayout().setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View contactView = inflater.inflate(R.layout.fragment_contacts, container, false);
        // These helpers are set before the setup calls, which use activity, contactStore and
        // adManager.
        activity = (MainActivity) getActivity();
        contactStore = new ContactInfo2(getContext());
        permissionHelper = new PermissionHelper(getContext());
        adManager = AdManager.getInstance(getContext());
        setUpContactList(contactView);
        setUpEditPanel(contactView);
        // Registers this fragment to receive contacts edited in EmojiEditFragment through
        // onContactChanged.
        EmojiEditFragment.setEditListener(this);
        return contactView;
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
     * Adds the tapped emoji to the edit row and animates the tapped key towards the row's end;
     * once five are present it only shows a toast.
     */
    @Override
    public void onEmojiAdded(Emoji emoji, final View view) {
        if (emojiCount < maxEmojiCount) {
            TextView textView = new TextView(getContext());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, PreferenceManager.scaleToWidth(37));
            textView.setTextColor(getResources().getColor(R.color.black));
            textView.setText("" + emoji.getEmoji());
            textView.setPadding(PreferenceManager.scaleToHeight(2), PreferenceManager.scaleToHeight(2), PreferenceManager.scaleToHeight(2), PreferenceManager.scaleToHeight(2));
            editEmojiLinear.addView(textView);
            animatedText.setText("" + emoji.getEmoji());
            // A one-shot layout listener reads the tapped view's position after layout and removes
            // itself, so each tap animates only once.
            final ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getLocationOnScreen(childLocation);
                    // Animate the tapped emoji towards the end of the edit row
                    animateViewTo(view, childLocation[0], childLocation[1], parentLocation[0], parentLocation[1]);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Before API 16 only the older, differently named removal method exists.
                        observer.removeOnGlobalLayoutListener(this);
                    } else {
                        observer.removeGlobalOnLayoutListener(this);
                    }

                }
            });
            // Tapping an emoji in the row removes it and frees one slot under the limit.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editEmojiLinear.removeView(v);
                    emojiCount--;
                }
            });
            emojiCount++;
        } else {
            Toast.makeText(getContext(), "You can add maximum " + maxEmojiCount + " emojis at a time.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Replaces the first row whose contact ID matches the edited contact, ignoring case, and
     * redraws only that row. Rows with a null ID are never matched.
     */
    @Override
    public void onContactChanged(Contact contact) {
        System.out.println(">>>> updated contact :::" + contact.getDisplayName());

        for (int i = 0; i < contactList.size(); i++) {
            if (contactList.get(i).getContactId() != null && contactList.get(i).getContactId().equalsIgnoreCase(contact.getContactId())) {
                System.out.println(">>>> updated contact found:::" + contact.getDisplayName());
                contactList.set(i, contact);
                contactsAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Called by the upload service for each contact found; it appends the contact and rebuilds the
     * sections before the insertion is shown on the UI thread.
     */
    @Override
    public void onContactFound(Contact contact, int currentContact, int totalContacts) {
        contactList.add(contact);
        contactsAdapter.rebuildSections();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The index is read when the runnable runs, so it points at the current last row.
                contactsAdapter.notifyItemInserted(contactList.size() - 1);
            }
        });
    }

    /**
     * Stores what Done needs: the starting name, the phone number for the ID lookup and the
     * adapter position. It also resets the emoji count before opening the editor.
     */
    @Override
    public void onContactClick(String uri, String phoneNumber, final String displayName, final int position) {

        editedName = displayName;
        emojiCount = 0;
        this.phoneNumber = phoneNumber;
        editingIndex = position;
        nameEdit.setText(displayName);
        editEmojiLayout.setVisibility(View.VISIBLE);
        showEmojiPanel(5);
        loadProfileImage(uri, displayName, position);
    }


    /**
     * Writes a new display name to the structured-name data row of the given contact ID. It
     * returns true only when the provider reports at least one row changed.
     */
    public boolean updateContactName(String givenName, String contactId) {
        try {
            // Surrounding spaces are dropped, e.g. "  Sam X " becomes "Sam X"; a name of only
            // spaces returns false without a provider call.
            givenName = givenName.trim();
            if(givenName.equals("")){
                return false;
            }
            ContentResolver mContentResolver = getActivity().getContentResolver();
            // Limits the update to rows of this contact whose MIME type is a structured name,
            // leaving phone, email and other data rows untouched.
            String where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
            String[] params = new String[]{contactId, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            if (!givenName.equals("")) {
                ops.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, params)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, givenName)
                        .build());
            }
            // True only when the contact's name row took the new name.
            return mContentResolver.applyBatch(ContactsContract.AUTHORITY, ops)[0].count > 0;
        } catch (Exception e) {
            // Any failure of the batch, such as a missing write permission or a rejected
            // operation, is reported as false.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Called when the sync ends. It puts favourites on top as starred rows in the same way
     * loadContacts does, animating each insertion at index 0, then refreshes the whole list and
     * shows the fast scroller.
     */
    @Override
    public void onUploadComplete() {
        ArrayList<Contact> favContacts = contactStore.getFavoriteContacts();
        System.out.println(">>>> fav contact data size 111;;;;;;;;;;;;;" + favContacts.size());
        // Reversed for the same reason as in loadContacts, so the first favourite ends up at row
        // 0.
        Collections.reverse(favContacts);
        for (int i = 0; i < favContacts.size(); i++) {
            Contact tempContact = findContact(favContacts.get(i).getDisplayName());
            if (tempContact != null) {
                tempContact.setStarred(true);
                contactList.add(0, tempContact);
                contactsAdapter.rebuildSections();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        contactsAdapter.notifyItemInserted(0);
                    }
                });

            }
        }
        // A full refresh after the per-row insertions leaves the adapter in step with the list,
        // even if some queued notifications have not run yet.
        contactsAdapter.notifyDataSetChanged();
        fastScroller.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
