package com.dalvodex.nameid.emoji.boyfriendscontact.emoji;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews.EmojiSpan;
import com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews.EmojiTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EmojiHandlerTest {
    // "A", U+1F600 (two chars), "b", U+2764, "c", U+2605 (no drawable), U+1F984 (no drawable).
    private static final String MIXED = "A\ud83d\ude00b\u2764c\u2605\ud83e\udd84";

    @Test
    public void spansOnlyEmojisWithDrawablesWithinLimitAndSize() {
        Context context = RuntimeEnvironment.getApplication();

        // Through EmojiTextView: both known emojis get a span of the view's emoji size.
        EmojiTextView view = new EmojiTextView(context);
        view.setEmojiconSize(40);
        view.setText(MIXED);
        EmojiSpan[] spans = spans(view.getText());
        assertEquals(2, spans.length);
        assertEquals(1, ((Spanned) view.getText()).getSpanStart(spans[0]));
        assertEquals(3, ((Spanned) view.getText()).getSpanEnd(spans[0]));
        assertEquals(4, ((Spanned) view.getText()).getSpanStart(spans[1]));
        assertEquals(5, ((Spanned) view.getText()).getSpanEnd(spans[1]));
        assertEquals(40, spans[0].getDrawable().getBounds().width());

        // A new size converts again: the old spans are replaced, not added to.
        view.setEmojiconSize(50);
        spans = spans(view.getText());
        assertEquals(2, spans.length);
        assertEquals(50, spans[1].getDrawable().getBounds().width());

        // The count limit from the view's attributes stops after the first emoji.
        EmojiTextView limited = new EmojiTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.emojiMaxCount, "1").build());
        limited.setText(MIXED);
        assertEquals(1, spans(limited.getText()).length);
        assertEquals(1, ((Spanned) limited.getText()).getSpanStart(spans(limited.getText())[0]));

        // The system's own emojis: no spans, and earlier ones are removed.
        view.setUseSystemDefault(true);
        view.setText(MIXED);
        assertEquals(0, spans(view.getText()).length);
        SpannableStringBuilder text = new SpannableStringBuilder(view.getText());
        EmojiHandler.addEmojis(context, text, 40, 1, 20, 0, -1, true);
        assertEquals(0, spans(text).length);
        // Plain text gets nothing.
        text = new SpannableStringBuilder("Alice 123");
        EmojiHandler.addEmojis(context, text, 40, 1, 20, 0, -1, false);
        assertEquals(0, spans(text).length);
    }

    private static EmojiSpan[] spans(CharSequence text) {
        return ((Spanned) text).getSpans(0, text.length(), EmojiSpan.class);
    }
}
