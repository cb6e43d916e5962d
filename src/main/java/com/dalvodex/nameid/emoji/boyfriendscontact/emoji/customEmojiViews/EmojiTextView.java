/*
 * A TextView that turns emoji in its text into spans by passing every non-empty text through
 * EmojiHandler.addEmojis. It uses emoji size, alignment, mode, max count and system-default flag
 * read from the Emoji styleable attributes. When no attributes are given, the emoji size equals
 * the text size and the other settings keep their field defaults.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatTextView;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.EmojiHandler;

public class EmojiTextView extends AppCompatTextView {
    private int emojiSize;
    private int alignment;
    private int textSize;
    private int emojiMode = 0;
    private int maxEmojis = -1;
    private boolean useSystemDefault = false;

    public EmojiTextView(final Context context) {
        super(context);
        this.initAttributes(null);
    }

    public EmojiTextView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initAttributes(attributeSet);
    }

    public EmojiTextView(final Context context, final AttributeSet attributeSet, final int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.initAttributes(attributeSet);
    }

    /**
     * textSize is taken from the current text size in pixels, before any attribute is read.
     */
    private void initAttributes(final AttributeSet set) {
        this.textSize = (int)this.getTextSize();
        if (set == null) {
            this.emojiSize = (int)this.getTextSize();
        }
        else {
            final TypedArray attributes = this.getContext().obtainStyledAttributes(set, R.styleable.Emoji);
            this.emojiSize = (int)attributes.getDimension(R.styleable.Emoji_emojiSize, this.getTextSize());
            // Alignment defaults to 1 only when an attribute set exists; without one, it stays 0.
            this.alignment = attributes.getInt(R.styleable.Emoji_emojiAlignment, 1);
            this.emojiMode = attributes.getInteger(R.styleable.Emoji_emojiMode, 0);
            this.maxEmojis = attributes.getInteger(R.styleable.Emoji_emojiMaxCount, -1);
            this.useSystemDefault = attributes.getBoolean(R.styleable.Emoji_emojiUseSystemDefault, false);
            attributes.recycle();
        }
        // Re-runs the override below on text the superclass constructor may already hold, now
        // using the values just read.
        this.setText(this.getText());
    }

    public void setEmojiconSize(final Integer size) {
        this.emojiSize = size;
        // TextView routes the one-argument setText through the two-argument override, so emojis
        // are re-added at the new size. The size argument must not be null, since it is unboxed.
        super.setText(this.getText());
    }

    @Override
    public void setText(final CharSequence charSequence, final TextView.BufferType bufferType) {
        CharSequence text = charSequence;
        // Null or empty text skips the handler and goes to the superclass unchanged.
        if (!TextUtils.isEmpty(charSequence)) {
            final SpannableStringBuilder spannable = new SpannableStringBuilder(charSequence);
            EmojiHandler.addEmojis(this.getContext(), spannable, this.emojiSize, this.alignment, this.textSize, this.emojiMode, this.maxEmojis, this.useSystemDefault);
            text = spannable;
        }
        super.setText(text, bufferType);
    }

    /**
     * Only stored; the change applies the next time setText runs.
     */
    public void setUseSystemDefault(Boolean useSystemDefault) {
        this.useSystemDefault = useSystemDefault;
    }
}
