/*
 * Shows an overlay card for an incoming call whose number is neither blocked nor matched by
 * ContactLookup, filled from a remote name lookup. onIncomingCall is the entry point: a blocked
 * number has its call ended, a matched contact hides the overlay, and otherwise, if
 * PreferenceManager.isShowUnknownCallers allows, findCallerName sends a CallerApiClient request.
 * Its listener parses the reply by service key, shows the OverlayWindow once, binds views in
 * setupViews, starts the ripple and a location query, then sets the number, name and avatar. The
 * view fields exist only after show, so every UI step depends on that order.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog;

import cz.msebera.android.httpclient.Header;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.ShapeRipple;
import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape.CircleShape;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.AppUtils;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.ContactLookup;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.LetterTileProvider;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PhoneNumberFormatter;
import com.dalvodex.nameid.emoji.boyfriendscontact.utils.PreferenceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Manages the caller ID overlay dialog, including blocked-number handling,
 * contact lookup and the caller name search.
 */
public class CallerInfoDialog {

    /**
     * Root of the inflated overlay, taken from overlayWindow.getRootView() after show; setupViews
     * and startRipple look up their views in it, so it must be assigned before either runs.
     */
    private ViewGroup rootView;

    private final Context context;
    private final OverlayWindow overlayWindow;
    private final LetterTileProvider letterTileProvider;
    private final int tileSize;

    /**
     * Bound by setupViews; they stay null until a lookup reply has shown the overlay.
     */
    TextView callerNameView;
    TextView callerNumberView;
    TextView simNameView, callerLocationView, lastCallView;
    private ImageView profileImage;
    private ImageView closeButton;
    private final PhoneNumberFormatter nameResolver;
    private ShapeRipple rippleView;
    /**
     * Replaced on each findCallerName call; the listener compares a reply's service key with this
     * object's whosThatKey and trueSearchKey.
     */
    private CallerApiClient lookupTask;
    /**
     * Reset to false each time the overlay is shown; onLookupFailed and onNameFound leave the name
     * view alone while it is true.
     */
    private boolean cancelled = false;
    /**
     * Stored only when no contact matched and unknown callers are shown; startLastCallTimer reads
     * it on every tick.
     */
    private Date callDate;

    public CallerInfoDialog(Context context) {
        this.context       = context;
        this.overlayWindow = new OverlayWindow(context);
        this.letterTileProvider = new LetterTileProvider(context);
        this.tileSize      = context.getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        this.nameResolver  = new PhoneNumberFormatter(context);
    }

    private static int requestCode = 237;
    private void logBlockedCall(final Context context, final String incomingNumber) {
    }
    /**
     * Must run after overlayWindow.show and the rootView assignment. True shows the last-call line
     * and starts its repeating timer; false removes it from layout with GONE. Both callers here
     * pass false.
     */
    private void setupViews(boolean isShowLastTime) {
        closeButton = (ImageView) rootView.findViewById(R.id.ivClose);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        profileImage = (ImageView) rootView.findViewById(R.id.ivProfile);
        callerNameView = (TextView) rootView.findViewById(R.id.tvName);
        callerLocationView = (TextView) rootView.findViewById(R.id.tvLocation);
        callerNumberView = (TextView) rootView.findViewById(R.id.tvNumber);
        simNameView = (TextView) rootView.findViewById(R.id.tvSimName);
        lastCallView = (TextView) rootView.findViewById(R.id.tvLastCall);
        if(isShowLastTime)
        {
            lastCallView.setVisibility(View.VISIBLE);
            startLastCallTimer();
        }
        else {
            lastCallView.setVisibility(View.GONE);
        }

    }

    /**
     * A first word starting with a digit or '+' gets a plain tile; any other word gets up to two
     * initials. color reaches LetterTileProvider as a string. An empty array or an exception while
     * drawing falls back to the default user icon, and an empty first word leaves the image
     * untouched.
     */
    private void setLetterAvatar(String[] split, int color, ImageView imageView) {
        if(split.length > 0) {
            try {
                if (split[0].length() > 0) {
                    boolean isNumber = false;
                    boolean isPlus = false;
                    char c = split[0].charAt(0);
                    if (('0' <= c) && (c <= '9')) {
                        isNumber = true;
                    } else if (c == '+') {
                        isPlus = true;
                    }
                    // Numbers get a plain colored tile, names get their initials
                    if (isNumber || isPlus) {
                        try {
                            Bitmap bitmap = letterTileProvider.createDefaultBitmap("" + color, tileSize, tileSize);
                            imageView.setImageBitmap(bitmap);
                        } catch (Exception e) {
                            e.printStackTrace();
                            imageView.setImageResource(R.drawable.ic_user_default_white);
                        }
                    } else {
                        LetterTileProvider tileProvider = new LetterTileProvider(context);
                        String letter = "##";
                        String assigned_color = "" + color;
                        // Example: "John Smith" gives "JS" and "John" gives "J". "John  Smith"
                        // with two spaces splits to ["John","","Smith"], so the empty second word
                        // drops it to the single-initial branch and it gets "J".
                        if (split.length >= 2 && split[0].length() > 0 && split[1].length() > 0) {
                            letter = String.valueOf(split[0].charAt(0)) + String.valueOf(split[1].charAt(0));
                            assigned_color = "" + color;
                        } else if (split[0] != null && split[0].length() > 0) {
                            letter = String.valueOf(split[0].charAt(0));
                            assigned_color = "" + color;
                        } else if (split[1] != null && split[1].length() > 0) {
                            split[1].replaceAll(" ", "");
                            letter = String.valueOf(split[1].charAt(0));
                            assigned_color = "" + color;
                        } else {
                            letter = "##";
                            assigned_color = "" + color;
                        }

                        imageView.setImageBitmap(tileProvider.createLetterBitmap(letter, assigned_color, tileSize, tileSize));
                    }
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                imageView.setImageResource(R.drawable.ic_user_default_white);
            }
        }
        else
        {
            imageView.setImageResource(R.drawable.ic_user_default_white);
        }
    }
    /**
     * Fills the overlay from SimDataLoader callbacks: a non-empty operator goes into the SIM line
     * and a non-empty location into the location line, while an empty string hides the matching
     * view. City, state and completion are ignored. It is called right after the views are bound.
     */
    protected void queryCallerLocation(String callNumberFind, String callNumberFindApi) {
        new SimDataLoader(context).loadSimData(callNumberFind, callNumberFindApi, new SimDataLoader.SimDataCallback() {
            @Override
            public void setOperator(String operatorSim) {
                if (!operatorSim.equalsIgnoreCase("")) {
                    simNameView.setText(operatorSim);
                } else {
                    simNameView.setVisibility(View.GONE);
                }

            }

            @Override
            public void setLocation(String location) {
                if (!location.equalsIgnoreCase("")) {
                    callerLocationView.setVisibility(View.VISIBLE);
                    callerLocationView.setText(location);
                } else {
                    callerLocationView.setVisibility(View.GONE);
                    callerLocationView.setText("");
                }
            }

            @Override
            public void setCity(String city) {
            }

            @Override
            public void setState(String state) {
            }

            @Override
            public void onComplete() {

            }
        });


    }

    /**
     * Order matters: while the overlay is showing this returns at once, so no second lookup
     * starts; blocked numbers are handled before the contact check, and the contact check decides
     * whether any lookup runs.
     */
    public void onIncomingCall(String callNumberFind, String callNumberFindApi, Date date)
    {


        if(overlayWindow != null && overlayWindow.isShowing())
        {
            return;
        }
        System.out.println(">>>> calling number is::::"+callNumberFind);

        // A blocked number ends the call, hides any overlay and, if the preference allows, goes to
        // logBlockedCall; a failure in these steps is printed and the toast still shows.
        if(AppUtils.isBlockedNumber(callNumberFind))
        {
            System.out.println(">>>> calling number is blocked::::");
            try {
                AppUtils.endCall(context);
                overlayWindow.hide();
                if(PreferenceManager.isSendBlockedNotifications())
                {
                    logBlockedCall(context, callNumberFind);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            Toast.makeText(context, "Blocked", Toast.LENGTH_SHORT).show();
            return;
        }
        else {
            System.out.println(">>>> calling number is not blocked::::");
        }

        try {
            // A non-null result hides the overlay and ends here; only a null result can lead to
            // the name lookup.
            Object contact = ContactLookup.findContact(context, callNumberFind);

            if (contact != null) {
                overlayWindow.hide();
                return;
            }
            else
            {
                if(PreferenceManager.isShowUnknownCallers())
                {
                    callDate = date;
                    findCallerName(callNumberFind, callNumberFindApi);
                }
            }
        }
        catch (Exception ex)
        {

            // If the contact query throws, the lookup still runs when unknown callers are shown,
            // but callDate is not updated on this path.
            if(!PreferenceManager.isShowUnknownCallers())
            {
                overlayWindow.hide();
                return;
            }
            else
            {
                findCallerName(callNumberFind, callNumberFindApi);
            }

        }


    }

    /**
     * On API 23 and above, if drawing overlays is not allowed, it returns false and opens this
     * package's overlay-permission screen; NEW_TASK is needed because context need not be an
     * Activity. Below API 23 or with a null context it returns true.
     */
    public boolean checkOverlayPermission() {
        boolean canDraw = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context != null && !Settings.canDrawOverlays(context)) {
                canDraw = false;
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + context.getPackageName()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
        return canDraw;
    }

    /**
     * Reposts itself every 1000 ms, writing AppUtils.timeAgo of callDate into lastCallView. new
     * Handler() binds to the calling thread's Looper, so it must be called on a thread that has
     * one, and callDate must be set before the first tick.
     */
    protected void startLastCallTimer(){

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String timeText = AppUtils.timeAgo(callDate.getTime());

                lastCallView.setText(timeText);
                startLastCallTimer();
            }
        }, 1000);

    }
    /**
     * Sends one request on sim slot 0. The listener handles two reply formats chosen by serviceKey
     * and ignores any other key. Each handled branch shows the overlay only if it is not already
     * showing, so the first reply inflates the views and a later one only updates their text.
     */
    protected void findCallerName(final String callNumberFind, final String callNumberFindApi) {

        System.out.println(">> callNumberFindApi::::"+callNumberFind);
        lookupTask = new CallerApiClient();

        // Set reverse lookup result callback
        lookupTask.setListener(new CallerApiClient.ResultListener() {
            @Override
            public void onResult(int resultCode, Header[] headers, byte[] body, String countryCode, String number, int simSlot, String serviceKey) {
                String result = new String(body);

                System.out.println(">> callNumberFindApi found data::::"+result +":::"+serviceKey);
                // whosThatKey replies need a status code of "0" and take the name from the first
                // data element's title. Example: {"status":{"code":"0"},"data":[{"title":"Ann"}]}
                // shows "Ann". A nonzero code or any parse error goes to onLookupFailed.
                if(serviceKey.equalsIgnoreCase( lookupTask.whosThatKey)) {

                    try {


                        JSONObject callResultObj = new JSONObject(result);
                        JSONObject status = callResultObj.getJSONObject("status");
                        String code = status.getString("code");
                        if (!code.equalsIgnoreCase("0")) {
                            onLookupFailed();
                            return;
                        }
                        JSONArray dataArray = callResultObj.getJSONArray("data");

                        JSONObject jsonObject = dataArray.getJSONObject(0);

                        String callerTitle = jsonObject.getString("title");

                        // here is caller name so show in ui for calling
                        if (checkOverlayPermission()) {
                            if (overlayWindow != null && !overlayWindow.isShowing()) {

                                // show must come before getRootView, setupViews and startRipple,
                                // because the views are inflated inside show.
                                overlayWindow.show(R.layout.incoming_dialog_layout);

                                rootView = overlayWindow.getRootView();
                                cancelled = false;
                                setupViews(false);
                                startRipple();

                                queryCallerLocation(callNumberFind, countryCode);
                            }
                        } else {
                            // Without the overlay permission no views were inflated to fill.
                            return;
                        }
                        callerNumberView.setText(nameResolver.formatNumber(number, countryCode));
                        onNameFound(number, callerTitle, "");
                        // Also stops the ripple when the name is the text "null", since
                        // onNameFound skips stopRipple in that case.
                        rippleView.stopRipple();
                    } catch (Exception ex) {
                        onLookupFailed();
                        return;
                    }
                }
                else if(serviceKey.equalsIgnoreCase(lookupTask.trueSearchKey))
                {
                    // trueSearchKey replies are a flat object with address and name. An address
                    // other than the text "null" replaces the location line, though the location
                    // callback may write that view later. The name view first gets the formatted
                    // number, then onNameFound replaces it. A missing field throws into
                    // onLookupFailed.
                    try {


                        JSONObject callResultObj = new JSONObject(result);
                        String address = callResultObj.getString("address");
                        String callerTitle = callResultObj.getString("name");

                        // here is caller name so show in ui for calling
                        if (checkOverlayPermission()) {
                            if (overlayWindow != null && !overlayWindow.isShowing()) {

                                overlayWindow.show(R.layout.incoming_dialog_layout);

                                rootView = overlayWindow.getRootView();
                                cancelled = false;
                                setupViews(false);
                                startRipple();

                                queryCallerLocation(callNumberFind, countryCode);
                            }
                        } else {
                            return;
                        }
                        if(address != null && !address.equalsIgnoreCase("null")) {
                            callerLocationView.setText(address);
                        }

                        callerNumberView.setText(nameResolver.formatNumber(number, countryCode));
                        if(number != null && !number.equalsIgnoreCase(""))
                        {
                            callerNameView.setText(nameResolver.formatNumber(number, countryCode));
                        }
                        onNameFound(number, callerTitle, "");
                        rippleView.stopRipple();
                    } catch (Exception ex) {
                        onLookupFailed();
                        return;
                    }
                }
                else
                {
                    return;
                }
                try {
                    onFinished(0, countryCode, number);
                } catch (Exception ex) {
                    onLookupFailed();
                    return;
                }
            }

            @Override
            public void onError(String message, int simSlot, String countryCode, String number) {
            }

            // Formats the number and value given to findCallerName rather than the reply's, so it
            // works even when the reply could not be parsed.
            public void onLookupFailed() {

                if (cancelled) {
                    return;
                }
                callerNameView.setText(nameResolver.formatNumber(callNumberFind, callNumberFindApi));
            }

            public void onFinished(int resultCode, String countryCode, String number) {
                System.out.println(">> callNumberFindApi finished::::");
            }

            // A literal "null" name shows the formatted number instead. The name, and the image
            // URL if one is given, are then saved under the number. Both callers here pass an empty
            // image_url, so the letter-avatar branch runs.
            public void onNameFound(String number, String callerNameFound, String image_url) {

                // org.json's getString turns a JSON null into the text "null", which this test
                // catches.
                if (!cancelled && !callerNameFound.equalsIgnoreCase("null"))
                {

                    callerNameView.setText(callerNameFound);
                    rippleView.stopRipple();
                }
                else if(!cancelled) {
                    callerNameView.setText(nameResolver.formatNumber(callNumberFind, callNumberFindApi));
                }
                // The saved record always has a name key and has an image key only when a URL was
                // given; it is stored under the reply's number.
                JSONObject object = new JSONObject();
                try
                {
                    object.put("name", callerNameFound);
                    if (!TextUtils.isEmpty(image_url)) {
                        // If Glide cannot load the URL, the listener draws the letter avatar
                        // instead; returning false from both callbacks leaves Glide's normal
                        // handling in place.
                        Glide.with(context).load(image_url).listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                try {
                                    if (callerNameFound != null) {
                                        String[] split = callerNameFound.split(" ");
                                        setLetterAvatar(split, 1, profileImage);
                                    } else {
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
                            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource
                                                     dataSource, boolean isFirstResource) {
                                return false;
                            }
                        }).into(profileImage);
                        object.put("image", image_url);
                    } else {
                        try {


                            if (callerNameFound != null) {
                                String[] split = callerNameFound.split(" ");
                                setLetterAvatar(split, 1, profileImage);
                            } else {
                                profileImage.setImageResource(R.drawable.ic_user_default_white);
                            }
                        }
                        catch (Exception ex)
                        {
                            profileImage.setImageResource(R.drawable.ic_user_default_white);
                        }
                    }




                    // An exception anywhere in this block skips the save with no message, while
                    // the shown name stays.
                    PreferenceManager.saveSearchedContact(object, number);
                }
                catch (Exception e)
                {

                }
            }
        });

        // Fire the reverse lookup request
        lookupTask.lookup(context,callNumberFindApi,callNumberFind,0);
    }
    /**
     * Needs rootView from the current show. The circle ripple picks random colors from the two
     * swipe colors and runs until a reply handler calls stopRipple.
     */
    protected void startRipple()
    {
        rippleView = (ShapeRipple) rootView.findViewById(R.id.ripple);
        rippleView.setRippleShape(new CircleShape());
        rippleView.setEnableRandomColor(true);
        List<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(context,R.color.swipe_color1));
        colors.add(ContextCompat.getColor(context,R.color.swipe_color2));
        rippleView.setRippleRandomColors(colors);
        rippleView.startRipple();
    }
    /**
     * If no view was ever shown, hide has no rootView and does nothing.
     */
    public void dismiss()
    {
        overlayWindow.hide();
    }
}
