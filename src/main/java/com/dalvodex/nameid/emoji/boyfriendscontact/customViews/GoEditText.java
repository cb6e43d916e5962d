/*
 * An AppCompatEditText that tells registered listeners when the user cuts or pastes through the
 * text context menu. onTextContextMenuItem lets the framework act first and then calls every
 * listener in the order they were added.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.customViews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import java.util.ArrayList;

public class GoEditText extends AppCompatEditText {
    /**
     * Listeners are kept in registration order; one added twice is called twice.
     */
    ArrayList<TextContextListener> listeners = new ArrayList<>();

    public GoEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GoEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoEditText(Context context) {
        super(context);
    }


    public void notifyCut() {
        for(TextContextListener tcl : listeners){
            tcl.onCut();
        }
    }
    public void notifyCopy() {
    }
    public void notifyPaste() {
        for(TextContextListener tcl : listeners){
            tcl.onPaste();
        }
    }
    @Override
    public boolean onTextContextMenuItem(int id) {
        // Calling super first means listeners see the text after the cut or paste has been
        // applied, and the framework's result is what gets returned.
        boolean consumed = super.onTextContextMenuItem(id);
        switch (id){
            case android.R.id.cut:
                notifyCut();
                break;
            case android.R.id.copy:
                notifyCopy();
                break;
            case android.R.id.paste:
                notifyPaste();
                break;
        }
        return consumed;
    }

    public void addListener(TextContextListener e) {
        try {
            listeners.add(e);
        }catch (NullPointerException ne){
            ne.printStackTrace();
        }
    }
}
