/*
 * Feeds a RecyclerView with contacts, showing for each row its name, its number, a section letter
 * above the first row of each letter group, a star on a starred first row, and a photo or a
 * generated tile. buildSections maps each upper-cased first letter to the index of the first
 * contact with that letter. bindContact compares a row's position with that map to decide whether
 * its header shows, so the map must match the current list before rows are bound. Each
 * ContactViewHolder loads the photo with Glide and falls back to a letter tile from
 * bindFallbackImage. Taps on the photo open UserProfileActivity, and taps on the details go to the
 * optional ContactClickListener.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.UserProfileActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.Contact;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactAdapter2 extends RecyclerView.Adapter {

    private ArrayList<Contact> contacts;
    private Context context;
    /**
     * Optional. It is read when a click happens, so setting it after rows are bound still takes
     * effect.
     */
    private ContactClickListener clickListener;

    //indexing part
    private LinkedHashMap<String, Integer> sectionPositions;
    /**
     * The section letters sorted alphabetically, kept both as a list and as an array.
     */
    private ArrayList<String> sectionTitles;
    private String[] sectionArray;
    /**
     * Width and height in pixels of the generated letter tiles, read once from the
     * letter_tile_size dimension.
     */
    private final int tileSize;
    private final LetterTileProvider letterTileProvider;

    /**
     * The contacts must be assigned before buildSections runs, because that method reads them to
     * build the section map.
     */
    public ContactAdapter2(Context applicationContext, ArrayList<Contact> contacts) {
        this.contacts = contacts;
        this.context = applicationContext;
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        buildSections();
    }

    /**
     * An empty display name gives "", which has no section. Letters are upper-cased, so "bob" and
     * "Bob" share a section.
     */
    private String firstLetter(Contact contact) {
        if (contact.getDisplayName().length() == 0)
            return "";
        return contact.getDisplayName().substring(0, 1).toUpperCase();
    }

    /**
     * Draws a tile in place of a photo from the display name split on single spaces. Any
     * exception, or an empty first token, leaves the default user drawable in place.
     */
    private void bindFallbackImage(String[] nameParts,int position,ContactViewHolder holder)
    {
        if(nameParts.length>0  )
        {
            try
            {
                // An empty first token, from a name starting with a space, falls through to the
                // default drawable below.
                if(nameParts[0].length()>0)
                {

                    // phone numbers get a plain tile, names get their initials
                    if (('0' <= nameParts[0].charAt(0) && nameParts[0].charAt(0) <= '9') || nameParts[0].charAt(0)=='+' ) {
                        try {
                            // The row position is passed to the tile provider as a string key.
                            Bitmap bitmap = letterTileProvider.createDefaultBitmap(position + "", tileSize, tileSize);
                            holder.photoView.setImageBitmap(bitmap);
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                            // If the plain tile can't be created, the row still gets the default
                            // drawable instead of an empty view.
                            holder.photoView.setImageResource(R.drawable.ic_user_default_white);
                        }



                    }
                    else
                    {
                        String letters = "";
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        // Two initials are used only when the first two tokens are both non-empty.
                        // For example "John Smith" gives "JS", but "John  Smith" with two spaces
                        // splits into "John", "" and "Smith", so it falls through to the single
                        // letter "J".
                        if(nameParts.length>=2 && nameParts[0].length()>0 && nameParts[1].length()>0) {
                            letters = String.valueOf(nameParts[0].charAt(0));
                            letters = letters + String.valueOf(nameParts[1].charAt(0));
                            Bitmap bitmap = tileProvider.createLetterBitmap(letters, position + "", tileSize, tileSize);
                            Glide.with(context).load(bitmap).into(holder.photoView);
                            return;
                        }

                        // This is reached when there is only one token, such as "Madonna", which
                        // gives "M", or when the second token is empty.
                        if(nameParts[0]!=null && nameParts[0].length()>0 )
                        {
                            letters = String.valueOf(nameParts[0].charAt(0));
                            Bitmap bitmap = tileProvider.createLetterBitmap(letters, position + "", tileSize, tileSize);
                            Glide.with(context).load(bitmap).into(holder.photoView);
                            return;
                        }
                        if(nameParts[1]!=null && nameParts[1].length()>0 )
                        {
                            nameParts[1].replaceAll(" ","");
                            letters = String.valueOf(nameParts[1].charAt(0));
                            Bitmap bitmap = tileProvider.createLetterBitmap(letters, position + "", tileSize, tileSize);
                            Glide.with(context).load(bitmap).into(holder.photoView);
                            return;
                        }
                        letters="##";
                        Bitmap bitmap = tileProvider.createLetterBitmap(letters, position + "", tileSize, tileSize);
                        Glide.with(context).load(bitmap).into(holder.photoView);
                    }
                    // Each branch inside has already set an image, so this return skips the
                    // default drawable below.
                    return;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        // Reached when the split gave no tokens, when the first token was empty, or when an
        // exception was thrown above.
        holder.photoView.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * The map keeps the index of the first contact seen for each letter, in list order. For
     * ["Anna", "alex", "Ben"] it holds A→0 and B→2. Names with no characters are skipped.
     */
    private void buildSections() {
        sectionPositions = new LinkedHashMap<>();
        for (int i = 0; i < contacts.size(); i++)
        {
            String name = contacts.get(i).getDisplayName();

            if (name.length() > 0) {
                String sectionName = name.substring(0, 1).toUpperCase();
                if (!sectionPositions.containsKey(sectionName)) {
                    sectionPositions.put(sectionName, i);
                }
            }
        }

        Set<String> sectionTotal = sectionPositions.keySet();
        sectionTitles = new ArrayList<>(sectionTotal);
        // The titles are sorted separately, so they come out alphabetical even when the map's
        // insertion order is not.
        Collections.sort(sectionTitles);
        sectionArray = new String[sectionTitles.size()];
        sectionTitles.toArray(sectionArray);

    }

    /**
     * The position comes from RecyclerView and lies between 0 and getItemCount() - 1.
     */
    private Contact getContact(int position) {
        return contacts.get(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from inflateViewHolder, so the cast always holds.
        bindContact((ContactViewHolder) holder, position);
    }


    public void bindContact(ContactViewHolder contactViewHolder, int position) {
        Contact contact = getContact(position);
        String title = firstLetter(contact);
        // The title is a key for every non-empty name, because buildSections makes keys with the
        // same first-letter, upper-case rule as firstLetter. An empty name has none.
        Integer sectionStart = sectionPositions.get(title);
        // The header shows only on the row whose index the map recorded. With ["Anna", "alex",
        // "Ben"], row 1 has title "A" but the map holds 0, so its header is hidden. With an
        // unsorted list such as ["Ben", "Anna", "Bob"], "Bob" at row 2 also hides its header
        // because "B" maps to 0.
        boolean firstInSection = (sectionStart != null && sectionStart == position);
        contactViewHolder.bind(contact, title, position, firstInSection);
    }

    public void setContactClickListener(ContactClickListener contactClickListener) {
        this.clickListener = contactClickListener;
    }


    /**
     * The sections are rebuilt before notifyDataSetChanged, so that rebinding rows reads positions
     * from the new list rather than the old one.
     */
    public void updateContacts(ArrayList<Contact> contacts) {
        this.contacts = contacts;
        buildSections();
        notifyDataSetChanged();
    }

    public ContactViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.emoji_contact_item, null);
        return new ContactViewHolder(v);
    }

    /**
     * Holds one row's views. Because holders are reused, the asynchronous photo callbacks check
     * that the holder still shows the position they were started for.
     */
    class ContactViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView sectionTitleView;
        private final TextView numberView;
        private final ImageView photoView;
        private final ImageView favoriteIcon;
        private final LinearLayout detailLayout;


        public ContactViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txtName);
            sectionTitleView = (TextView) itemView.findViewById(R.id.section_title);
            numberView = (TextView) itemView.findViewById(R.id.txtNumber);
            photoView = (ImageView) itemView.findViewById(R.id.ivProfile);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
        }

        /**
         * The position is captured at bind time. The photo callbacks use it to detect a holder
         * that has been rebound, and both click handlers send it on.
         */
        public void bind(final Contact contact, String title, final int position, boolean firstInSection) {
            nameView.setText(contact.getDisplayName());
            sectionTitleView.setText(title);
            sectionTitleView.setVisibility(firstInSection ? View.VISIBLE : View.GONE);
            // Stores the starred flag in the tag as the text "true" or "false".
            sectionTitleView.setTag(contact.isStarred() + "");
            // Only a starred contact in the first row gets the star icon. Starred contacts at
            // later rows show none.
            if (position == 0 && contact.isStarred())
            {
                favoriteIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                favoriteIcon.setVisibility(View.GONE);
            }
            String pNumber;

            // When there is no primary number, the contact ID is shown in its place.
            if (contact.getPrimaryPhoneNumber() == null || contact.getPrimaryPhoneNumber().equalsIgnoreCase("")) {
                pNumber = contact.getContactId();
            } else {
                pNumber = contact.getPrimaryPhoneNumber();
            }
            numberView.setText(pNumber);


            if (contact.getStrPhoto() != null && !contact.getStrPhoto().equals("")) {
                String url = "";
                if (contact.getStrPhoto() != null && contact.getStrPhoto().length() > 0) {
                    url = contact.getStrPhoto();
                }
                // submit() loads into a separate target rather than the view, so the image appears
                // only through the listener below, which sets it on photoView itself.
                Glide.with(context).load(url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // The holder was bound to another row since this load started.
                        if (ContactViewHolder.this.getAdapterPosition() != position)
                            return true;
                        try {
                            if (contact.getDisplayName() != null) {

                                String nameParts[] = contact.getDisplayName().split(" ");
                                // A failed photo load still leaves the row with an initials tile
                                // or a plain tile.
                                bindFallbackImage(nameParts, position, ContactViewHolder.this);

                            } else {
                                photoView.setImageResource(R.drawable.ic_user_default_white);
                            }
                        } catch (Exception ex) {
                            photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (ContactViewHolder.this.getAdapterPosition() != position)
                            return true;
                        photoView.setImageDrawable(resource);
                        return false;
                    }
                }).submit();
            } else {
                try {
                    // This branch sees a photo string that is null or empty. An empty, non-null
                    // string still goes through a Glide load with the same listener logic, and
                    // only a null string goes straight to the fallback tile.
                    if (contact.getStrPhoto() != null) {
                        Glide.with(context).load(contact.getStrPhoto()).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ContactViewHolder.this.getAdapterPosition() != position)
                                    return true;
                                try {

                                    if (contact.getDisplayName() != null) {

                                        String nameParts[] = contact.getDisplayName().split(" ");
                                        bindFallbackImage(nameParts, position, ContactViewHolder.this);

                                    } else {
                                        photoView.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                } catch (Exception ex) {
                                    photoView.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (ContactViewHolder.this.getAdapterPosition() != position)
                                    return true;
                                photoView.setImageDrawable(resource);
                                return false;
                            }
                        }).submit();

                    } else {

                        if (contact.getDisplayName() != null) {

                            String nameParts[] = contact.getDisplayName().split(" ");
                            bindFallbackImage(nameParts, position, ContactViewHolder.this);

                        } else {
                            photoView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                } catch (Exception ex) {
                    photoView.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            // Opens the profile screen. It passes the raw name under "contactID" and the contact
            // ID under "contactNumber", together with the row position.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID", contact.getRawName());
                    intent.putExtra("contactNumber", contact.getContactId());
                    intent.putExtra("position", position);
                    context.startActivity(intent);

                }
            });
            detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is optional, so taps on the details do nothing until
                    // setContactClickListener has been called.
                    if (clickListener != null) {
                        // The contact ID is the number the contact is keyed by.
                        clickListener.onContactClick(contact.getStrPhoto(), contact.getContactId(), contact.getDisplayName(), position);
                    }
                }
            });
        }
    }

    /**
     * Receives the photo string, contact ID, display name and row position of the tapped contact.
     */
    public interface ContactClickListener {
        void onContactClick(String strPhoto, String number, String name, int position);
    }
}
