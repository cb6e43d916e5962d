/*
 * Builds avatar bitmaps of the requested size: a background color chosen from a key's hash, then
 * centered uppercased letters, the bundled default avatar or a caller's bitmap. Every create call
 * allocates a new bitmap but draws through the one shared Canvas, TextPaint and bounds Rect, so
 * calls must not run at the same time on different threads.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.utils;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;

import com.dalvodex.nameid.emoji.boyfriendscontact.R;

import static android.graphics.Bitmap.Config.ARGB_8888;

public class LetterTileProvider {
    private final TextPaint textPaint = new TextPaint();
    private final Bitmap defaultAvatar;
    private final Rect textBounds = new Rect();
    private final Canvas canvas = new Canvas();
    private final TypedArray tileColors;
    private final int letterFontSize;
    private final String[] letterBuffer = new String[1];
    private final Context context;
    /**
     * Constructor for a LetterTileProvider, initializes the text paint, the tile colors,
     * the letter font size and the default avatar.
     * @param context The context the drawable will be made in.
     */

    public LetterTileProvider(Context context) {
        // The color array from R.array.letter_tile_colors is kept for later lookups, and the font
        // size is already converted to pixels.
        final Resources res = context.getResources();
        this.context = context;

        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Align.CENTER);
        textPaint.setAntiAlias(true);

        tileColors = res.obtainTypedArray(R.array.letter_tile_colors);
        letterFontSize = res.getDimensionPixelSize(R.dimen.tile_letter_font_size);

        defaultAvatar = BitmapFactory.decodeResource(res, R.drawable.user_thumb);
    }

    /**
     * The same key always gives the same color. For example, a hashCode of -13 gives index 13 % 8
     * = 5. Only the first eight entries are used, and an entry that isn't a color gives black.
     */
    private int getTileColor(String key) {
        return tileColors.getColor(Math.abs(key.hashCode()) % 8, Color.BLACK);
    }

    /**
     * Fills the tile with color and draws bitmap centered: a 60-wide image on a 100-wide tile
     * starts at x = 20, and an image larger than the tile gets negative offsets and is clipped at
     * the edges.
     */
    public Bitmap createColoredBitmap(int width, int height, int color, Bitmap bitmap){

        Bitmap bmp = Bitmap.createBitmap(width, height, ARGB_8888);
        canvas.setBitmap(bmp);
        canvas.drawColor(color);
        canvas.drawBitmap(bitmap,
                (canvas.getWidth() - bitmap.getWidth()) / 2,
                (canvas.getHeight() - bitmap.getHeight()) / 2,
                null);
        return bmp;
    }

    /**
     * Same layout as createColoredBitmap, but with the key's tile color and the default avatar
     * decoded in the constructor.
     */
    public Bitmap createDefaultBitmap(String key, int width, int height){
        Bitmap bmp = Bitmap.createBitmap(width, height, ARGB_8888);
        canvas.setBitmap(bmp);
        canvas.drawColor(getTileColor(key));
        canvas.drawBitmap(defaultAvatar,
                (canvas.getWidth() - defaultAvatar.getWidth()) / 2,
                (canvas.getHeight() - defaultAvatar.getHeight()) / 2,
                null);
        return bmp;
    }

    /**
     * Both branches draw all the uppercased letters centered horizontally. The baseline is half the
     * text height below center, so on a 100-high tile, 40-high text has its baseline at y = 70.
     */
    public Bitmap createLetterBitmap(String letters, String key, int width, int height){
        Bitmap bmp = Bitmap.createBitmap(width, height, ARGB_8888);

        canvas.setBitmap(bmp);
        canvas.drawColor(getTileColor(key));

        int offsetY;
        // An empty string takes the else branch and draws only the background fill.
        if (letters.length() == 1) {
            letterBuffer[0] = letters.toUpperCase();
            textPaint.setTextSize(letterFontSize);
            textPaint.getTextBounds(letterBuffer[0], 0, letters.length(), textBounds);
            // Height of the text's ink bounds rather than the font's line height, so the vertical
            // centering follows the actual glyphs.
            offsetY = textBounds.bottom - textBounds.top;
            canvas.drawText(letterBuffer[0],
                    0,
                    letters.length(),
                    0 + width/2,
                    0 + height/2 + offsetY/2,
                    textPaint);
        } else {
            letterBuffer[0] = letters.toUpperCase();
            textPaint.setTextSize(letterFontSize);
            textPaint.getTextBounds(letterBuffer[0], 0, letters.length(), textBounds);
            offsetY = textBounds.bottom - textBounds.top;
            canvas.drawText(letterBuffer[0],
                    0,
                    letters.length(),
                    0 + width/2,
                    0 + height/2 + offsetY/2,
                    textPaint);
        }
        return bmp;
    }
}
