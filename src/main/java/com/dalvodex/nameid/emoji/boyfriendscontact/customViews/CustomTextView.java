/*
 * A TextView whose typeface can come from a font file in the app's assets, either from the
 * fontName XML attribute during inflation or later through setFont. The constructors that take
 * attributes read the font attribute; the context-only one keeps the default typeface.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.customViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;

public class CustomTextView extends TextView {




    public CustomTextView(Context context) {
        super(context);

        loadFontFromAttributes(null);

    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadFontFromAttributes(attrs);

    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        loadFontFromAttributes(attrs);

    }

    private void loadFontFromAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // The styled attributes are read against the CustomTextView styleable, and the array
            // is recycled further down whether or not a font name was found.
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // The font file name is resolved under assets/fonts/.
            String fontName = typedArray.getString(R.styleable.CustomTextView_fontName);
            // Without the attribute, the view keeps the typeface its style gave it.
            if (fontName != null) {
                setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
            }
            typedArray.recycle();

        }
    }

    /**
     * Builds a new Typeface from assets on every call, with no caching; "title.ttf" loads
     * fonts/title.ttf.
     */
    public void setFont(String fontName) {
        setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName));
    }

}
