package com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape.Shape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RippleTest {
    /** Records what the ripple view asks its shape to draw. */
    static class RecordingShape extends Shape {
        final List<float[]> drawn = new ArrayList<>();

        @Override
        public void initPaint(Context context, Paint paint) {
        }

        @Override
        public void drawShape(Canvas canvas, int centerX, int centerY, float radius, int rippleColor, int alpha, Paint paint) {
            drawn.add(new float[]{centerX, centerY, radius, alpha, rippleColor & 0xFFFFFF});
        }
    }

    @Test
    public void rippleGrowsAndFadesWhileStartedAndStops() {
        ShapeRipple ripple = new ShapeRipple(RuntimeEnvironment.getApplication(), null);
        RecordingShape shape = new RecordingShape();
        ripple.setRippleShape(shape);
        ripple.setEnableRandomColor(true);
        ripple.setRippleRandomColors(Arrays.asList(Color.RED, Color.BLUE));
        ripple.layout(0, 0, 200, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));

        ripple.startRipple();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ripple.draw(canvas);
        assertFalse(shape.drawn.isEmpty());
        for (float[] d : shape.drawn) {
            assertEquals(100f, d[0], 0f);
            assertEquals(50f, d[1], 0f);
            assertTrue(d[2] > 0 && d[2] <= 50);
            // Larger ripples are fainter.
            assertEquals(255 * (1 - d[2] / 50), d[3], 3f);
            assertTrue(d[4] == (Color.RED & 0xFFFFFF) || d[4] == (Color.BLUE & 0xFFFFFF));
        }

        ripple.stopRipple();
        shape.drawn.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ripple.draw(canvas);
        assertTrue(shape.drawn.isEmpty());
    }
}
