/*
 * Shows a list of calls in a RecyclerView, one row per ContactDetails, with the call time, a
 * number, a duration text and an icon for the call direction. RecyclerView gets rows from
 * onCreateViewHolder, which inflates the item layout into a CallLogViewHolder. It then calls
 * onBindViewHolder, which fills that holder from the list entry at the same position. The list is
 * kept by reference, and setCallLogs swaps it and redraws the rows.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;

import java.util.ArrayList;
import java.util.Calendar;

public class CallLogAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<ContactDetails> callLogs;

    public CallLogAdapter(Context context, ArrayList<ContactDetails> callLogs) {
        super();
        this.context = context;
        this.callLogs = callLogs;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCallLogViewHolder(parent, viewType);

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds only CallLogViewHolder, so every holder
        // handed back here is one.
        bindViewHolder((CallLogAdapter.CallLogViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return callLogs.size();
    }

    /**
     * Takes epoch milliseconds. A time on the same calendar day as now, in the default time zone,
     * gives "Today " plus 12-hour time with an AM/PM marker, e.g. "Today 09:05 PM". Any other day,
     * including the same day of year in another year, gives weekday, month name, two-digit day,
     * year and time.
     */
    public String formatCallTime(long modifiedTime) {
        Calendar now = Calendar.getInstance();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(modifiedTime);



        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR))
            return ("Today " + DateFormat.format("hh:mm a", calendar));
        else
            return (DateFormat.format("EEEE, MMMM dd yyyy hh:mm a", calendar).toString());
    }

    public CallLogViewHolder createCallLogViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies only layout parameters; false leaves attaching the row to
        // RecyclerView.
        View view = (LayoutInflater.from(context)
                .inflate(R.layout.user_profile_calllog_item, parent, false));
        CallLogViewHolder holder = new CallLogViewHolder(view);

        return holder;
    }

    public void bindViewHolder(CallLogViewHolder holder, final int position) {
        ContactDetails callLog= callLogs.get(position);



            holder.callTimeText.setText(formatCallTime(callLog.getModifiedTime()));
        // The number and duration texts show getLastName and getSortKey as they are, with no
        // formatting.
        holder.numberText.setText(callLog.getLastName());
        holder.durationText.setText(callLog.getSortKey());
            // Expects a non-null type string; anything other than exactly "Outgoing" or "Incoming"
            // shows the missed-call icon.
            if (callLog.getOrganization().equals("Outgoing")) {
                holder.callTypeIcon.setImageResource(R.drawable.iv_outgoingcall);
            } else if (callLog.getOrganization().equals("Incoming")) {
                holder.callTypeIcon.setImageResource(R.drawable.iv_incomingcall);
            } else {
                holder.callTypeIcon.setImageResource(R.drawable.iv_misscalled);
            }
    }

    class CallLogViewHolder extends RecyclerView.ViewHolder {

        TextView callTimeText;
        TextView numberText;
        TextView durationText;
        ImageView callTypeIcon;

        public CallLogViewHolder(View view) {
            super(view);
            callTimeText = (TextView) view.findViewById(R.id.txtCallTime);
            numberText = (TextView) view.findViewById(R.id.txtNumber);
            durationText = (TextView) view.findViewById(R.id.txtCallDuration);
            callTypeIcon = (ImageView) view.findViewById(R.id.icnCallType);
        }


    }

    /**
     * Replaces the list reference, not its contents, then rebinds all visible rows because no
     * item-level change is known.
     */
    public void setCallLogs(ArrayList<ContactDetails> callLogs) {
        this.callLogs = callLogs;
        notifyDataSetChanged();
    }
}
