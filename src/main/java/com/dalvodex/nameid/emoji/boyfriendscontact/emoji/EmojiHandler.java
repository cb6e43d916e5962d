package com.dalvodex.nameid.emoji.boyfriendscontact.emoji;

import android.content.Context;
import android.text.Spannable;
import android.text.Spanned;

import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews.EmojiSpan;

/**
 * Turns the emojis of a text into image spans. An emoji's image is the drawable named after its
 * code point in lower-case hex, for example emoji_1f600 for U+1F600.
 */
public class EmojiHandler {

    /**
     * Puts an EmojiSpan on each character of the text that has an emoji drawable, left to right,
     * until maxEmojis spans are set (a negative maxEmojis sets no limit). Spans from an earlier
     * call are removed first, so converting the same text again gives it the new size. With
     * useSystemDefault the text is left to the system's own emoji font. emojiMode 0 is the only
     * mode the views use: the whole text is converted.
     */
    public static void addEmojis(final Context context, final Spannable text, final int emojiSize, final int alignment, final int textSize, final int emojiMode, final int maxEmojis, final boolean useSystemDefault) {
        for (final EmojiSpan old : text.getSpans(0, text.length(), EmojiSpan.class)) {
            text.removeSpan(old);
        }
        if (useSystemDefault) {
            return;
        }
        int count = 0;
        int index = 0;
        while (index < text.length() && (maxEmojis < 0 || count < maxEmojis)) {
            final int codePoint = Character.codePointAt(text, index);
            final int length = Character.charCount(codePoint);
            final int resourceId = getEmojiResource(context, codePoint);
            if (resourceId != 0) {
                text.setSpan(new EmojiSpan(context, resourceId, emojiSize, alignment, textSize), index, index + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                count++;
            }
            index += length;
        }
    }

    /**
     * 0 when the app has no drawable for the code point.
     */
    private static int getEmojiResource(final Context context, final int codePoint) {
        return context.getResources().getIdentifier("emoji_" + Integer.toHexString(codePoint), "drawable", context.getPackageName());
    }
}
