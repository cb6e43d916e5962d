/*
 * Shows one device contact's profile screen. onCreate turns the intent's phone number into a
 * contact id through a phone lookup and reads the favorite flag and number types through
 * ContactInfo2. It then builds the toolbar, the views, the header photo or letter tile, the
 * phone-number rows and the WhatsApp rows, in that order. Two AsyncTasks fill in the rest
 * afterwards: ContactLoader writes the numbers, emails and addresses into shared fields that the
 * call, message, email and block dialogs read, and CallLogLoader fills the recent-calls list.
 * Blocked numbers and the saved contact list are stored as Gson JSON strings in PreferenceManager,
 * and the options menu edits, shares, deletes, favorites or blocks the contact.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.activity;

import android.app.Dialog;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.ads.AdManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.adapter.CallLogAdapter;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.CustomTextView;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetail;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo2;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PermissionHelper;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Listens for clicks on the call, message and email layouts. Its fields are filled in a fixed
 * order: onCreate sets contactId, phoneNumber and numberTypes, the view setup follows, and
 * ContactLoader fills contacts and emails later on a background thread.
 */
public class UserProfileActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {

    /**
     * The two WhatsApp data mime types serve two purposes. They filter the Data rows when the data
     * id is looked up, and the same string becomes the intent type when that row is opened.
     */
    private final String videoCallMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.video.call";
    private final String voipCallMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call";
    /**
     * Taken from the contactNumber extra. It becomes the header title when the contact has no
     * display name, and it is the number used by single-number actions when contacts is null or
     * empty.
     */
    public String phoneNumber = "";
    /**
     * Starts empty. onCreate replaces it with the phone-lookup result, which is null when no
     * contact matches, when contacts permission is missing or when the query fails. Every
     * ContactInfo2 query and every menu action uses this value.
     */
    public String contactId = "";
    private LetterTileProvider letterTileDrawer;
    private int tileSize;
    /**
     * Kept so that onBackPressed can cancel the background load before the activity goes away.
     */
    private ContactLoader contactLoader;
    private boolean isFavorite = false;
    /**
     * Color list from R.array.letter_tile_colors. setActionIcon reads it by fixed index, and the
     * header fallback picks a random index within its length.
     */
    private TypedArray tileColors;
    /**
     * Null until ContactLoader finishes, which is why showActionDialog checks for null. Each
     * item's getName() is passed as the row title and dialed or messaged, and getNumber() becomes
     * the subtitle.
     */
    private ArrayList<ContactDetail> contacts;
    private ArrayList<ContactDetail> emails;
    private ArrayList<ContactDetail> addresses;
    /**
     * Maps a Phone.TYPE_* constant to the numbers of that type. Both row builders skip TYPE_CUSTOM
     * and remove duplicates from each list in place before reading it.
     */
    private HashMap<Integer, ArrayList<String>> numberTypes;
    private TextView nameLabel, recentCallsLabel;

    private LinearLayout whatsAppLayout, phoneNumbersLayout, callLayout, msgLayout, emailLayout;
    /**
     * Set in onCreateOptionsMenu. toggleBlock calls findItem on it, so blocking only works once
     * the menu has been created.
     */
    private Menu optionsMenu;
    private ContactInfo2 contactInfo;
    private ImageView profileImage;
    private CircleImageView profileTile;
    private PermissionHelper permissionChecker;
    private RecyclerView callLogRecycler;
    private CallLogAdapter callLogAdapter;
    private AdManager adManager;
    /**
     * Reads the number from the view's tag, which addPhoneNumberRows sets on each row. A view
     * without a tag does nothing.
     */
    private View.OnClickListener callClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String number = v.getTag().toString();
                AppUtils.callNumber(UserProfileActivity.this, number);
            }
        }
    };

    /**
     * Same tag protocol as callClickListener, but it opens an SMS instead of a call.
     * addPhoneNumberRows sets the tag on each row's message icon.
     */
    private View.OnClickListener msgClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getTag() != null) {
                String number = v.getTag().toString();
                AppUtils.sendSms(UserProfileActivity.this, number);
            }
        }
    };
    /**
     * Gson needs the full generic type List<Contact> to rebuild typed elements. loadSavedContacts
     * uses this token.
     */
    Type listType = new TypeToken<List<Contact>>() {
    }.getType();

    /**
     * Builds the dialog's header icon: a bitmap chosen by action type, drawn on a tile-color
     * background at tileSize. For example, "Msg" uses color index 4 and icn_msg. An unknown type
     * keeps index 0 with user_thumb. Any exception, such as a failed decode, shows the plain
     * default icon instead.
     */
    private void setActionIcon(ImageView actionIcon, String type) {

        try {
            final Resources res = getResources();
            Bitmap bitmap;
            int colorIndex = 0;
            switch (type) {
                case "Call":
                    colorIndex = 6;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.icn_call);
                    break;
                case "Msg":
                    colorIndex = 4;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.icn_msg);
                    break;

                case "Email":
                    colorIndex = 2;
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.email);
                    break;

                default:
                    bitmap = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
                    break;
            }
            // getColor falls back to light_gray when the chosen index holds no color.
            actionIcon.setImageBitmap(letterTileDrawer
                    .createColoredBitmap(tileSize, tileSize,
                            tileColors.getColor(colorIndex,
                                    getResources().getColor(R.color.light_gray)),
                            bitmap));
        } catch (Exception e) {
            e.printStackTrace();
            actionIcon.setImageResource(R.drawable.ic_user_default_white);

        }
    }

    /**
     * Adds one vertical row to layout. The title shows the number argument and the subtitle the
     * name argument. i is the row position: i of 1 or more adds a 35px top margin to separate
     * rows. i of -1 marks a placeholder, which gets only the title and no click handler.
     */
    private void addContactRow(LinearLayout layout, int i, String number, String name, final String action, String mode) {


        LinearLayout lyt = new LinearLayout(UserProfileActivity.this);
        lyt.setOrientation(LinearLayout.VERTICAL);

        final LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams
                (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                        .WRAP_CONTENT);

        if (i >= 1) {
            rowParams.setMargins(0, 35, 0, 0);
        }
        lyt.setLayoutParams(rowParams);

        final CustomTextView titleView = new CustomTextView(UserProfileActivity.this);
        titleView.setFont(getResources().getString(R.string.font_helvetica_neue_regular));
        titleView.setText(number);
        titleView.setTextSize(18);

        // With no subtitle the title gets a small top margin of its own so it still sits clear of
        // the row edge.
        if (name.equalsIgnoreCase("")) {

            final LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams
                    (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                            .WRAP_CONTENT);
            titleParams.setMargins(0, 5, 0, 0);
            titleView.setLayoutParams(titleParams);
        }
        lyt.addView(titleView);

        if (i != -1) {
            final CustomTextView subTitleView = new CustomTextView(UserProfileActivity.this);
            subTitleView.setFont(getResources().getString(R.string.font_montserrat_light));
            subTitleView.setText(name);
            if (name.equalsIgnoreCase("")) {
                subTitleView.setVisibility(View.GONE);
            } else {

                final LinearLayout.LayoutParams subTitleParams = new LinearLayout.LayoutParams
                        (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams
                                .WRAP_CONTENT);
                // The negative top margin pulls the subtitle up under the title.
                subTitleParams.setMargins(0, -5, 0, 0);
                subTitleView.setLayoutParams(subTitleParams);
            }
            lyt.addView(subTitleView);


            // The click reads the title's current text and dispatches on action. "Block" toggles
            // that number's blocked state, and an action with no matching case does nothing.
            lyt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    switch (action) {
                        case "Call":
                            AppUtils.callNumber(UserProfileActivity.this, titleView.getText().toString());
                            break;

                        case "Msg":
                            AppUtils.sendSms(UserProfileActivity.this, titleView.getText().toString());
                            break;

                        case "Email":
                            AppUtils.sendEmail(UserProfileActivity.this, titleView.getText().toString());
                            break;

                        case "Address":
                            AppUtils.openMap(UserProfileActivity.this, titleView.getText().toString());
                            break;

                        case "Block":
                            final String number = titleView.getText().toString();
                            toggleBlock(number);
                            break;

                    }
                }
            });
        }
        layout.addView(lyt);
    }

    /**
     * Fills a dialog list with one row per entry, passing the list index so only rows after the
     * first are spaced. Call, Block and Msg read contacts, and Email reads emails. An empty list
     * yields a single placeholder row with index -1 and an empty action, so nothing in it is
     * clickable. Any other action string adds nothing.
     */
    private void addContactRows(LinearLayout layout, String action) {

        switch (action) {
            case "Call":

                if (contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addContactRow(layout, i, contacts.get(i).getName(), contacts.get(i).getNumber(), "Call", "Dialog");
                    }
                } else {
                    addContactRow(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Block":

                if (contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addContactRow(layout, i, contacts.get(i).getName(), contacts.get(i).getNumber(), "Block", "Dialog");
                    }
                } else {
                    addContactRow(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;
            case "Msg":

                if (contacts.size() > 0) {
                    for (int i = 0; i < contacts.size(); i++) {
                        addContactRow(layout, i, contacts.get(i).getName(), contacts.get(i).getNumber(), "Msg", "Dialog");
                    }
                } else {
                    addContactRow(layout, -1, "No Contact Found.", "", "", "Dialog");
                }
                break;

            case "Email":

                if (emails.size() > 0) {
                    for (int i = 0; i < emails.size(); i++) {
                        addContactRow(layout, i, emails.get(i).getName(), emails.get(i).getNumber(), "Email", "Dialog");
                    }
                } else {
                    addContactRow(layout, -1, "No Email Found.", "", "", "Dialog");
                }
                break;

        }

    }

    /**
     * Opens an smsto: URI restricted to the com.whatsapp package. startActivity throws
     * ActivityNotFoundException when no activity in that package handles it, and nothing here
     * catches it.
     */
    private void openWhatsAppSms(String numberOrName) {
        Uri uri = Uri.parse("smsto:" + numberOrName);
        Intent i = new Intent(Intent.ACTION_SENDTO, uri);
        i.putExtra("sms_body", "");
        i.setPackage("com.whatsapp");
        startActivity(i);
    }

    private void openWhatsAppContact(String mimeType, String numberOrName) {

        String contactId = findWhatsAppContactId(getContactIdByNumber(numberOrName), mimeType);
        if (contactId != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("content://com.android.contacts/data/"
                    + contactId), mimeType);
            intent.setPackage("com.whatsapp");

            startActivity(intent);
        } else {
            Toast.makeText(this, "cannot find this contact on whatsapp", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds or removes one entry in the blocked list stored as JSON. An empty or unparsable store
     * starts from an empty list. The entry's fields are filled from unusual sources: photoUri
     * holds the digits-only number, name holds the contact id, id holds the profile photo URI and
     * label holds the display name. Whether an entry counts as already present depends on
     * ContactInfo.equals. The whole list is written back on every call, even when nothing changed.
     */
    private void setContactBlocked(String number, boolean value) {
        final Type listType = new TypeToken<List<ContactInfo>>() {
        }.getType();
        ArrayList<ContactInfo> contactList;

        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                contactList = new Gson().fromJson(PreferenceManager.getBlockedContacts(), listType);
            } else {
                contactList = new ArrayList<>();
            }
        } catch (final Exception e) {
            contactList = new ArrayList<>();
        }

        // Keeps only the digits, so "+12 34-56" becomes "123456".
        final String numbPart = number.replaceAll("[^0-9]", "");
        final ContactInfo contactInfo = new ContactInfo();
        contactInfo.setPhotoUri(numbPart);
        contactInfo.setNumber(number);
        contactInfo.setName(contactId);
        contactInfo.setId(this.contactInfo.photoUri);
        contactInfo.setLabel(this.contactInfo.displayName);

        String msg = "Contact already blocked.";

        // Adding requires value true and the entry absent, and removing requires value false and
        // the entry present. Any other combination leaves the list as is, and the toast then reads
        // "Contact already blocked.", including when the call was an unblock of an entry that was
        // not in the list.
        if (!contactList.contains(contactInfo) && value) {

            contactList.add(contactInfo);
            msg = "Contact blocked.";
        } else if (contactList.contains(contactInfo) && !value) {

            contactList.remove(contactInfo);
            msg = "Contact unblocked.";
        }

        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();

        for (final ContactInfo ct : contactList) {

            Log.d("", "blockContact: " + ct);
        }

        final String json = new Gson().toJson(contactList);
        PreferenceManager.setBlockedContacts(json);
    }

    /**
     * Deduplicates in place. Spaces are stripped first, so "0123 45" and "012345" collapse into
     * one entry, while "012-345" stays distinct. The list is refilled from a HashSet, so the
     * original order is not kept. A null element stops the stripping at that point, and the
     * exception is caught.
     */
    private void removeDuplicateNumbers(ArrayList<String> numbers) {
        try {
            for (int i = 0; i < numbers.size(); i++) {
                numbers.set(i, numbers.get(i).replaceAll(" ", ""));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HashSet<String> hs = new HashSet<>();
        hs.addAll(numbers);
        numbers.clear();
        numbers.addAll(hs);
    }

    //Load letter tile drawable
    private void loadLetterTile(String titles[], int atomicColor4Number, ImageView photoImageTile) {
        if (titles.length > 0) {
            try {
                if (titles[0].length() > 0) {
                    char letterTitle = titles[0].charAt(0);
                    if (('0' <= letterTitle && letterTitle <= '9') || letterTitle == '+') {
                        try {

                            photoImageTile.setImageBitmap(letterTileDrawer.createDefaultBitmap("" +
                                            atomicColor4Number
                                    , tileSize, tileSize));


                        } catch (Exception e) {
                            e.printStackTrace();
                            photoImageTile.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(UserProfileActivity.this);
                        Bitmap letterTile;
                        // Two initials need a second word with at least one character. Otherwise
                        // only the first word's initial is used.
                        if (titles.length >= 2 && titles[0].length() > 0 && titles[1].length() > 0) {
                            char firstCharacter = titles[0].charAt(0);
                            char lastCharacter = titles[1].charAt(0);
                            String title = String.valueOf(firstCharacter) + String.valueOf(lastCharacter);
                            letterTile = tileProvider.createLetterBitmap(title, atomicColor4Number + "", tileSize, tileSize);
                        } else if (titles[0] != null && titles[0].length() > 0) {
                            char firstCharacter = 0;
                            if (titles[0] != null) {
                                firstCharacter = titles[0].charAt(0);
                            }
                            String title = String.valueOf(firstCharacter);
                            letterTile = tileProvider.createLetterBitmap(title, atomicColor4Number + "", tileSize, tileSize);
                        } else if (titles[1] != null && titles[1].length() > 0) {
                            char firstCharacter;
                            titles[1].replaceAll(" ", "");
                            firstCharacter = titles[1].charAt(0);
                            String title = String.valueOf(firstCharacter);
                            letterTile = tileProvider.createLetterBitmap(title, atomicColor4Number + "", tileSize, tileSize);
                        } else {
                            String title = "##";
                            letterTile = tileProvider.createLetterBitmap(title, atomicColor4Number + "", tileSize, tileSize);
                        }
                        photoImageTile.setImageBitmap(letterTile);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                photoImageTile.setImageResource(R.drawable.ic_user_default_white);
            }
        } else {
            photoImageTile.setImageResource(R.drawable.ic_user_default_white);
        }
    }

    /**
     * The contact id is matched against CONTACT_ID. Returns the Data._ID of the last matching
     * row, which openWhatsAppContact appends to the data URI. A null id is concatenated into the
     * text "null", which matches no row.
     */
    private String findWhatsAppContactId(String contactId, String mimeType) {
        Cursor cursor = null;
        String dataId = null;

        try {
            String[] projection = {ContactsContract.Data.CONTACT_ID, ContactsContract.Data.MIMETYPE,
                    ContactsContract.Data._ID, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.Data.DATA3};
            // The three conditions are bound through selectionArgs, so a null id reaches the query
            // as the text "null" via contactId + "".
            String selection = ContactsContract.Data.MIMETYPE + " =? and "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + "=? and "
                    + ContactsContract.Data.CONTACT_ID + "=?";
            String[] selectionArgs = {mimeType,
                    "com.whatsapp", contactId + ""};

            cursor = getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI, projection, selection, selectionArgs, null
            );

            // dataId is overwritten on each row, so the last matching row wins. A null cursor
            // throws inside the try, and the method returns null.
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
                    dataId = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                    final String[] projection2 = {ContactsContract.Contacts.DISPLAY_NAME};
                    Cursor dataCursor = getContentResolver().query(
                            ContactsContract.Contacts.CONTENT_URI, projection2, ContactsContract.Contacts._ID + " =?", new String[]{id}, null
                    );
                    while (dataCursor.moveToNext()) {
                    }
                    dataCursor.close();
                }
            }
        } catch (Exception e) {
        } finally {
            // The outer cursor is closed on every path, including after the exception is
            // swallowed.
            if (cursor != null)
                cursor.close();
        }

        return dataId;
    }

    /**
     * Finds the contact's LOOKUP_KEY by _ID and shares its vCard URI through an ACTION_SEND
     * chooser-less intent of type text/x-vcard, with the display name as the subject. The id is
     * concatenated into the selection, so a null id produces "_ID = null", which matches no row.
     * With no row found nothing is sent, and the cursor is still closed.
     */
    private void shareContact(String id) {

        System.out.println(">>> sharing contact:::" + id);

        Cursor cur = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts.LOOKUP_KEY},
                ContactsContract.Contacts._ID + " = " + id, null, null);

        System.out.println(">>> sharing contact 11:::" + cur.getCount());
        if (cur.moveToFirst()) {
            final String lookupKey = cur.getString(0);
            final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);

            final Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("text/x-vcard");
            i.putExtra(Intent.EXTRA_STREAM, uri);
            i.putExtra(Intent.EXTRA_SUBJECT, contactInfo.displayName);
            startActivity(i);
        }
        cur.close();
    }

    /**
     * Turns a Phone.TYPE_* constant into the row label. Any type not listed here, such as a fax
     * type, is shown as "Mobile". addPhoneNumberRows never passes TYPE_CUSTOM, because it skips
     * that key.
     */
    private String numberTypeLabel(int numberType) {

        System.out.println(">>>> number type is::::" + numberType);
        String label = "";

        switch (numberType) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:

                label = "Mobile";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:

                label = "Home";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:

                label = "Work";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:

                label = "Other";
                break;

            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:

                label = "Custom";
                break;

            default:

                label = "Mobile";
                break;
        }

        return label;
    }

    private void editContact(String id) {

        Intent intent = new Intent(Intent.ACTION_EDIT);
        // The id is the numeric contact id, so it is appended to the contacts URI; the editor
        // result comes back with request code 1001.
        Uri uri = Uri.parse(ContactsContract.Contacts.CONTENT_URI + "/" + id);
        intent.setData(uri);
        startActivityForResult(intent, 1001);
    }

    /**
     * Asks for confirmation before deleting. Delete removes every raw contact with this CONTACT_ID
     * in one batch. Only if the batch succeeds is the matching entry dropped from the saved list
     * and a success toast shown. Both batch exceptions show a failure toast, and the dialog is
     * dismissed on every path. The activity stays open afterwards.
     */
    private void confirmDeleteContact(String id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Delete Contact");
        builder.setMessage("Delete this contact ?");

        builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                try {
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                    operations.add(ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI)
                            .withSelection(ContactsContract.RawContacts.CONTACT_ID + " = ?", new String[]{id})
                            .build());
                    try {
                        getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                        removeSavedContact(id);
                        Toast.makeText(UserProfileActivity.this, "Contact deleted successfully.", Toast.LENGTH_LONG).show();
                    } catch (RemoteException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    } catch (OperationApplicationException e) {
                        Toast.makeText(UserProfileActivity.this, "Unable to delete contact.", Toast.LENGTH_LONG).show();
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog.dismiss();
            }

        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
        AlertDialog alert = builder.create();
        alert.show();


    }

    /**
     * Removes at most one saved entry, the first whose raw name equals idName ignoring case.
     * confirmDeleteContact passes the contact id here. The list is saved again even when nothing
     * matched.
     */
    private void removeSavedContact(String idName) {
        final ArrayList<Contact> contactArrayList = loadSavedContacts();

        for (int i = 0; i < contactArrayList.size(); i++) {
            if (contactArrayList.get(i).getRawName().equalsIgnoreCase(idName)) {
                contactArrayList.remove(i);
                break;
            }
        }
        PreferenceManager.setContactList(new Gson().toJson(contactArrayList));
    }

    //get contact id by number from native contacts
    private String getContactIdByNumber(String phoneNumber) {

        if (TextUtils.isEmpty(phoneNumber)) {
            return null;
        }

        try {
            if (permissionChecker.checkContactsPermission()) {


                Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

                Cursor cursor = getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);

                if (cursor != null) {

                    if (cursor.moveToFirst()) {

                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));

                        cursor.close();

                        return contactId;
                    } else {

                        cursor.close();
                        return null;
                    }
                }
            } else {

                Toast.makeText(this, "Please give contact read permission.", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * For Call, Msg and Block, zero or one known number acts at once without a dialog, and more
     * than one opens a list dialog. While contacts is still null, because ContactLoader has not
     * finished, or is empty, phoneNumber is used instead, and a null phoneNumber only shows a
     * toast. Email shows a toast when there is no address. The dialog is shown before its rows are
     * added, and the Block list reuses the call icon.
     */
    private void showActionDialog(final String type) {

        final Dialog dialog = new Dialog(this);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.contact_detail_dialog);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Applies the window animation style through the dialog's own layout attributes, so it
        // affects only this dialog.
        dialog.getWindow().getAttributes().windowAnimations = R.style.confirmDeleteAnimation;

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);


        final LinearLayout lyt_data = (LinearLayout) dialog.findViewById(R.id.linear_data);
        final ImageView actionIcon = (ImageView) dialog.findViewById(R.id.imgAction);

        switch (type) {
            case "Call":

                if (contacts == null || contacts.size() <= 1) {

                    String number = "";
                    if (contacts != null && contacts.size() > 0) {
                        number = contacts.get(0).getName();
                    } else {
                        if (phoneNumber != null) {
                            number = phoneNumber;
                        } else {
                            Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    AppUtils.callNumber(UserProfileActivity.this, number);
                } else {
                    dialog.show();
                    setActionIcon(actionIcon, "Call");
                    addContactRows(lyt_data, "Call");
                }
                break;

            case "Msg":

                if (contacts == null || contacts.size() <= 1) {

                    String number = "";
                    if (contacts != null && contacts.size() > 0) {
                        number = contacts.get(0).getName();
                    } else {
                        if (phoneNumber != null) {
                            number = phoneNumber;
                        } else {
                            Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    AppUtils.sendSms(UserProfileActivity.this, number);
                } else {
                    dialog.show();
                    setActionIcon(actionIcon, "Msg");
                    addContactRows(lyt_data, "Msg");
                }
                break;

            case "Email":

                if (emails == null || emails.size() <= 1) {

                    if (emails != null && emails.size() > 0) {
                        AppUtils.sendEmail(UserProfileActivity.this, emails.get(0).getName());
                    } else {

                        Toast.makeText(this, "No email address found.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    dialog.show();
                    setActionIcon(actionIcon, "Email");
                    addContactRows(lyt_data, "Email");
                }
                break;

            case "Block":

                if (contacts == null || contacts.size() <= 1) {

                    String number = "";
                    if (contacts != null && contacts.size() > 0) {
                        number = contacts.get(0).getName();
                    } else {
                        if (phoneNumber != null) {
                            number = phoneNumber;
                        } else {
                            Toast.makeText(this, "No contact found.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    toggleBlock(number);
                } else {
                    dialog.show();
                    setActionIcon(actionIcon, "Call");
                    addContactRows(lyt_data, "Block");
                }
                break;

        }

    }

    /**
     * The direction comes from the stored state: a number that is already blocked gets unblocked,
     * and any other number gets blocked. The menu title is set to the next available action,
     * "Block" after unblocking and "Unlock" after blocking. optionsMenu must already exist.
     */
    private void toggleBlock(final String number) {
        boolean blockValue = true;

        if (AppUtils.isBlockedNumber(number)) {
            blockValue = false;
            optionsMenu.findItem(R.id.menu_block).setTitle("Block");
        } else {
            blockValue = true;
            optionsMenu.findItem(R.id.menu_block).setTitle("Unlock");
        }
        setContactBlocked(number, blockValue);
    }

    /**
     * Must run after onCreate has set phoneNumber and adManager, because the call-log task
     * captures phoneNumber when it is built here and the banner is loaded through adManager. It
     * also prepares letterTileDrawer, tileSize and tileColors, which loadHeader and setActionIcon
     * rely on.
     */
    private void initViews() {

        //get the size dimension for the TileDrawable
        letterTileDrawer = new LetterTileProvider(UserProfileActivity.this);
        tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size_large);

        //retrieve the color list for the TileDrawable's background
        tileColors = getResources().obtainTypedArray(R.array.letter_tile_colors);

        profileImage = (ImageView) findViewById(R.id.imgProfile);
        profileTile = (CircleImageView) findViewById(R.id.imgProfileTile);

        profileTile.setVisibility(View.GONE);
        nameLabel = (TextView) findViewById(R.id.txtName);
        recentCallsLabel = (TextView) findViewById(R.id.txtRecent);
        callLayout = (LinearLayout) findViewById(R.id.lyt_call);
        msgLayout = (LinearLayout) findViewById(R.id.lyt_msg);
        emailLayout = (LinearLayout) findViewById(R.id.lyt_email);
        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);

        callLogRecycler = (RecyclerView) findViewById(R.id.userDetailCallLogRecycler);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        callLogRecycler.setLayoutManager(layoutManager);

        // The task keeps its own copy of phoneNumber, so later changes to the field do not affect
        // this load.
        CallLogLoader callerLoader = new CallLogLoader(phoneNumber);
        callerLoader.execute();
        phoneNumbersLayout = (LinearLayout) findViewById(R.id.phoneNumbersLayout);
        whatsAppLayout = (LinearLayout) findViewById(R.id.whatsAppLayout);
        // Hidden until addAccountTypeRows adds at least one row.
        whatsAppLayout.setVisibility(View.GONE);


        // Load banner ad
        final AdView bannerAdView = (AdView) findViewById(R.id.bannerAdView);
        adManager.loadBanner(bannerAdView);
    }

    /**
     * The navigation button returns RESULT_OK and finishes the activity.
     */
    private void setupToolbar() {
        final Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                setResult(RESULT_OK);
                finish();
            }
        });

        final AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = false;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
                // The scroll range is read once on the first callback and then cached.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // The sum is zero only when the bar is fully collapsed. For example, with a range
                // of 300, an offset of -300 sets isShow.
                if (scrollRange + verticalOffset == 0) {
                    isShow = true;
                } else if (isShow) {
                    isShow = false;
                }
            }
        });
    }

    /**
     * Picks the display name, or phoneNumber when the name is blank, as the title. If a photo URI
     * exists, Glide loads it into profileImage. A load failure shows the letter tile instead, and
     * a success hides the tile and opens a full-screen preview on tap. Without a photo the letter
     * tile is shown directly. Needs setupToolbar for the action bar and initViews for the tile
     * tools, and it adds both row sections at the end.
     */
    private void loadHeader() {
        String title = contactInfo.displayName;
        if (title == null || title.trim().length() == 0) {
            title = phoneNumber;
        }
        String imagePath = contactInfo.photoUri;

        int atomicColor4Number;
        try {
            // Missing extras throw here and the color falls back to 0. A missing "position" key
            // already yields 0 from getInt.
            atomicColor4Number = getIntent().getExtras().getInt("position");
        } catch (Exception e) {
            e.printStackTrace();
            atomicColor4Number = 0;
        }


        if (imagePath != null && !imagePath.equals("")) {

            // The anonymous listener can only capture effectively final locals, so the title and
            // color are copied first.
            final String title2 = title;
            final int atomicColor42 = atomicColor4Number;
            Glide.with(this)
                    .load(imagePath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            profileTile.setVisibility(View.VISIBLE);
                            try {
                                if (title2 != null) {
                                    String[] titles = title2.split(" ");
                                    loadLetterTile(titles, atomicColor42, profileTile);
                                } else {

                                    profileTile.setImageResource(R.drawable.ic_user_default_white);
                                    // Load a random color from the TileDrawable's color array
                                    int index = new Random().nextInt(tileColors.length());
                                    profileTile.setColorFilter(tileColors.getColor(index, 0));
                                }
                            } catch (Exception e2) {
                                profileTile.setImageResource(R.drawable.ic_user_default_white);
                            }
                            // Returning false lets Glide continue its normal failure handling on
                            // the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            profileTile.setVisibility(View.GONE);
                            profileImage.setVisibility(View.VISIBLE);
                            profileImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(UserProfileActivity.this, ImagePreviewActivity.class);
                                    intent.putExtra("image", contactInfo.photoUri);
                                    startActivity(intent);
                                }
                            });
                            // Returning false lets Glide still place the drawable into
                            // profileImage.
                            return false;
                        }
                    })
                    .into(profileImage);
        } else {

            profileTile.setVisibility(View.VISIBLE);
            try {
                if (title != null) {
                    String[] titles = title.split(" ");
                    loadLetterTile(titles, atomicColor4Number, profileTile);
                } else {

                    profileTile.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                profileTile.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        // The concatenation turns a null title into the text "null".
        getSupportActionBar().setTitle("" + title);

        addPhoneNumberRows();
        addAccountTypeRows();

    }

    /**
     * Adds one inflated row per unique number of each type, skipping TYPE_CUSTOM, in the HashMap's
     * key order. Tapping the row calls the number and tapping the message icon sends an SMS, both
     * through tags. firstIndex turns true after the first row, so only the very first row overall
     * keeps a visible call icon.
     */
    private void addPhoneNumberRows() {

        boolean firstIndex = false;

        for (final int numberType : numberTypes.keySet()) {
            if (numberType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                continue;
            }
            removeDuplicateNumbers(numberTypes.get(numberType));

            for (int i = 0; i < numberTypes.get(numberType).size(); i++) {
                String numberTypeString = numberTypeLabel(numberType);
                // Inflating with a null parent means the item's root layout params are not
                // applied.
                View numberTypeView = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_number_type_item, null);
                final LinearLayout numberLayout = (LinearLayout) numberTypeView.findViewById(R.id.numberLayout);
                final TextView numberTxt = (TextView) numberTypeView.findViewById(R.id.txtNumber);
                final TextView numberTypeTxt = (TextView) numberTypeView.findViewById(R.id.txtNumberType);
                final ImageView call = (ImageView) numberTypeView.findViewById(R.id.icnCall);
                final ImageView message = (ImageView) numberTypeView.findViewById(R.id.icnMessage);
                if (firstIndex) {
                    call.setVisibility(View.INVISIBLE);
                }
                numberTxt.setText(numberTypes.get(numberType).get(i));
                numberTypeTxt.setText(numberTypeString);
                numberLayout.setTag(numberTypes.get(numberType).get(i));
                message.setTag(numberTypes.get(numberType).get(i));
                numberLayout.setOnClickListener(callClickListener);
                message.setOnClickListener(msgClickListener);
                firstIndex = true;
                phoneNumbersLayout.addView(numberTypeView);
            }
        }
    }

    /**
     * Adds three WhatsApp actions (voice, video, message) for each unique non-custom number. The
     * check uses the field contactId, not the row's number, so the same answer repeats for every
     * row. When the contact has no WhatsApp voice row, each inner loop breaks at once and the
     * layout stays hidden. Each tap first calls showRandomAd(1) and then opens WhatsApp for that
     * number.
     */
    private void addAccountTypeRows() {

        for (final int numberType : numberTypes.keySet()) {
            if (numberType == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                continue;
            }
            removeDuplicateNumbers(numberTypes.get(numberType));

            for (int i = 0; i < numberTypes.get(numberType).size(); i++) {
                View accountTypeView = LayoutInflater.from(UserProfileActivity.this).inflate(R.layout.user_profile_account_type_item, null);
                final TextView voipCall = (TextView) accountTypeView.findViewById(R.id.txtTitle0);
                final TextView videoCall = (TextView) accountTypeView.findViewById(R.id.txtTitle1);
                final TextView whatsAppMsg = (TextView) accountTypeView.findViewById(R.id.txtTitle2);

                // Contact not on WhatsApp: no rows for this number type
                if (findWhatsAppContactId(contactId, voipCallMimeType) == null) {
                    break;
                }
                voipCall.setText("Voice call " + numberTypes.get(numberType).get(i));
                videoCall.setText("Video call " + numberTypes.get(numberType).get(i));
                whatsAppMsg.setText("Message " + numberTypes.get(numberType).get(i));
                // The anonymous listeners need an effectively final copy of the loop index.
                final int finalI = i;
                voipCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adManager.showRandomAd(1);
                        openWhatsAppContact(voipCallMimeType, numberTypes.get(numberType).get(finalI));
                    }
                });
                videoCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adManager.showRandomAd(1);
                        openWhatsAppContact(videoCallMimeType, numberTypes.get(numberType).get(finalI));
                    }
                });
                whatsAppMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adManager.showRandomAd(1);
                        openWhatsAppSms(numberTypes.get(numberType).get(finalI));
                    }
                });
                whatsAppLayout.setVisibility(View.VISIBLE);
                whatsAppLayout.addView(accountTypeView);
            }
        }
    }

    //Method for loading saved contacts from preference manager
    private ArrayList<Contact> loadSavedContacts() {
        try {
            if (!PreferenceManager.getContactList().equals("")) {
                return new Gson().fromJson(PreferenceManager.getContactList(), listType);
            } else {
                return new ArrayList<>();
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return new ArrayList<Contact>();
        } catch (Exception e) {
            e.printStackTrace();
            return new ArrayList<Contact>();
        }
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        appBarLayout.getTotalScrollRange();
        Math.abs(verticalOffset);
    }

    /**
     * cancel(true) interrupts the background load. A cancelled AsyncTask skips onPostExecute, so
     * the email layout is not touched after leaving. The ad call comes before the normal back
     * handling.
     */
    @Override
    public void onBackPressed() {
        if (contactLoader != null && !contactLoader.isCancelled()) {
            contactLoader.cancel(true);
        }
        adManager.showRandomAd(1);
        super.onBackPressed();
    }

    /**
     * Each of the three action layouts opens showActionDialog for its type, and any other view id
     * is ignored.
     */
    @Override
    public void onClick(View v) {

        String type = "";

        switch (v.getId()) {

            case R.id.lyt_call:

                type = "Call";
                showActionDialog(type);
                break;

            case R.id.lyt_msg:

                type = "Msg";
                showActionDialog(type);
                break;

            case R.id.lyt_email:

                type = "Email";
                showActionDialog(type);
                break;
        }

    }

    /**
     * Order matters: permissionChecker and contactInfo must exist before the lookups, and
     * adManager before initViews. The "From" extra must be present, because equalsIgnoreCase is
     * called on it. "Contact" and "CallHistory" both end with contactId looked up from the number,
     * and any other value leaves contactId empty. numberTypes must be non-null, since its size is
     * read right away.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        permissionChecker = new PermissionHelper(this);
        contactInfo = new ContactInfo2(this);
        adManager = AdManager.getInstance(this);

        final String from = getIntent().getStringExtra("From");
        if (from.equalsIgnoreCase("Contact")) {

            contactId = getIntent().getStringExtra("contactID");
            phoneNumber = getIntent().getStringExtra("contactNumber");

            // This only warns. The id is replaced by the number lookup on the next line either
            // way.
            if (contactId == null || contactId.equalsIgnoreCase("")) {
                Toast.makeText(this, "No Contact ID Found.", Toast.LENGTH_SHORT).show();
            }
            contactId = getContactIdByNumber(phoneNumber);

        } else if (from.equalsIgnoreCase("CallHistory")) {
            phoneNumber = getIntent().getStringExtra("contactNumber");
            System.out.println(">>> number is 11::::" + phoneNumber);
            contactId = getContactIdByNumber(phoneNumber);
            System.out.println(">>> number is 22::::" + contactId);
        }

        isFavorite = contactInfo.isFavorite(contactId);
        numberTypes = contactInfo.getNumberTypes(this, contactId);

        System.out.println(">>>> all types of numbers:::" + numberTypes.size());

        setupToolbar();
        initViews();
        loadHeader();

        // Started last, so the fields it fills are read only after all views exist.
        contactLoader = new ContactLoader();
        contactLoader.execute();
    }

    /**
     * Keeps the menu for toggleBlock, shows the favorite icon from the state read in onCreate, and
     * sets the block title from whether phoneNumber is stored as blocked.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_userprofile, menu);
        optionsMenu = menu;
        menu.findItem(R.id.menu_fav).setIcon(isFavorite ? R.drawable.icn_fav_selected : R.drawable.icn_fav);

        if (AppUtils.isBlockedNumber(phoneNumber)) {

            menu.findItem(R.id.menu_block).setTitle("Unlock");
        } else {

            menu.findItem(R.id.menu_block).setTitle("Block");
        }
        return true;
    }

    /**
     * Favorite flips the local flag, updates the icon and saves the change through ContactInfo2.
     * Block goes through showActionDialog, so one number toggles at once and several numbers open
     * a list. Edit, share and delete all act on contactId.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;

            case R.id.menu_edit:
                editContact(contactId);
                break;

            case R.id.menu_share:
                shareContact(contactId);
                break;

            case R.id.menu_delete:
                confirmDeleteContact(contactId);
                break;

            case R.id.menu_fav:

                isFavorite = !isFavorite;
                if (isFavorite) {

                    item.setIcon(R.drawable.icn_fav_selected);
                    contactInfo.addFavorite(contactId);
                } else {

                    item.setIcon(R.drawable.icn_fav);
                    contactInfo.removeFavorite(contactId);
                }
                break;

            case R.id.menu_block:

                showActionDialog("Block");
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    //--------------------------------------------------------------------------------
    //Private Classes
    //--------------------------------------------------------------------------------

    //Async Class for loading contact list
    public class ContactLoader extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            contacts = contactInfo.getContacts(contactId);
            emails = contactInfo.getEmails(contactId);
            addresses = contactInfo.getAddresses(contactId);
            return null;
        }

        @Override
        protected void onPostExecute(Void params) {
            super.onPostExecute(params);

            if (emails == null || emails.size() == 0) {
                emailLayout.setVisibility(View.GONE);
            } else {
                emailLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Loads the call history for one number off the main thread. The fetcher is created in
     * onPreExecute on the main thread, so it exists before doInBackground uses it.
     */
    public class CallLogLoader extends AsyncTask<Void, Void, ArrayList<ContactDetails>> {

        com.dalvodex.nameid.emoji.boyfriendscontact.utils.CallLogLoader logFetcher;
        /**
         * Shadows the activity's phoneNumber and holds the value passed to the constructor.
         */
        String phoneNumber = "";

        public CallLogLoader(String phoneNumber) {
            this.phoneNumber = phoneNumber;
        }

        @Override
        protected ArrayList<ContactDetails> doInBackground(Void... params) {
            return logFetcher.getCallLogs(815, phoneNumber);
        }

        @Override
        protected void onPostExecute(ArrayList<ContactDetails> logInfoList) {
            super.onPostExecute(logInfoList);
            System.out.println(">>>> logs data::::" + logInfoList.size());
            // The adapter is created on the first result and reused afterwards.
            if (callLogAdapter == null) {
                callLogAdapter = new CallLogAdapter(UserProfileActivity.this, logInfoList);
                callLogRecycler.setAdapter(callLogAdapter);
            } else {
                callLogAdapter.setCallLogs(logInfoList);
            }

            // The recent-calls label is hidden only for a non-empty-checked list of size zero; a
            // null list leaves it visible.
            recentCallsLabel.setVisibility(logInfoList != null && logInfoList.size() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logFetcher = new com.dalvodex.nameid.emoji.boyfriendscontact.utils.CallLogLoader(UserProfileActivity.this);
            Log.d("Start", "log fetcher start");
        }
    }
}
