/*
 * Shows a custom rating prompt built from a layout, titled "Love <app name>?". The rate button
 * opens this app's store page. The cancel button closes the dialog and ends the whole app when the
 * prompt is shown from MainActivity. Any failure while building or showing the dialog is printed
 * and swallowed.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.activity.MainActivity;

public class RateDialog {

    Context context;
    public AlertDialog dialog = null;

    public RateDialog(Context context) {
        this.context = context;

    }


    public void showRateDialog() {
        try {
            LayoutInflater li = LayoutInflater.from(context);
            View view = li.inflate(R.layout.lout_rate, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);
            ((TextView) view.findViewById(R.id.title1)).setText("Love " + context.getResources().getString(R.string.app_name)+"?");
            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            Button b = view.findViewById(R.id.btnRateNow);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is built from the running package name, so the page is this app's
                    // own listing.
                    String url = "https://play.google.com/store/apps/details?id=" + context.getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    context.startActivity(i);
                    dialog.dismiss();
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Only from MainActivity does cancel end the app; elsewhere it just
                        // dismisses the dialog.
                        if (context instanceof MainActivity) {
                            ((Activity) context).finish();
                            // System.exit stops the whole process right after finishing the
                            // activity.
                            System.exit(0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    dialog.dismiss();
                }
            });
            // dialog is set before show, so the click listeners, which can only fire once the
            // dialog is shown, find it non-null.
            dialog = builder.create();
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(context.getResources().getColor(R.color.gray));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.black));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
