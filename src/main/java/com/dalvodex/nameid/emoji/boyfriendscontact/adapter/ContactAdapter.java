/*
 * Backs a RecyclerView of Contact rows grouped under alphabetical headers, and supplies titles to
 * a fast-scroll bar through SectionTitleProvider. rebuildSections records the first index of each
 * uppercase first letter, and a row shows its header only when it sits at that index. Each row
 * shows the name, the primary number or else the contact id, a star on a starred first row, and a
 * Glide-loaded avatar that falls back to a letter tile. Taps open UserProfileActivity, place a
 * call through AppUtils, or go to an optional OnContactClickListener. setContacts does not rebuild
 * sections, so rebuildSections and a notify call must follow it.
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
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Set;

public class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements SectionTitleProvider
{
    /**
     * Shared provider for the plain tiles drawn for numbers; initials use a new provider made on
     * each call.
     */
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    /**
     * Receives taps on a row's detailed area with the photo string, the contact id as number, the
     * display name and the bind-time position.
     */
    public interface   OnContactClickListener {
        public void onContactClick(String strImage, String number, String name, int position);

    }
    private ArrayList<Contact> contacts;
    /**
     * First index for each section letter, in first-seen order; only rebuildSections fills it.
     */
    private LinkedHashMap<String, Integer> sectionIndexMap;
    /**
     * Section letters sorted alphabetically and reused across rebuilds; sections holds the same
     * letters as an array.
     */
    private ArrayList<String> sectionTitles;
    private String[] sections;
    private Context context;
    private ContactAdapter.OnContactClickListener clickListener;

    public ContactAdapter(Context context, ArrayList<Contact> contacts)
    {
        this.contacts = contacts;
        this.context = context;
        letterTileProvider = new LetterTileProvider(this.context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

        rebuildSections();
    }


    /**
     * A contact's header letter is its first character, uppercased; a null or empty display name
     * throws here.
     */
    private String sectionTitleOf(Contact contact)
    {
        return contact.getDisplayName().substring(0, 1).toUpperCase();
    }

    @Override
    public int getItemCount()
    {
        return contacts.size();
    }

    /**
     * Hidden contacts get type 2 and the rest get 0. onCreateViewHolder builds the same holder for
     * both, so the type only keeps the two kinds in separate recycle pools.
     */
    @Override
    public int getItemViewType(int position)
    {
        if(contacts.get(position).isHidden())
        {
            return 2;
        }

        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {

        View vi = LayoutInflater.from(context).inflate(R.layout.contact_item, null);
        ContactViewHolder holder = new ContactViewHolder(vi);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The header shows only on the first row of its letter. Example: "adam", "Alice", "Bob"
        // map A→0 and B→2, so row 1 hides its A header and row 2 shows B.
        final Contact contact = getContact(position);
        final String secTitle = sectionTitleOf(contact);

        int sectionStart;
        try
        {
            // Unboxing a missing map entry throws, and the catch treats it as section start 0. For
            // a letter with no entry, only row 0 can show a header.
            sectionStart = sectionIndexMap.get(secTitle);
        }catch (Exception e)
        {
            e.printStackTrace();
            sectionStart = 0;
        }

        ((ContactViewHolder) holder).bind(contact, secTitle, position, sectionStart == position);
    }

    class ContactViewHolder extends RecyclerView.ViewHolder
    {
        private final ImageView profileImage;
        private final TextView nameText;
        private final TextView sectionTitle;
        private final TextView numberText;
        private final ImageView favoriteIcon;
        private final LinearLayout detailedLayout;
        private final ImageView callButton;
        private final ImageView detailButton;

        public ContactViewHolder(View itemView)
        {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txtName);
            sectionTitle = (TextView) itemView.findViewById(R.id.section_title);
            numberText = (TextView) itemView.findViewById(R.id.txtNumber);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            favoriteIcon = (ImageView) itemView.findViewById(R.id.icnFavorite);
            detailedLayout = (LinearLayout) itemView.findViewById(R.id.detailedLayout);
            callButton = itemView.findViewById(R.id.imgCall);
            detailButton = itemView.findViewById(R.id.imgDetail);
        }

        public void bind(final Contact contact, String aSecTitle, int position, boolean headerCondition)
        {
            // pos is fixed at bind time, and the click handlers and Glide callbacks all use it.
            final int pos = position;
            nameText.setText(contact.getDisplayName());

            String number = "";

            // A null or empty primary number falls back to the contact id.
            if(contact.getPrimaryPhoneNumber() != null && !contact.getPrimaryPhoneNumber().equalsIgnoreCase(""))
                number = contact.getPrimaryPhoneNumber();
            else
                number = contact.getContactId();

            numberText.setText(number);

            sectionTitle.setText(aSecTitle);
            sectionTitle.setVisibility(headerCondition ? View.VISIBLE : View.GONE);
            sectionTitle.setTag(contact.isStarred() + "");

            // The star shows only on row 0 when that contact is starred. Every other row hides it,
            // which also clears it on recycled holders.
            if(position == 0 && contact.isStarred())
                favoriteIcon.setVisibility(View.VISIBLE);
            else
                favoriteIcon.setVisibility(View.GONE);

            String photo = "";

            // An empty but non-null photo string still goes through Glide, and a failed load ends
            // in the letter tile. A null one draws the tile directly from the display name, and
            // with no name the default icon is shown.
            if((contact.getStrPhoto()==null || contact.getStrPhoto().equals(""))){

                try
                {
                    if (contact.getStrPhoto() != null)
                    {
                        // Loaded with submit() and a listener that sets the drawable itself. Both
                        // callbacks drop the result when the holder has since been bound to
                        // another position, so a late load cannot land on the wrong row.
                        Glide.with(context)
                                .load(contact.getStrPhoto())
                                .listener(new RequestListener<Drawable>() {
                                    @Override
                                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                        // The holder was bound to another row since this load started.
                                        if (ContactViewHolder.this.getAdapterPosition() != pos)
                                            return true;

                                        try
                                        {
                                            if (contact.getDisplayName() != null)
                                            {
                                                String[] nameParts = contact.getDisplayName().split(" ");
                                                bindLetterAvatar(nameParts, pos, ContactViewHolder.this);
                                            }
                                            else
                                            {
                                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                                            }
                                        }
                                        catch (Exception ex)
                                        {
                                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                        if (ContactViewHolder.this.getAdapterPosition() != pos)
                                            return true;

                                        profileImage.setImageDrawable(resource);

                                        return false;
                                    }
                                }).submit();
                    }
                    else if (contact.getDisplayName() != null)
                    {
                        String[] nameParts = contact.getDisplayName().split(" ");
                        bindLetterAvatar(nameParts, pos, this);
                    }
                    else
                    {
                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                    }
                }catch (Exception e){
                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                }


            }else
            {

                // Reached only with a non-empty photo string, so photo is that string.
                photo = (contact.getStrPhoto() != null && contact.getStrPhoto().length()>0) ? contact.getStrPhoto() : "";

                Glide.with(context)
                        .load(photo)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                if (ContactViewHolder.this.getAdapterPosition() != pos)
                                    return true;

                                try
                                {
                                    if (contact.getDisplayName() != null)
                                    {
                                        String[] nameParts = contact.getDisplayName().split(" ");
                                        bindLetterAvatar(nameParts, pos, ContactViewHolder.this);
                                    }
                                    else
                                    {
                                        profileImage.setImageResource(R.drawable.ic_user_default_white);
                                    }
                                }
                                catch (Exception ex)
                                {
                                    profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                if (ContactViewHolder.this.getAdapterPosition() != pos)
                                    return true;

                                profileImage.setImageDrawable(resource);

                                return false;
                            }
                        }).submit();
            }

            // The avatar tap opens the profile screen with the raw name as contactID, the contact
            // id as contactNumber and the bind-time position.
            profileImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",  contact.getRawName());
                    intent.putExtra("contactNumber",  contact.getContactId());

                    intent.putExtra("position",pos);
                    context.startActivity(intent);
                }
            });

            // Same intent and extras as the avatar tap.
            detailButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    System.out.println(">>> number is 00::::" + contact.getContactId());
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "Contact");
                    intent.putExtra("contactID",  contact.getRawName());
                    intent.putExtra("contactNumber",  contact.getContactId());
                    intent.putExtra("position",pos);
                    context.startActivity(intent);
                }
            });

            // Dials the contact id; any exception from the call is printed and ignored.
            callButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    try
                    {
                        AppUtils.callNumber(context, contact.getContactId());
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });

            // Does nothing until setClickListener has supplied a listener.
            detailedLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    if(clickListener != null)
                        clickListener.onContactClick(contact.getStrPhoto(), contact.getContactId(), contact.getDisplayName(), pos);
                }
            });
        }
    }

    /**
     * A first character that is a digit or '+' gives a plain tile keyed by the position. Other
     * names give up to two initials; for example, "Mary Ann" gives "MA" and "Bob" gives "B". Only
     * an empty array or a thrown exception reaches the default icon below.
     */
    private void bindLetterAvatar(String[] nameParts, int position, ContactViewHolder holder)
    {
        if (nameParts.length > 0) {
            try {
                if (nameParts[0].length() > 0) {
                    char firstChar = nameParts[0].charAt(0);

                    // Numbers get a plain tile, names get their initials
                    if (('0' <= firstChar && firstChar <= '9') || firstChar == '+')
                    {
                        try
                        {
                            // The position as text is the tile key, for plain and lettered tiles
                            // alike.
                            Bitmap letterTile = letterTileProvider.createDefaultBitmap("" + position,
                                    tileSize, tileSize);

                            holder.profileImage.setImageBitmap(letterTile);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }
                    else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);

                        Bitmap bitmap = null;
                        // Initials are the first characters of the first two words; later words
                        // are ignored.
                        if (nameParts.length >= 2 && nameParts[0].length() > 0 && nameParts[1].length() > 0) {
                            bitmap = tileProvider.createLetterBitmap(String.valueOf(nameParts[0].charAt(0)) + String.valueOf(nameParts[1].charAt(0)), "" + position,
                                    tileSize, tileSize);
                        } else if (nameParts[0] != null && nameParts[0].length() > 0) {
                            bitmap = tileProvider.createLetterBitmap(String.valueOf(nameParts[0].charAt(0)), "" + position,
                                    tileSize, tileSize);
                        } else if (nameParts[1] != null && nameParts[1].length() > 0) {
                            nameParts[1].replaceAll(" ", "");
                            bitmap = tileProvider.createLetterBitmap(String.valueOf(nameParts[1].charAt(0)), "" + position,
                                    tileSize, tileSize);

                        } else {
                            bitmap = tileProvider.createLetterBitmap("##", "" + position,
                                    tileSize, tileSize);
                        }
                        // Lettered tiles go through Glide into the view, while the plain number
                        // tile above is set directly.
                        Glide.with(context).load(bitmap).into(holder.profileImage);                }
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }

    private Contact getContact(int i)
    {
        return contacts.get(i);
    }

    public void setClickListener(ContactAdapter.OnContactClickListener listener)
    {
        this.clickListener = listener;
    }

    /**
     * Replaces only the list reference. Sections keep the old list's indexes until rebuildSections
     * runs, and the view refreshes only after a notify call.
     */
    public void setContacts(ArrayList<Contact> c)
    {
        contacts = c;
    }

    /**
     * Maps each uppercase first letter to the index of its first contact, in the order first seen.
     * An empty name gets no entry, and a null name throws.
     */
    public void rebuildSections()
    {

        // The map and the title list are reused across calls, cleared rather than replaced.
        if (sectionIndexMap == null)
            sectionIndexMap = new LinkedHashMap<>();
        else
            sectionIndexMap.clear();

        for (int i = 0; i < contacts.size(); i++)
        {
            final String name = contacts.get(i).getDisplayName();

            if (name.length() < 1)
                continue;

            // Case is folded, so "amy" and "Adam" share section A, and the first index seen for a
            // letter is kept.
            final String sub = name.substring(0, 1).toUpperCase();

            if (!sectionIndexMap.containsKey(sub))
                sectionIndexMap.put(sub, i);
        }

        Set<String> sectionLetters = sectionIndexMap.keySet();

        if (sectionTitles == null)
            sectionTitles = new ArrayList<>(sectionLetters);
        else {
            sectionTitles.clear();
            sectionTitles.addAll(sectionLetters);
        }

        // Titles are sorted, so their order can differ from the map's. Example: "Zoe", "amy",
        // "Bob" give map Z→0, A→1, B→2 but titles A, B, Z.
        Collections.sort(sectionTitles);

        sections = new String[sectionTitles.size()];
        sectionTitles.toArray(sections);
    }

    /**
     * Fast-scroll bubble text is the raw first character, not uppercased, so "amy" gives "a". A
     * null name gives "...", while an empty one throws.
     */
    @Override
    public String getSectionTitle(int position)
    {
        return contacts.get(position).getDisplayName() != null ? contacts.get(position).getDisplayName().substring(0, 1) : "...";
    }
}
