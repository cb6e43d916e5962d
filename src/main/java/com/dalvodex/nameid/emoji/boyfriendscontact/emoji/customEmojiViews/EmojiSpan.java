/*
 * Draws a drawable resource as a text span, scaled to a fixed height, with its width following the
 * drawable's aspect ratio. getDrawable loads the resource lazily and computes width, height and a
 * vertical offset that centres the image inside maxHeight. It then sets bounds that already
 * include this offset. draw fetches the drawable through a weak-reference cache and translates the
 * canvas according to the span's vertical alignment before drawing.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.emoji.customEmojiViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends DynamicDrawableSpan {
    private final Context context;
    private final int resourceId;
    private final int size;
    private final int maxHeight;
    /**
     * Height, width and verticalOffset start from the constructor's size and are recomputed once
     * the drawable loads.
     */
    private int height;
    private int width;
    private int verticalOffset;
    private WeakReference<Drawable> drawableRef;
    private Drawable drawable;

    public EmojiSpan(final Context context, final int resourceId, final int size, final int verticalAlignment, final int maxHeight) {
        super(verticalAlignment);
        this.context = context;
        this.resourceId = resourceId;
        this.size = size;
        this.height = size;
        this.width = size;
        this.maxHeight = maxHeight;
    }

    private Drawable getCachedDrawable() {
        // Falls back to getDrawable whenever the reference is unset or has been cleared.
        if (this.drawableRef == null || this.drawableRef.get() == null) {
            this.drawableRef = new WeakReference<>(this.getDrawable());
        }
        return this.drawableRef.get();
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final int top, final int y, final int bottom, final Paint paint) {
        final Drawable cachedDrawable = this.getCachedDrawable();
        canvas.save();
        // The default alignment puts the drawable's bottom bound on the line bottom: bottom 100
        // with bounds bottom 50 gives transY 50, so the image is drawn from 60 to 100.
        int transY = bottom - cachedDrawable.getBounds().bottom;
        if (this.mVerticalAlignment == ALIGN_BASELINE) {
            // ALIGN_BASELINE centres the drawable between top and bottom.
            // verticalOffset is subtracted because the bounds already start at verticalOffset.
            transY = top + (bottom - top) / 2 - (cachedDrawable.getBounds().bottom - cachedDrawable.getBounds().top) / 2 - this.verticalOffset;
        }
        canvas.translate(x, (float) transY);
        cachedDrawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public Drawable getDrawable() {
        if (this.drawable == null) {
            try {
                this.drawable = this.context.getResources().getDrawable(this.resourceId);
                this.height = this.size;
                // Width keeps the aspect ratio: size 40 with a 72 by 36 intrinsic drawable gives
                // width 80.
                this.width = this.height * this.drawable.getIntrinsicWidth() / this.drawable.getIntrinsicHeight();
                // With maxHeight 60 and height 40, the offset is 10 and the bounds become (0, 10,
                // width, 50).
                this.verticalOffset = (this.maxHeight - this.height) / 2;
                this.drawable.setBounds(0, this.verticalOffset, this.width, this.verticalOffset + this.height);
            } catch (Exception ex) {
            }
        }
        return this.drawable;
    }
}
