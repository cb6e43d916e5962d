/*
 * An EditText that reports the back key, with the current text, to one registered listener while
 * the input method is still open, and then passes the key on as usual.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText
{
    private ImeBackListener listener;

    public EditTextBackEvent(Context context)
    {
        super(context);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public EditTextBackEvent(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event)
    {
        // onKeyPreIme sees keys before the input method does, so this catches back while the
        // keyboard is up. Matching only ACTION_UP calls the listener once per press. With no
        // listener set, nothing is reported.
        if( (event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (null != listener))
        {
            listener.onImeBack(this, this.getText().toString());
        }

        // The event is then dispatched normally, and its handled result is returned.
        return super.dispatchKeyEvent(event);
    }

    public void setOnEditTextImeBackListener(ImeBackListener listener)
    {
        // Holds a single listener; a later call replaces it, and null stops the reports.
        this.listener = listener;
    }

    public interface ImeBackListener
    {
        public abstract void onImeBack(EditTextBackEvent ctrl, String text);
    }
}
