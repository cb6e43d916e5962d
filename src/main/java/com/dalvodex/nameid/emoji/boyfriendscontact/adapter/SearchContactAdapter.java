/*
 * Shows contacts as search results in a RecyclerView, each row with the display name, a phone
 * number or fallback id, and a picture. ContactViewHolder.bind first tries the contact's photo
 * with Glide. When there is no photo or the load fails, loadImage draws a letter tile from the
 * words of the display name. Photo results arrive later, so each callback checks that the holder
 * still shows the same position before it touches the image. Tapping either the picture or the
 * text area opens UserProfileActivity for that contact.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.UserProfileActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;

import java.util.ArrayList;

public class SearchContactAdapter extends RecyclerView.Adapter {

    private ArrayList<Contact> contacts;
    private Context context;
    private final int tileSize;
    /**
     * This shared provider is used only for the plain tile of names starting with a digit or '+';
     * letter tiles get a fresh provider on each call.
     */
    private final LetterTileProvider tileProvider;

    public SearchContactAdapter(Context context, ArrayList<Contact> contacts) {
        super();
        this.contacts = contacts;
        this.context = context;
        tileProvider = new LetterTileProvider(this.context);
        // Tile width and height in pixels, read once from letter_tile_size so every tile in the
        // list has the same size.
        tileSize = this.context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }



    /**
     * A null or empty display name gives "".
     */
    private String getInitial(Contact contact) {
        if (contact.getDisplayName() == null || contact.getDisplayName().length() == 0)
            return "";
        // Only the first character is kept and upper-cased in the default locale, so "kim" gives
        // "K".
        String initialName = contact.getDisplayName().substring(0, 1).toUpperCase();
        return initialName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe cast: createContactViewHolder is the only source of holders for this adapter.
        bindViewHolder((ContactViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    private Contact getContact(int position) {
        return contacts.get(position);
    }

    public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
        View view = (LayoutInflater.from(context)
                .inflate(R.layout.search_contact_item, null));
        ContactViewHolder holder = new ContactViewHolder(view);
        return holder;
    }

    public void bindViewHolder(ContactViewHolder holder, final int position) {
        Contact contact = getContact(position);
        // Every row is bound with false for firstOfSection.
        holder.bind(contact, getInitial(contact), position, false);
    }


    // Builds a letter tile from the initials of the given words; numbers get a plain tile.
    private void loadImage(String[] nameParts, int position, ContactViewHolder contactViewHolder) {
        // split(" ") on a name made only of spaces returns an empty array, because trailing empty
        // strings are dropped, so such names end in the last branch with the stock drawable.
        if (nameParts.length > 0) {
        try {

            if (nameParts[0].length() > 0) {
                char firstChar = nameParts[0].charAt(0);
                // Only the first character is tested, so "+1", "555" and also "3rd Street" all
                // count as numbers here.
                if (!('0' <= firstChar && firstChar <= '9') && firstChar != '+') {

                    String text = "";
                    // A new provider is made for each letter tile, separate from the shared
                    // tileProvider field.
                    final LetterTileProvider tileProvider2 = new LetterTileProvider(context);

                    // Initials of the first two words: "Ann Lee" gives "AL". split(" ") on "Ann
                    // Lee" (two spaces) makes nameParts[1] empty, so only "A" is used.
                    if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                        text = String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0));
                        // The row position is passed as text for the tile key, with tileSize for
                        // both sides; row 12 passes "12".
                        final Bitmap letterBitmap1 = tileProvider2.createLetterBitmap(text, "" + position, tileSize, tileSize);
                        Glide.with(context).load(letterBitmap1).into(contactViewHolder. profileImage);
                    } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                        text = String.valueOf(nameParts[0].charAt(0));
                        final Bitmap letterBitmap1 = tileProvider2.createLetterBitmap(text, "" + position, tileSize, tileSize);
                        Glide.with(context).load(letterBitmap1).into(contactViewHolder. profileImage);
                    } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                        nameParts[1].replaceAll(" ", "");
                        text = String.valueOf(nameParts[1].charAt(0));
                        final Bitmap letterBitmap1 = tileProvider2.createLetterBitmap(text, "" + position, tileSize, tileSize);
                        Glide.with(context).load(letterBitmap1).into(contactViewHolder. profileImage);
                    } else {
                        text = "##";
                        final Bitmap letterBitmap1 = tileProvider2.createLetterBitmap(text, "" + position, tileSize, tileSize);
                        Glide.with(context).load(letterBitmap1).into(contactViewHolder. profileImage);
                    }
                }else{

                    try {
                        // If creating or setting the plain tile throws, the row falls back to
                        // ic_user_default_white.
                        final Bitmap letterBitmap1 = tileProvider .createDefaultBitmap("" + position, tileSize, tileSize);
                        contactViewHolder. profileImage.setImageBitmap(letterBitmap1);
                    }catch (Exception e) {
                        e.printStackTrace();
                        contactViewHolder. profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }

                }
            } else {
                // An empty first word, from a name starting with a space, gets the default drawable.
                contactViewHolder. profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        } catch (Exception e) {
            // Any exception while building a tile leaves the stock drawable on the row, so nothing
            // propagates out of bind or a Glide callback.
            e.printStackTrace();
            contactViewHolder. profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
        }else{
            contactViewHolder. profileImage.setImageResource(R.drawable.ic_user_default_white);
        }
    }


    class ContactViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView numberText;
        private final ImageView profileImage;
        private final LinearLayout detailLayout;

        public ContactViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.txtName);
            numberText = (TextView) view.findViewById(R.id.txtNumber);
            profileImage = (ImageView) view.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout)  view.findViewById(R.id.detailLayout);
        }

        /**
         * Fills the row from one contact; position is the adapter index at bind time and is used
         * both for stale-callback checks and for the click extras.
         */
        public void bind(final Contact contact, String sectionTitle, final int position, boolean firstOfSection) {
            nameText.setText(contact.getDisplayName());
            // Shows the primary number when it is non-null and non-empty, otherwise the contact
            // id; a contact whose number is "" shows its id.
            String number = contact.getPrimaryPhoneNumber() != null && !contact.getPrimaryPhoneNumber().equalsIgnoreCase("") ? contact.getPrimaryPhoneNumber() : contact.getContactId();
            numberText.setText(number);


            // submit() starts the load with no view target, so the listener itself has to place
            // the drawable into profileImage.
            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String imageUrl = (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0 ? contact.getStrPhoto() : "");
                Glide.with(context).load(imageUrl).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // The holder was bound to another row since this load started.
                        if (ContactViewHolder.this.getAdapterPosition() != position)
                            return true;
                        profileImage.setImageDrawable(drawable);
                        // Returning false lets Glide go on to its own submit target; the view was
                        // already set on the line above.
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Same stale-row test as on success; a failure for a row that has moved on
                        // draws no fallback, leaving the new binding's picture untouched.
                        if (ContactViewHolder.this.getAdapterPosition() != position)
                            return true;

                        try {

                            if (contact.getDisplayName() != null) {

                                String[] nameParts = contact.getDisplayName().split(" ");
                                loadImage(nameParts, position, ContactViewHolder.this);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }catch (Exception e1){
                            // Any exception while building the fallback ends with the stock
                            // drawable, so the failure callback does not throw.
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return false;
                    }
                }).submit();
            } else {
                try {
                    // Reached only when the photo string is null or empty; an empty string still
                    // goes through Glide with the same pair of callbacks.
                    if (contact.getStrPhoto() != null) {

                        Glide.with(context).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (ContactViewHolder.this.getAdapterPosition() != position)
                                    return true;
                                profileImage.setImageDrawable(drawable);
                                return false;
                            }

                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ContactViewHolder.this.getAdapterPosition() != position)
                                    return true;
                                try {
                                    if (contact.getDisplayName() != null) {

                                        String[] nameParts = contact.getDisplayName().split(" ");
                                        loadImage(nameParts, position, ContactViewHolder.this);
                                    } else {

                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                }catch (Exception e1){
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }                            return false;
                            }
                        }).submit();
                    }else{
                        // With no photo string at all, no photo request is made and the tile is
                        // built during bind.
                        if (contact.getDisplayName() != null) {
                            String[] nameParts = contact.getDisplayName().split(" ");
                            // Here `this` is the holder itself, because bind is a holder method.
                            loadImage(nameParts, position, this);
                        } else {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                }catch (Exception e){
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }


            // Both click targets put the same extras: "From" as "Contact", "contactID" from
            // getRawName, "contactNumber" from getContactId, and the position.
            profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent iContactProfile = new Intent(context, UserProfileActivity.class);
                    iContactProfile.putExtra("From", "Contact");
                    iContactProfile.putExtra("contactID", contact.getRawName());
                    iContactProfile.putExtra("contactNumber", contact.getContactId());
                    // The position is the one captured when the holder was last bound, not read
                    // again at click time.
                    iContactProfile.putExtra("position", position);
                    context.startActivity(iContactProfile);
                }
            });

            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Prints the contact id to standard output before opening the profile.
                    System.out.println(">>> number is 00::::"+contact.getContactId());
                    Intent iContactProfile = new Intent(context, UserProfileActivity.class);
                    iContactProfile.putExtra("From", "Contact");
                    iContactProfile.putExtra("contactID", contact.getRawName());
                    iContactProfile.putExtra("contactNumber", contact.getContactId());
                    iContactProfile.putExtra("position", position);
                    context.startActivity(iContactProfile);
                }
            });
        }
    }
}
