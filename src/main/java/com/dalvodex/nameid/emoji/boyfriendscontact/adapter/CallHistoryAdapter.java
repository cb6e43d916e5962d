/*
 * Binds ContactDetails call-log entries to a RecyclerView, using the name fields to carry call
 * data. In this code, lastName holds the phone number, middleName an image URL, lookupKey the call
 * time text and the emails list the call types. getItemViewType splits entries into primary,
 * header (favorite) and call rows, and onCreateViewHolder picks a layout from that type.
 * onBindViewHolder fills each call row with a name, up to three call-type icons, an avatar and an
 * expandable options strip. The shared selectedPosition field keeps at most one strip open, and
 * block actions rewrite a JSON list stored through PreferenceManager.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.UserProfileActivity;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactInfo;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * One ViewHolder class serves every row type; only rows that are neither primary nor favorite get
 * click handlers and full binding.
 */
public class CallHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for toasts, Glide loads, color lookups and starting activities; layout inflation uses
     * the parent's context instead.
     */
    private final Context context;
    /**
     * Shared tile drawer, used only for number-like names; letter tiles get a new provider on each
     * setContactImage call.
     */
    private final LetterTileProvider tileProvider;
    /**
     * Edge length in pixels for every generated square tile, read once from the letter_tile_size
     * dimension.
     */
    private final int tileSize;
    /**
     * Backing list, replaced as a whole by setItems; its indexes are the adapter positions that
     * listeners capture.
     */
    private ArrayList<ContactDetails> items;
    /**
     * Adapter position of the row whose options strip is open, or -1 when none is; every call
     * row's detailLayout listener reads and updates it.
     */
    private int selectedPosition = -1;
    private boolean expandAll;

    public CallHistoryAdapter(Context context, ArrayList<ContactDetails> items) {
        this.context = context;
        this.items = items;
        tileProvider = new LetterTileProvider(context);
        tileSize = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);

    }

    /**
     * Loads the stored blocked list, adds or removes one entry, then writes the whole list back as
     * JSON. An empty stored string or any parse failure starts from an empty list.
     */
    private void updateBlockStatus(CallHistoryViewHolder holder, String rawNumber, String name, String photoUri, boolean isBlock) {
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // ContactInfo objects and not plain maps.
        Type type = new TypeToken<List<ContactInfo>>() {
        }.getType();
        ArrayList<ContactInfo> blockedContacts;
        try {
            if (!PreferenceManager.getBlockedContacts().equals("")) {
                blockedContacts = new Gson().fromJson(PreferenceManager.getBlockedContacts(), type);
            } else {
                blockedContacts = new ArrayList<ContactInfo>();
            }
        } catch (Exception e) {
            blockedContacts = new ArrayList<ContactInfo>();
        }

        // Keeps digits only, e.g. "+1 (555) 010-2000" becomes "15550102000"; this form goes in the
        // photoUri slot while number keeps the raw text.
        String number = rawNumber.replaceAll("[^0-9]", "");

        // The fields are filled crosswise: digits as photoUri, photo URL as id, name as label.
        // contains and remove below find entries through ContactInfo.equals, so the fields it
        // compares decide whether a stored entry matches.
        ContactInfo contactInfo = new ContactInfo();
        contactInfo.setPhotoUri(number);
        contactInfo.setNumber(rawNumber);
        contactInfo.setName("");
        contactInfo.setId(photoUri);
        contactInfo.setLabel(name);
        // Block only adds a missing entry and unblock only removes a present one; both other
        // combinations fall through to the last toast.
        if (!blockedContacts.contains(contactInfo) && isBlock) {
            blockedContacts.add(contactInfo);
            Toast.makeText(context, "Contact blocked.", Toast.LENGTH_SHORT).show();
        } else if (blockedContacts.contains(contactInfo) && !isBlock) {
            blockedContacts.remove(contactInfo);
            Toast.makeText(context, "Contact unblocked.", Toast.LENGTH_SHORT).show();
        } else
            Toast.makeText(context, "Contact already blocked.", Toast.LENGTH_SHORT).show();

        for (ContactInfo contactInfo1 : blockedContacts)
            Log.d("", "blockContact: " + contactInfo1);

        // Written back on every call, even when the list is unchanged.
        PreferenceManager.setBlockedContacts(new Gson().toJson(blockedContacts));
    }

    /**
     * Draws an avatar from name parts: "Jane Doe", split on spaces into ["Jane", "Doe"], gives the
     * initials "JD". A name starting with a digit or '+' gets a default tile keyed by the row
     * position instead.
     */
    private void setContactImage(String[] parts, int position, CallHistoryViewHolder holder) {
        /*SETTING displayName FIRST LETTER ON IV_PROFILE*/
        if (parts.length > 0) {

            try {
                if (parts[0].length() > 0) {
                    // A leading digit or '+' is handled as a phone number, so no initials are
                    // drawn for it.
                    if (('0' <= parts[0].charAt(0) && parts[0].charAt(0) <= '9') || parts[0].charAt(0) == '+') {
                        try {
                            // The position string is the tile key, so the same row index passes
                            // the same key on every bind.
                            Bitmap bm = tileProvider.createDefaultBitmap(position + "", tileSize, tileSize);
                            holder.profileImage.setImageBitmap(bm);
                        } catch (Exception e) {
                            e.printStackTrace();
                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider letterTile = new LetterTileProvider(context);
                        String firstNameFirstChar, secondNameFirstChar, contactInital;
                        Bitmap bitmap1;
                        // Two non-empty parts give two initials; a single part such as "Jane"
                        // gives "J".
                        if (parts.length >= 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                            firstNameFirstChar = String.valueOf(parts[0].charAt(0));
                            secondNameFirstChar = String.valueOf(parts[1].charAt(0));
                            contactInital = firstNameFirstChar + secondNameFirstChar;
                            bitmap1 = letterTile.createLetterBitmap(contactInital, position + "", tileSize, tileSize);
                        } else if (parts[0] != null && parts[0].length() > 0) {
                            firstNameFirstChar = String.valueOf(parts[0].charAt(0));
                            contactInital = firstNameFirstChar;
                            bitmap1 = letterTile.createLetterBitmap(contactInital, position + "", tileSize, tileSize);
                        } else if (parts[1] != null && parts[1].length() > 0) {
                            parts[1].replaceAll(" ", "");
                            secondNameFirstChar = String.valueOf(parts[1].charAt(0));
                            contactInital = secondNameFirstChar;
                            bitmap1 = letterTile.createLetterBitmap(contactInital, position + "", tileSize, tileSize);
                        } else {
                            contactInital = "##";
                            bitmap1 = letterTile.createLetterBitmap(contactInital, position + "", tileSize, tileSize);
                        }
                        // Glide loads the in-memory bitmap into the view; into() also cancels any
                        // earlier Glide request aimed at that same ImageView.
                        Glide.with(context).load(bitmap1).into(holder.profileImage);
                    }
                    // On success the default image below is skipped; an empty first part or an
                    // exception falls through to it.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached for an empty parts array, an empty first part, or any exception thrown above.
        holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
    }

    /**
     * Redraws only favorite (header) rows, with one notifyItemChanged per matching index.
     */
    private void refreshExpanded() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isFavorite()) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Primary wins over favorite: a primary entry gives 2, a favorite gives 1 and every other
        // entry gives 0.
        if (items.get(position).isPrimary()) {
            return 2;
        }
        return items.get(position).isFavorite() ? 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the header layout; types 0 and 2 share the call row layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false);
            return new CallHistoryViewHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.callhistorylist_line_item, parent, false);
        return new CallHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder recyclerHolder,
                                 final int position) {
        // Stops when the position is past the end of the current list.
        if(position >= this.items.size()){
            return;
        }
        // Primary rows return before the cast and are left unbound.
        if (this.items.get(position).isPrimary()) {
            System.out.println(">>> load banner here.....");
            return;
        }

        CallHistoryViewHolder holder = (CallHistoryViewHolder) recyclerHolder;
        final ContactDetails contact = items.get(position);

        String displayName;
        /*SETTING displayName ON LIST ITEM TEXTVIEW*/
        // stays empty when the entry has a saved contact name
        String contactNotIn = "";

        // Name choice: first name, else job title, else last name, which the click handlers pass
        // on as the phone number.
        if (contact.getFirstName() != null && !contact.getFirstName().equalsIgnoreCase("")) {
            displayName = contact.getFirstName();
            contactNotIn = "";
            if (!contact.isFavorite()) {
                holder.verifiedIcon.setVisibility(View.GONE);
            }
        } else {
            if (contact.getJobTitle() != null && !contact.getJobTitle().equalsIgnoreCase(""))
                displayName = contact.getJobTitle();
            else
                displayName = contact.getLastName();
            if (!contact.isFavorite()) {
                holder.verifiedIcon.setVisibility(View.GONE);
            }
            // Marks an entry without a saved name, so its expanded strip offers the add-to-contact
            // option.
            contactNotIn = "contactNotIn";
        }
        // A second pass catches a null or empty result and the literal text "null", e.g. firstName
        // "null" with an empty jobTitle ends on lastName.
        if (displayName == null || displayName.equalsIgnoreCase("")
                || displayName.equalsIgnoreCase("null")) {
            holder.verifiedIcon.setVisibility(View.GONE);
            if(contact.getJobTitle() != null && !contact.getJobTitle().equalsIgnoreCase("")) {
                displayName = contact.getJobTitle();
            } else {
                displayName = contact.getLastName();
            }
        }

        holder.nameText.setText(displayName);

        /*HEADER ROWS ONLY SHOW THEIR TITLE, IN A LARGER TEXT SIZE*/
        if (contact.isFavorite()) {
            // Header rows return here, so they get no listeners, call time, call icons or avatar.
            holder.nameText.setTextSize(16.0f);
            return;
        } else {
            // Each bind installs new listeners capturing this position and contact, replacing
            // those left on a recycled view.
            holder.detailLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int previousPosition = selectedPosition;
                    // Toggle: with row 3 open, a click on row 5 opens 5 and redraws both 3 and 5;
                    // a second click on 5 sets -1 and closes it.
                    selectedPosition = (selectedPosition == position) ? -1 : position;
                    // -1 means no row was open, so there is no old row to collapse.
                    if (previousPosition >= 0) {
                        notifyItemChanged(previousPosition);
                    }
                    notifyItemChanged(position);

                }
            });

            // Only the selected row shows the strip; all other rows hide it on every bind, so a
            // recycled view never keeps an old open strip.
            if (position == this.selectedPosition) {
                holder.optionsLayout.setVisibility(View.VISIBLE);
                holder.optionDivider.setVisibility(View.VISIBLE);

                if (contactNotIn.equalsIgnoreCase("")) {
                    holder.addToContactLayout.setVisibility(View.GONE);
                } else {
                    holder.addToContactLayout.setVisibility(View.VISIBLE);
                }

                // The number is stripped to digits before the lookup, the same form
                // updateBlockStatus computes.
                if (AppUtils.isBlockedNumber(items.get(position).getLastName().replaceAll("[^0-9]", ""))) {
                    holder.blockReportText.setText("Unblock");
                } else {
                    holder.blockReportText.setText("Block spam");
                }

            } else {
                holder.optionsLayout.setVisibility(View.GONE);
                holder.optionDivider.setVisibility(View.GONE);
            }
            // Opens the profile screen with the number and this row's position as extras.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    System.out.println(">>> number is 00::::" + contact.getLastName());
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "CallHistory");
                    intent.putExtra("contactNumber", contact.getLastName());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });

            holder.callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Any exception from placing the call is printed and otherwise ignored.
                        AppUtils.callNumber(context, contact.getLastName());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            holder.addToContactLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Opens the system insert-contact screen with the number prefilled as a
                        // mobile phone.
                        Intent addIntent = new Intent(Intent.ACTION_INSERT);
                        addIntent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
                        addIntent.putExtra(ContactsContract.Intents.Insert.PHONE, contact.getLastName());
                        addIntent.putExtra(ContactsContract.Intents.Insert.PHONE_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                        context.startActivity(addIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.sendMessageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppUtils.sendSms(context, contact.getLastName());
                }
            });


            // The label set here is instant feedback; notifyItemChanged then rebinds the row,
            // which sets the label again from isBlockedNumber after the preference is rewritten.
            holder.blockReportLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isBlockedNumber(items.get(position).getLastName().replaceAll("[^0-9]", ""))) {
                        holder.blockReportText.setText("Block Spam");
                        // Passes last name as the number, first name as the name and middle name
                        // as the photo URL.
                        updateBlockStatus(holder, contact.getLastName(), contact.getFirstName(), contact.getMiddleName(), false);
                    } else {
                        holder.blockReportText.setText("Unblock");
                        updateBlockStatus(holder, contact.getLastName(), contact.getFirstName(), contact.getMiddleName(), true);
                    }
                    notifyItemChanged(position);
                }
            });
            // Same profile launch as the avatar click.
            holder.detailContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, UserProfileActivity.class);
                    intent.putExtra("From", "CallHistory");
                    intent.putExtra("contactNumber", contact.getLastName());
                    intent.putExtra("position", position);
                    context.startActivity(intent);
                }
            });

        }

        /*SETTING CALL TIME ON LIST ITEM TEXTVIEW*/
        if (contact.getLookupKey() != null && !contact.getLookupKey().equalsIgnoreCase("")) {
            // lookupKey carries the call time text shown in this field.
            holder.callTimeText.setText(contact.getLookupKey());
        }
        // Any exception in this block, such as from a null emails list, skips the rest of it
        // without a message.
        try {
            /*SETTING CALL COUNTS ON LIST ITEM TEXTVIEW*/
            if (contact.getEmails().size() > 3) {
                holder.callCountText.setVisibility(View.VISIBLE);
                holder.callCountText.setText("(" + contact.getEmails().size() + "),");
            } else
                holder.callCountText.setVisibility(View.GONE);

            // the text color follows the type of the last of the first three calls shown
            boolean isColorBlock = false;

            // Only the first three entries are drawn. Each pass hides the icons past its own index
            // and shows those up to it, so a non-empty list ends with min(size, 3) icons. With two
            // entries, pass 0 shows icon 0 and hides 1 and 2, and pass 1 shows icons 0 and 1 and
            // hides 2.
            for (int i = 0; i < contact.getEmails().size(); i++) {
                if (i < 3) {
                    if (i == 0) {
                        // Any type other than "Outgoing" or "Incoming" draws the missed icon and
                        // sets isColorBlock.
                        if (contact.getEmails().get(i).equals("Outgoing")) {
                            holder.callTypeIcon.setBackgroundResource(R.drawable.iv_outgoingcall);
                        } else if (contact.getEmails().get(i).equals("Incoming")) {
                            holder.callTypeIcon.setBackgroundResource(R.drawable.iv_incomingcall);
                        } else {
                            isColorBlock = true;
                            holder.callTypeIcon.setBackgroundResource(R.drawable.iv_misscalled);
                        }
                        holder.callTypeIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.callTypeIcon1.setVisibility(View.GONE);
                        holder.callTypeIcon2.setVisibility(View.GONE);
                        holder.callTypeIcon.setVisibility(View.GONE);
                    }

                    if (i == 1) {
                        if (contact.getEmails().get(i).equals("Outgoing")) {
                            isColorBlock = false;
                            holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_outgoingcall);
                        } else if (contact.getEmails().get(i).equals("Incoming")) {
                            isColorBlock = false;
                            holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_incomingcall);
                        } else {
                            isColorBlock = true;
                            holder.callTypeIcon1.setBackgroundResource(R.drawable.iv_misscalled);
                        }
                        holder.callTypeIcon.setVisibility(View.VISIBLE);
                        holder.callTypeIcon1.setVisibility(View.VISIBLE);
                    } else {
                        holder.callTypeIcon2.setVisibility(View.GONE);
                        holder.callTypeIcon1.setVisibility(View.GONE);
                    }

                    if (i == 2) {
                        if (contact.getEmails().get(i).equals("Outgoing")) {
                            isColorBlock = false;
                            holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_outgoingcall);
                        } else if (contact.getEmails().get(i).equals("Incoming")) {
                            isColorBlock = false;
                            holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_incomingcall);
                        } else {
                            isColorBlock = true;
                            holder.callTypeIcon2.setBackgroundResource(R.drawable.iv_misscalled);
                        }
                        holder.callTypeIcon.setVisibility(View.VISIBLE);
                        holder.callTypeIcon1.setVisibility(View.VISIBLE);
                        holder.callTypeIcon2.setVisibility(View.VISIBLE);
                    } else {
                        holder.callTypeIcon2.setVisibility(View.GONE);
                    }
                }
            }
            // The last of the first three entries decides, e.g. ["Missed", "Incoming"] ends false,
            // so that row keeps the normal colors.
            if (isColorBlock) {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.block));
                holder.callTimeText.setTextColor(context.getResources().getColor(R.color.block));
                holder.callCountText.setTextColor(context.getResources().getColor(R.color.block));
            } else {
                holder.nameText.setTextColor(context.getResources().getColor(R.color.black));
                holder.callTimeText.setTextColor(context.getResources().getColor(R.color.dark_gray));
                holder.callCountText.setTextColor(context.getResources().getColor(R.color.dark_gray));
            }
        } catch (Exception e) {
        }

        // Avatar source order: middle name as an image URL, then photoUri, then initials built
        // from the display name.
        if (contact.getMiddleName() != null && !contact.getMiddleName().equals("")) {

            String imageUrl = contact.getMiddleName();

            // Effectively-final copy, so the anonymous listener can capture it.
            final String finalDisplayName = displayName;
            // submit() loads without a view target, so the listener puts the result on the
            // ImageView itself.
            Glide.with(context)
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        // On failure, falls back to the initials tile built from the display name.
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // The holder was bound to another row since this load started.
                            if (holder.getAdapterPosition() != position)
                                return true;
                            try {
                                if (null != finalDisplayName) {
                                    String[] parts = finalDisplayName.split(" ");
                                    setContactImage(parts, position, holder);
                                } else {
                                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                }
                            } catch (Exception e1) {
                                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                            // Returning false lets Glide go on with its normal failure handling.
                            return false;
                        }


                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // A rebound holder reports a different adapter position, so a late
                            // result is dropped and not shown on another row.
                            if (holder.getAdapterPosition() != position)
                                return true;
                            holder.profileImage.setImageDrawable(resource);
                            return false;
                        }
                    })
                    .submit();
        } else {
            try {
                if (contact.getPhotoUri() != null) {
                    final String finalDisplayName1 = displayName;
                    // Same listener logic as above, applied to photoUri.
                    Glide.with(context)
                            .load(contact.getPhotoUri())
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    if (holder.getAdapterPosition() != position)
                                        return true;
                                    try {
                                        if (null != finalDisplayName1) {
                                            String[] parts = finalDisplayName1.split(" ");
                                            setContactImage(parts, position, holder);
                                        } else {
                                            holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                                        }
                                    } catch (Exception e1) {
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
                            })
                            .submit();
                } else if (displayName != null) {
                    // With no photo source, initials are drawn straight away without a Glide
                    // request.
                    String[] parts = displayName.split(" ");
                    setContactImage(parts, position, holder);
                } else {
                    holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
                }
            } catch (Exception e) {
                holder.profileImage.setImageResource(R.drawable.ic_user_default_white);
            }
        }
    }

    /**
     * Swaps in the whole list and redraws every row; selectedPosition keeps its index and so
     * applies to whatever row now sits there.
     */
    public void setItems(ArrayList<ContactDetails> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and redraws favorite rows through refreshExpanded.
     */
    public void setExpandAll(boolean expandAll) {
        this.expandAll = expandAll;
        refreshExpanded();
    }

    /**
     * Looks up each child view once when the item is inflated, so binding does no view lookups.
     */
    class CallHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView searchFlag;
        private TextView callCountText;
        private TextView callTimeText;
        private TextView blockReportText;
        private ImageView profileImage;
        private LinearLayout detailLayout;
        /**
         * Three call-type slots, one for each of the first three entries of the emails list, in
         * order.
         */
        ImageView callTypeIcon;
        ImageView callTypeIcon1;
        ImageView callTypeIcon2;
        private ImageView verifiedIcon;
        private ImageView callIcon;

        private View optionDivider;
        private LinearLayout optionsLayout;
        private LinearLayout addToContactLayout;
        private LinearLayout sendMessageLayout;
        private LinearLayout blockReportLayout;

        private LinearLayout detailContainer;

        public CallHistoryViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.text);
            searchFlag = (TextView) itemView.findViewById(R.id.search_flag);
            callCountText = (TextView) itemView.findViewById(R.id.txtCallCount);
            callTimeText = (TextView) itemView.findViewById(R.id.txtCallTime);
            blockReportText = (TextView) itemView.findViewById(R.id.txtBlockReport);
            profileImage = (ImageView) itemView.findViewById(R.id.ivProfile);
            detailLayout = (LinearLayout) itemView.findViewById(R.id.detailLayout);

            callTypeIcon = (ImageView) itemView.findViewById(R.id.ivCallType);
            callTypeIcon1 = (ImageView) itemView.findViewById(R.id.ivCallType1);
            callTypeIcon2 = (ImageView) itemView.findViewById(R.id.ivCallType2);

            verifiedIcon = (ImageView) itemView.findViewById(R.id.imgVerified);
            callIcon = (ImageView) itemView.findViewById(R.id.imgCall);

            optionDivider = itemView.findViewById(R.id.option_divider);
            optionsLayout = (LinearLayout) itemView.findViewById(R.id.optionsLinear);
            addToContactLayout = (LinearLayout) itemView.findViewById(R.id.addToContactLinear);
            sendMessageLayout = (LinearLayout) itemView.findViewById(R.id.sendMessageLinear);
            blockReportLayout = (LinearLayout) itemView.findViewById(R.id.blockReportLinear);
            detailContainer = (LinearLayout) itemView.findViewById(R.id.detailLinear);
        }

        /**
         * Returns the name text currently shown in the row.
         */
        @Override
        public String toString() {
            return nameText.getText().toString();
        }
    }
}
