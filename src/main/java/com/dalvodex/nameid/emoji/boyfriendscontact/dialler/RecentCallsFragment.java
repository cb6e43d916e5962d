/*
 * Shows the device's call history as a swipe-to-refresh list with a banner ad above it. Each load
 * cancels any earlier run and starts a LogFetchTask. The task reads entries through CallLogLoader
 * and, on the UI thread, appends a date header row before each new day's first entry and then a
 * row for each call. The fragment and the running task share the items list and the adapter. The
 * views, the adapter and adManager are set up in onCreateView before the first load, because the
 * task's callbacks use them. When an entry has no usable middle name, a contact photo URI is
 * looked up through the contacts provider by phone number.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.dialler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.ads.AdManager;
import com.dalvodex.nameid.emoji.boyfriendscontact.adapter.CallHistoryAdapter;
import com.dalvodex.nameid.emoji.boyfriendscontact.model.ContactDetails;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.CallLogLoader;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.WrapContentLinearLayoutManager;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class RecentCallsFragment extends Fragment {
    public static String apiTag = "API_C2L/1";
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private TextView noDataText;
    private ArrayList<ContactDetails> items;
    private CallHistoryAdapter adapter;
    /**
     * The run that currently owns the list. UI runnables compare against it to tell whether a
     * newer run has taken over.
     */
    private LogFetchTask logTask;
    private AdManager adManager;
    /**
     * Never changed here, so each load passes false. It only picks which of two numbers the task
     * hands to getCallLogs.
     */
    private boolean fetchAll = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    /**
     * Interrupts a running task that isn't already cancelled, then starts a fresh one. From API 11
     * it uses the thread pool executor, so the new run need not wait behind the cancelled one, and
     * the two may briefly overlap.
     */
    private void loadLogs(boolean fetchAll) {
        try {
            if (logTask != null && !logTask.isCancelled()) {
                logTask.cancel(true);
                System.out.println(">>> cancelled task.....");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println(">>> Starting task....load contacts.....");
        logTask = new LogFetchTask(fetchAll);
        if (logTask != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                logTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else
                logTask.execute();
        }
    }

    /**
     * Needs adManager set first. items is created here and given to the adapter, so rows later
     * appended to items reach the list through the adapter's insert notices. Pulling to refresh
     * and the first call both go through loadLogs.
     */
    private void setUpCallList(View v) {
        AdView bannerAdView = (AdView) v.findViewById(R.id.bannerAdView);
        adManager.loadBanner(bannerAdView);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipe_refresh);
        recyclerView = (RecyclerView) v.findViewById(R.id.logsRecyclerView);
        noDataText = (TextView) v.findViewById(R.id.txtNoData);

        swipeRefresh.setColorSchemeResources(R.color.colorPrimary, R.color.swipe_color1, R.color.swipe_color2);
        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        items = new ArrayList<>();
        adapter = new CallHistoryAdapter(getContext(), items);
        adapter.setExpandAll(true);
        recyclerView.setAdapter(adapter);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLogs(fetchAll);
            }
        });
        loadLogs(fetchAll);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = layoutInflater.inflate(R.layout.fragment_recent, viewGroup, false);
        // Must come before setUpCallList, which loads the banner through adManager.
        adManager = AdManager.getInstance(getContext());
        setUpCallList(v);
        return v;
    }

    /**
     * Rows reach the list one at a time through runOnUiThread from the background loop, not
     * through the task's result, which is always null.
     */
    public class LogFetchTask extends AsyncTask<Void, ContactDetails, ArrayList<ContactDetails>> {
        private CallLogLoader loader;
        /**
         * Shadows the fragment's field, so each run keeps the value it was built with.
         */
        boolean fetchAll = false;
        /**
         * Set when the loop stops on cancellation, so onPostExecute can skip its refresh and clear
         * the flag.
         */
        boolean broken = false;

        public LogFetchTask(boolean fetchAll) {
            this.fetchAll = fetchAll;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loader = new CallLogLoader(getActivity());
            // Shown again below only if this run finds no calls.
            noDataText.setVisibility(View.GONE);
            try {
                // A non-empty list from an earlier run is swapped for a new empty one, which the
                // adapter also receives, so old rows vanish before new ones arrive. An empty list
                // is kept as it is.
                if (items != null && items.size() > 0) {
                    items = new ArrayList<>();
                    adapter.setItems(items);
                    swipeRefresh.setRefreshing(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d("Start", "log fetcher start");
        }

        @Override
        protected ArrayList<ContactDetails> doInBackground(Void... voids) {
            System.out.println(">>> doInBackground:::::running...");
            // Passes 671 when fetchAll is true and 814 otherwise, with an empty string as the
            // second argument. A null or empty result only shows the no-data text.
            ArrayList<ContactDetails> fetchedItems = loader.getCallLogs(fetchAll ? 671 : 814, "");
            System.out.println(">>> doInBackground:::::running...000");
            if (fetchedItems != null) {
                if (fetchedItems.size() > 0) {
                    String lastDate = "";
                    int position = -1;
                    for (int i = 0, size = fetchedItems.size(); i < size; i++) {
                        // Cancellation is checked once per entry. A cancelled run empties the
                        // shown list on the UI thread, unless a newer run has taken over the list,
                        // and sets broken so onPostExecute skips its final refresh.
                        if (isCancelled()) {
                            System.out.println(">>>> loop is broken....." + items.size());
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A newer run has already replaced the list, so clearing it
                                    // here would wipe that run's rows.
                                    if (logTask != LogFetchTask.this)
                                        return;
                                    items = new ArrayList<>();
                                    adapter.setItems(items);
                                }
                            });
                            broken = true;
                            return null;
                        }
                        final ContactDetails item = fetchedItems.get(i);
                        // A header is added whenever this string differs from the previous
                        // entry's. Entries of the same day therefore share one header only if they
                        // are adjacent in fetchedItems.
                        String date = AppUtils.formatRelativeDate(item.getModifiedTime(), "MMM dd, yyyy");
                        if (!TextUtils.equals(lastDate, date)) {
                            lastDate = date;
                            position++;
                            // Alternates with each new day: -1 becomes 0 for the first day, 1 for
                            // the second and 0 for the third.
                            position = position % 2;
                            // insert a date header row before the first entry of each day
                            try {
                                // The header copies the entry, then takes the date as its first
                                // name and favorite set to true. Call rows get false, and that
                                // flag is the only thing set here that tells the two row kinds
                                // apart.
                                final ContactDetails dateItem = (ContactDetails) item.clone();
                                dateItem.setFirstName(date);
                                dateItem.setFavorite(true);
                                // Added on the UI thread with its notice, so the adapter never
                                // sees the list change under it; a cancelled run adds nothing.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isCancelled())
                                            return;
                                        items.add(dateItem);
                                        // The row was just appended, so its position is the last
                                        // index.
                                        adapter.notifyItemInserted(items.size() - 1);
                                        swipeRefresh.setRefreshing(false);
                                    }
                                });

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                        try {
                            // A separate clone, so the header's edits don't reach the call row.
                            // The lookup key field carries the relative call time.
                            ContactDetails callLog = (ContactDetails) item.clone();
                            try {
                                // If timeAgo fails, the row is left without its relative call time.
                                callLog.setLookupKey(AppUtils.timeAgo(callLog.getModifiedTime()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            callLog.setFirstName(fetchedItems.get(i).getFirstName());
                            callLog.setFavorite(false);
                            // The lookup runs when the middle name is null, empty or "exceptions"
                            // in any case. Either way the middle name ends up empty. The last name
                            // is passed as the phone number.
                            if (callLog.getMiddleName() == null || callLog.getMiddleName().equalsIgnoreCase("exceptions") || callLog.getMiddleName().equalsIgnoreCase("")) {
                                try {
                                    Uri pUri = findPhotoUri(fetchedItems.get(i).getLastName());
                                    callLog.setPhotoUri(pUri);
                                    callLog.setMiddleName("");
                                } catch (Exception e) {
                                    callLog.setMiddleName("");
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isCancelled())
                                        return;
                                    items.add(callLog);
                                    adapter.notifyItemInserted(items.size() - 1);
                                    swipeRefresh.setRefreshing(false);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    });
            } else
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        noDataText.setVisibility(View.VISIBLE);
                    }
                });

            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ContactDetails> contactDetails) {
            super.onPostExecute(contactDetails);
            if (broken) {
                System.out.println(">>>> loop is broken 111....." + items.size());
                broken = false;
                return;
            }
            adapter.notifyDataSetChanged();
            swipeRefresh.setRefreshing(false);
        }

        /**
         * Searches PhoneLookup for the encoded number. The loop keeps overwriting id, so when
         * several rows match, the last row's _ID wins. With no match it returns "", which
         * findPhotoUri treats as no contact.
         */
        public String lookupContactId(String number) {
            Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = getContext().getContentResolver().query(phoneUri, new String[]{ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data._ID}, null, null, null);
            String id = "";
            if (cursor.moveToFirst()) {
                while (true) {
                    id = cursor.getString(cursor.getColumnIndex(ContactsContract.Data._ID));
                    if (cursor.moveToNext() == false) {
                        break;
                    }
                }
            }
            cursor.close();
            return id;
        }

        /**
         * Returns null when no contact is found, when the contact has no photo data row, or when
         * the query fails. The cursor is only used to check that such a row exists and is closed
         * in finally on every path. On success it builds the contact's photo directory URI.
         */
        public Uri findPhotoUri(String phoneNumbContact) {
            String sId = lookupContactId(phoneNumbContact);
            if (sId == null || sId.equalsIgnoreCase(""))
                return null;
            ContentResolver cr = getContext().getContentResolver();
            Uri photoUri = null;
            Cursor cur = null;
            try {
                cur = cr.query(ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=" + sId + " AND " + ContactsContract.CommonDataKinds.Photo.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
                if (cur == null)
                    return null;
                if (!cur.moveToFirst())
                    return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                if (cur != null)
                    cur.close();
            }
            // A non-numeric id throws here. The caller's catch then leaves the row without a
            // photo.
            photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.parseLong(sId)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            if (photoUri != null)
                return photoUri;
            return null;
        }
    }
}
