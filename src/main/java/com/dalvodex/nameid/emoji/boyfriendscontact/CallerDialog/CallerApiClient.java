/*
 * Looks up a caller name for a phone number by querying two HTTP services in turn. lookup starts
 * the first query. Its callback hands the raw response to the listener only when the JSON status
 * code is "0" and the first data item has a non-empty title. Any other outcome, including an HTTP
 * failure or a parse exception, starts the second query. The second callback reports a result when
 * a non-empty "name" field exists, and onError otherwise. The listener must be set before
 * responses arrive, because both callbacks call it directly.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.util.Log;

import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class CallerApiClient
{

    private Context context;

    public void lookup(Context context,String countryCode,String number,final int simSlot)
    {
        // The context is kept only as a flag for getDefaultCountryCode. The code itself comes from
        // PreferenceManager.
        this.context = context;
        // Notify that we are initiating a lookup:
        Log.d("APIRESPONCE","APIRESPONCE STARTING API CALLING  Number :- "+number);

        queryWhosThat(countryCode, number,simSlot);
    }

    // Base addresses of the two lookup services; a run or test may point them elsewhere.
    private static String whosThatBaseUrl = "http://redirector.whosthat.mobi";
    private static String trueSearchBaseUrl = "https://truesearch-v1.appspot.com";

    /**
     * These fields are static, so new URLs apply to every instance and to every later query.
     */
    public static void setBaseUrls(String whosThatUrl, String trueSearchUrl) {
        whosThatBaseUrl = whosThatUrl;
        trueSearchBaseUrl = trueSearchUrl;
    }

    public String showCallerKey = "showcaller_api_responce";
    public String whosThatKey = "whosthat";
    public String trueSearchKey = "truesearch";
    int requestCount = 0;


    public void queryWhosThat(String countryCode, final String number,final int simSlot)
    {
        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API "+number);

        // A null or empty code is replaced by the saved one. Before lookup has stored a context,
        // it becomes "", and the number goes into the URL without a country prefix.
        if(countryCode==null||countryCode.equalsIgnoreCase("")){
            countryCode = getDefaultCountryCode();
        }
        final String country = countryCode;
        // The country code and number are joined with no separator. For example, "91" and
        // "9876543210" become 919876543210 inside the e164 parameter.
        String url = whosThatBaseUrl + "/whosthat/batchsearch?la=en&telid=&&e164=%2B008059631700-%2B"+countryCode+""+number+"&lalo=0.0%3A0.0&station=13611169&ts=1501306302471&env=351615081477366-58-WIFI-25-Pixel-404-24--b9347855_ebf8_4b3f_916f_0d3e051bfcae-fe80%3A%3Aeca8%3A3dff%3Afe94%3A8de2%2525dummy0-32072-13611169-1&form=numbertracker.callerid";

        AsyncHttpClient client = new AsyncHttpClient();

        // The timeout is 2 × 60000 ms, which is 120 seconds. Each query builds its own client and
        // its own cached thread pool.
        client.setTimeout(2*60000);
        client.setEnableRedirects( false);
        client.setThreadPool(Executors.newCachedThreadPool());


        client.get(url, new WhosThatCallback(country,number,simSlot));
    }

    public void queryTrueSearch(String countryCode, String number,final int simSlot)
    {
        Log.d("APIRESPONCE","APIRESPONCE CALL WHOSTHAT API "+number);

        if(countryCode==null||countryCode.equalsIgnoreCase("")){
            countryCode = getDefaultCountryCode();
        }
        // The second service takes the same joined digits in its "no" query parameter.
        String url = trueSearchBaseUrl + "/?no="+countryCode+""+number;

        AsyncHttpClient client = new AsyncHttpClient();

        client.setTimeout(2*60000);
        client.setEnableRedirects( false);
        client.setThreadPool(Executors.newCachedThreadPool());


        client.get(url, new TrueSearchCallback(countryCode,number,simSlot));
    }

    private ResultListener listener;

    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    public interface ResultListener {

        void onResult(int statusCode, Header[] headers, byte[] responseBody, String country, String number, final int simSlot, String flag);

        void onError(String message,int simSlot,String country,String number);
    }

    String ourApiKey = "our_api_responce";


    public class WhosThatCallback extends AsyncHttpResponseHandler
    {
        String countryCode = "";
        String number = "";
        int simSlot = 0;
        /**
         * Each callback keeps its own country, number and SIM slot. Overlapping lookups therefore
         * report the values they were started with.
         */
        public WhosThatCallback(String countryCode,String number,final int simSlot){
            this.countryCode = countryCode;
            this.number = number;
            this.simSlot = simSlot;
        }
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
        {
            try
            {
                String response = new String(responseBody);
                Log.d("APIRESPONCE","CALL WHOSTHAT API RESPONCE "+response);

                JSONObject json = new JSONObject(response);
                // Only a status code equal to "0", ignoring case, counts as a hit. Anything else
                // falls through to the second service.
                String responceStatus = json.getJSONObject("status").getString("code");
                if(responceStatus.equalsIgnoreCase("0"))
                {
                    JSONArray jsonArray = json.getJSONArray("data");
                    // Only the first data item is read. An empty array throws, and the catch below
                    // sends the request to the second service.
                    JSONObject JSONDATA = jsonArray.getJSONObject(0);
                    // The value is discarded, but a missing "number" key still throws and causes
                    // the fallback.
                    JSONDATA.getString("number");
                    String name =  JSONDATA.getString("title");
                    if(!name.equalsIgnoreCase("")){

                        // The listener gets the unparsed response body, tagged with whosThatKey so
                        // it can tell which service answered.
                        listener.onResult(statusCode, headers, responseBody,countryCode,this.number,simSlot,whosThatKey);
                    }else
                    {
                        queryTrueSearch(countryCode, number, simSlot);
                    }
                }
                else
                {
                    queryTrueSearch(countryCode, number, simSlot);
                }
            }
            catch (Exception e)
            {
                // Any parse error, or an exception thrown by the listener itself, also starts the
                // second query.
                queryTrueSearch(countryCode, number, simSlot);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
        {
            try
            {
                // A transport or HTTP failure from the first service also leads to the second
                // query.
                queryTrueSearch(countryCode, number, simSlot);
            }
            catch (Exception e){}
        }

    }


        public class TrueSearchCallback extends AsyncHttpResponseHandler
        {
            String countryCode = "";
            String number = "";
            int simSlot = 0;

            public TrueSearchCallback(String countryCode,String number,final int simSlot){
                this.countryCode = countryCode;
                this.number = number;
                this.simSlot = simSlot;
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                try
                {

                    String response = new String(responseBody);
                    JSONObject json = new JSONObject(response);

                    Log.d("APIRESPONCE","truesearch API RESPONCE "+response);

                    // getString throws when "name" is absent. The catch then reports it as "no
                    // data found".
                    String name =  json.getString("name");
                    if(!name.equalsIgnoreCase("")){

                        // A hit from this service is tagged with trueSearchKey.
                        listener.onResult(statusCode, headers, responseBody,countryCode,this.number,simSlot,trueSearchKey);
                    }else {
                        listener.onError("no data found", simSlot, countryCode, number);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();

                    // Parse errors and empty names reach the listener with the same "no data
                    // found" message.
                    listener.onError("no data found", simSlot, countryCode, number);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                try
                {

                    listener.onError("no data found", simSlot, countryCode, number);
                }
                catch (Exception e){e.printStackTrace();}
            }
        }

    /**
     * The saved code is returned only after lookup has stored a context. Otherwise this returns
     * "".
     */
    private String getDefaultCountryCode() {
        if(context!=null){
            return PreferenceManager.getCountryCode();
        }
        return "";
    }
}
