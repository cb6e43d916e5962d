/*
 * Fills a SimDataCallback with operator, city, state and a combined location for a number, read
 * from the local numbering-plan database. Each call opens its own database and closes it in a
 * finally block, then calls onComplete. This also happens when the query or parsing fails. The
 * setters are called once per matching row, in cursor order.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dalvodex.nameid.emoji.boyfriendscontact.database.NumberingPlanDatabase;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;

/**
 * SimDataLoader.java - Looks up operator and location data for a number in the local database.
 */
public class SimDataLoader {

    private final Context context;
    /**
     * Replaced on every loadSimData call and closed at the end of that call.
     */
    private NumberingPlanDatabase database;

    public SimDataLoader(Context context) {
        this.context = context;
    }

    private String getDefaultCountryCode() {
        if(context!=null){
            return PreferenceManager.getCountryCode();
        }
        return "";
    }

    /**
     * Load sim data.
     *
     * @param number  The number to look up.
     * @param callback Callback for handling complete data.
     * @param countryCode Country code; the saved one is used when empty.
     */
    public void loadSimData(final String number, String countryCode, final SimDataCallback callback) {

        try {
            // initialize the DB
            database = new NumberingPlanDatabase(context);
            database.open();
            String country = "";
            // run query on DB
            if(countryCode==null||countryCode.equalsIgnoreCase("")){
                country = getDefaultCountryCode();
            }else{
                country = countryCode;
            }
            // Integer.parseInt throws on a non-numeric or empty country code. The outer catch then
            // logs it, and only onComplete reaches the callback.
            Cursor cursor = database.queryNumberingPlan(Integer.parseInt(country), number);
            // pass each row's data to the callback
            if (cursor != null && cursor.getCount() >= 0) {
                try{
                    if (cursor.moveToFirst()) {
                        do {
                            // Column 4 holds the operator, 2 the city and 5 the state, by position
                            // in the query's result.
                            if(cursor.getString(4)!=null){
                                callback.setOperator(cursor.getString(4));
                            }else{
                                callback.setOperator("");
                            }

                            String cityName = "";
                            String stateName = "";

                            if (cursor.getString(2) != null) {
                                cityName = cursor.getString(2);
                            }

                            if(cursor.getString(5)!=null){
                                Log.d("State"," State :- "+cursor.getString(5));
                                stateName = cursor.getString(5);

                            }

                            String location = "";
                            // A location is built only when both names are present, as "state,
                            // city". For example, "Kerala" and "Kochi" give "Kerala, Kochi". If
                            // either name is missing, the location is "".
                            if(!stateName.equalsIgnoreCase("") && !cityName.equalsIgnoreCase(""))
                                location = stateName+", "+cityName;
                            callback.setLocation(location);
                            callback.setCity(cityName);
                            callback.setState(stateName);
                        } while (cursor.moveToNext());
                    }
                }catch (Exception e){
                    // Catching here lets cursor.close still run after a failure partway through
                    // the rows.
                    Log.d("error","Error simdata get :- "+e.getMessage());
                }
                cursor.close();

            }
        } catch (Exception e) {
            Log.d("ErrorPrint","getSimError :- "+e.getMessage());
        } finally {
            database.close();
            // The callback learns the load has ended only after the database is closed. That
            // includes runs where no setter was called.
            callback.onComplete();
        }
    }

    public interface SimDataCallback {
        void setOperator(String operator);
        void setLocation(String location);
        void setCity(String cityName);
        void setState(String stateName);
        void onComplete();
    }
}
