/*
 * Backs a RecyclerView of contacts the user can tick, with a selection counter in a TextView and a
 * floating button shown while at least one contact is ticked. Each bind picks a shown name: the
 * label, else a name stored in the PreferenceManager JSON under the contact's photo URI, else the
 * number or the photo URI. It then draws the avatar: a letter tile from that name when the id is
 * empty, otherwise a Glide load of the id that falls back to the tile. Ticks live in checked,
 * indexed by position in the unfiltered list, and indexInAll maps each visible row back to its
 * flag.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.customViews.CustomTextView;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BlockContactAdapter extends RecyclerView.Adapter
{

    /**
     * Shared provider for the plain tiles drawn for numbers; name initials use a new provider made
     * on each call.
     */
    private final LetterTileProvider letterTileProvider;
    /**
     * Tile side in pixels, used for both the width and the height of every generated tile.
     */
    private final int tileSize;

    private Context context;
    private ArrayList<ContactInfo> contacts;
    private ArrayList<ContactInfo> allContacts;
    private TextView selectedText;
    /**
     * Tick flags, one per allContacts entry in the same order; the length is fixed at construction
     * and filter never resizes the array.
     */
    public boolean[] checked;
    /**
     * Count of true entries in checked as kept by toggleSelection; it drives the counter text and
     * the button visibility.
     */
    private int selectedCount = 0;
    private FloatingActionButton fab;
    /**
     * Name and image entries keyed by photo URI, read once in the constructor.
     */
    private JSONObject contactJson;

    /**
     * allContacts copies the list as given so filter can restore it. contacts stays the caller's
     * own list, which filter clears and refills in place. checked is sized only here and indexed
     * like allContacts.
     */
    public BlockContactAdapter(Context _context, ArrayList<ContactInfo> _contacts,
                               TextView selectedText, FloatingActionButton fab)
    {
        context = _context;
        contacts = _contacts;
        this.selectedText = selectedText;
        this.fab = fab;
        contactJson = PreferenceManager.getSearchedContacts();
        allContacts = new ArrayList<>();
        allContacts.addAll(contacts);
        checked = new boolean[_contacts.size()];
        letterTileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
    }

    @Override
    public int getItemCount()
    {
        return contacts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, final int viewType)
    {
        final BlockContactViewHolder holder = inflateHolder(viewGroup, viewType);

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position)
    {
        bindContact((BlockContactViewHolder) holder, position);
    }

    public void bindContact(final BlockContactViewHolder holder, final int position)
    {
        ContactInfo contact = contacts.get(position);
        String shownName = "";
        String imageURL ="";
        // A non-empty label wins. Otherwise a JSON entry under the photo URI supplies the name. A
        // missing key or a JSON error falls back to the number, or to the photo URI when the
        // number is null or empty.
        if(contact.getLabel()!=null && !contact.getLabel().equalsIgnoreCase("")) {
            shownName = contact.getLabel();
        }else
        {
            if(contactJson.has(contact.getPhotoUri()))
            {
                try
                {
                    shownName = contactJson.getJSONObject(contact.getPhotoUri()).getString("name");
                    imageURL = contactJson.getJSONObject(contact.getPhotoUri()).getString("image");
                }catch (JSONException e)
                {
                    e.printStackTrace();
                    shownName =  (contact.getNumber() != null && !contact.getNumber().equalsIgnoreCase(""))?
                            contact.getNumber() : contact.getPhotoUri();
                }
            }
            else
                {
                shownName = (contact.getNumber() != null && !contact.getNumber().equalsIgnoreCase(""))?
                        contact.getNumber() : contact.getPhotoUri();
            }
        }

        holder.nameText.setText(shownName);

        // Holders are recycled, so the checkbox is set from the flag on every bind rather than
        // keeping a previous row's state.
        holder.checkBox.setChecked(checked[indexInAll(position)]);
        String photo = "";

        // With a null or empty id there is nothing to load, so the avatar is drawn from the shown
        // name at once; any exception there ends in the default icon.
        if((contact.getId()==null || contact.getId().equals(""))) {
            try
            {
                if (shownName != null)
                {
                    String[] nameParts = shownName.split(" ");
                    bindLetterAvatar(nameParts, position, holder);
                }
                else
                {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            }
            catch (Exception e)
            {
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }else
        {
            // This branch is reached only with a non-empty id, so the id is what Glide loads.
            photo = (contact.getId()!=null && contact.getId().length()>0) ? contact.getId() : ((imageURL!=null && imageURL.length()>0)? imageURL : contact.getId());

            final String finalShownName = shownName;

            // submit() is used with a listener that sets the drawable itself. Each callback first
            // checks that the holder still shows this position, and drops the result if the holder
            // was rebound, so a late load cannot land on another row.
            Glide.with(context)
                    .load(photo)
                    .listener(new RequestListener<Drawable>() {
                        // A failed load draws the letter tile from the shown name, or the default
                        // icon when there is no name or drawing throws.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The holder was bound to another row since this load started.
                            if (holder.getAdapterPosition() != position)
                                return true;

                            try
                            {
                                if (finalShownName != null)
                                {
                                    String[] nameParts = finalShownName.split(" ");
                                    bindLetterAvatar(nameParts, position, holder);
                                }
                                else
                                {
                                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            }
                            catch (Exception ex)
                            {
                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if (holder.getAdapterPosition() != position)
                                return true;

                            holder.profileImage.setImageDrawable(resource);

                            return false;
                        }
                    }).submit();
        }

        // The checkbox and the whole row toggle the same flag. position is the value captured at
        // this bind; filter calls notifyDataSetChanged, so rows rebind with fresh positions.
        holder.checkBox.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSelection(position, holder);
            }
        });

        holder.mainLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleSelection(position, holder);
            }
        });
    }

    /**
     * Chooses the avatar from the split name. Example: "Mary Ann" gives tile "MA", "Bob" gives
     * "B", and "+15550100" starts with '+' so it gets a plain tile with no letters. " Bob" splits
     * into ["", "Bob"], so its empty first word gets the default icon.
     */
    private void bindLetterAvatar(String[] nameParts, int position, BlockContactViewHolder holder)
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
                            // The row position as text is passed as the tile's key, for both the
                            // plain and the lettered tiles.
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
                        // Initials are the first characters of the first two words; any words
                        // after the second are ignored.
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
                        Glide.with(context).load(bitmap).into(holder.profileImage);
                    }
                    // Returning here skips the default icon. An empty array, an empty first word
                    // or a thrown exception reaches it.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Flips the tapped contact's flag and updates the count, which never drops below zero.
     * Example: with 2 selected, tapping a ticked row clears its flag and the count becomes 1. The
     * button stays visible and the text reads "1 selected".
     */
    private void toggleSelection(int position, BlockContactViewHolder viewHolder)
    {
        int index = indexInAll(position);
        checked[index] = !checked[index];

        if (checked[index])
            selectedCount++;
        else if(selectedCount > 0)
            selectedCount--;

        if(selectedCount > 0)
            fab.setVisibility(View.VISIBLE);
        else
            fab.setVisibility(View.GONE);

        selectedText.setText(selectedCount + " selected");
        // Rebinds this row so its checkbox shows the new flag.
        notifyItemChanged(position);

    }

    /**
     * Index in allContacts of the row shown at position, so a flag stays with its contact while
     * the list is filtered.
     */
    private int indexInAll(int position)
    {
        int index = 0;
        // Compares by reference, not equals, so two equal-valued ContactInfo objects keep separate
        // flags. The scan is linear on every call and relies on each shown contact being an
        // element of allContacts.
        while (allContacts.get(index) != contacts.get(position))
            index++;
        return index;
    }

    /**
     * Rebuilds the visible list from allContacts, keeping its order. A null query leaves the list
     * untouched, and an empty query restores every contact. Otherwise a contact stays when its
     * number, label or photo URI contains the query, ignoring case under the default locale.
     * Example: "ann" keeps a contact labelled "Joanne". checked is left alone, so ticks survive
     * filtering.
     */
    public void filter(String name)
    {

        if (name == null)
        {
            return;
        }

        name = name.toLowerCase(Locale.getDefault());

        // The list is refilled in place, so it is emptied first to avoid duplicate rows.
        contacts.clear();

        if (name.length() == 0) {

            contacts.addAll(allContacts);

        } else {

            for (ContactInfo object : allContacts) {

                if ((object.getNumber() != null && object.getNumber().toLowerCase(Locale.getDefault()).contains(name))
                        || (object.getLabel() != null && object.getLabel().toLowerCase(Locale.getDefault()).contains(name))
                        || (object.getPhotoUri() != null && object.getPhotoUri().toLowerCase(Locale.getDefault()).contains(name))
                        || (object.getLabel() != null && object.getLabel().toLowerCase(Locale.getDefault()).contains(name))) {

                    contacts.add(object);
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Holds the row views of call_log_for_block_item, looked up once per holder.
     */
    class BlockContactViewHolder extends  RecyclerView.ViewHolder
    {
        CircleImageView profileImage;
        CustomTextView nameText;
        CheckBox checkBox;
        RelativeLayout mainLayout;


        public BlockContactViewHolder(View itemView)
        {
            super(itemView);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            profileImage = itemView.findViewById(R.id.ivProfile);
            nameText = itemView.findViewById(R.id.txtNameOrNumber);
            checkBox = itemView.findViewById(R.id.chk_contact);
        }
    }

    /**
     * Inflates against the parent without attaching it, so RecyclerView adds the row itself;
     * viewType is not used because every row shares one layout.
     */
    public BlockContactViewHolder inflateHolder(ViewGroup viewGroup,int viewType)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.call_log_for_block_item,viewGroup,false);
        BlockContactViewHolder holder = new BlockContactViewHolder(view);
        return holder;
    }
}
