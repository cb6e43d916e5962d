/*
 * Animates a fixed set of ripple states from one repeating ValueAnimator. The constructor creates
 * the states around one shared Paint and Shape. `startRipple` sizes the states and starts the
 * animator, and each frame goes through `updateRipples`, which sets every running ripple's radius
 * and alpha and requests a redraw. `onDraw` paints each running ripple in its entry of
 * `rippleColors`, scaled by that ripple's alpha. `stopRipple` cancels and resets everything; it
 * also runs on detach.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape.CircleShape;
import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape.Shape;
import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.state.RippleState;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Draws a few ripples that grow from the centre of the view to its edge and fade out on the way,
 * each drawn through the ripple Shape. The ripples are spread evenly over one animation cycle; a
 * ripple that starts again takes a new colour when random colours are enabled.
 */
public class ShapeRipple extends View {
    /**
     * `updateRipples` offsets each ripple's phase by i/3 of a cycle, so the three are evenly
     * spaced.
     */
    private static final int RIPPLE_COUNT = 3;
    /**
     * In milliseconds. The animator runs this long per repeat, so every ripple grows once per
     * cycle.
     */
    private static final int RIPPLE_DURATION = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<RippleState> ripples = new ArrayList<>();
    /**
     * Each entry matches the ripple at the same index in `ripples`; it is replaced whenever that
     * ripple restarts.
     */
    private final int[] rippleColors = new int[RIPPLE_COUNT];
    private final Random random = new Random();
    private Shape rippleShape = new CircleShape();
    private int rippleColor = Color.WHITE;
    private boolean enableRandomColor;
    private List<Integer> rippleRandomColors = new ArrayList<>();
    private ValueAnimator animator;

    public ShapeRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        // Every ripple draws with this one Paint, set up by the current shape.
        rippleShape.initPaint(context, paint);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleState state = new RippleState(rippleShape);
            state.setDuration(RIPPLE_DURATION);
            state.reset();
            ripples.add(state);
            rippleColors[i] = rippleColor;
        }
    }

    public void setRippleShape(Shape shape) {
        rippleShape = shape;
        rippleShape.initPaint(getContext(), paint);
        for (RippleState state : ripples) {
            // Every state is given the new shape, since `onDraw` draws through each state's own
            // shape.
            state.setShape(shape);
        }
        invalidate();
    }

    public void setEnableRandomColor(boolean enableRandomColor) {
        this.enableRandomColor = enableRandomColor;
    }

    public void setRippleRandomColors(List<Integer> colors) {
        // The given list itself is stored, so later changes to it affect which colours `nextColor`
        // picks.
        rippleRandomColors = colors;
    }

    public void startRipple() {
        // Prevents a second animator from driving the same states.
        if (animator != null && animator.isRunning()) {
            return;
        }
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleState state = ripples.get(i);
            state.reset();
            // Before layout the size is 0; `onSizeChanged` later sets the centre and radius for
            // the running ripples.
            state.setCenterX(getWidth() / 2);
            state.setCenterY(getHeight() / 2);
            // Ripples stop at the nearer edge; for a 300x200 view the max radius is 100.
            state.setMaxRadius(Math.min(getWidth(), getHeight()) / 2f);
            state.setRunning(true);
            rippleColors[i] = nextColor();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(RIPPLE_DURATION);
        // Repeats until `stopRipple` cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateRipples((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stopRipple() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field lets a later `startRipple` create a new animator.
            animator = null;
        }
        for (RippleState state : ripples) {
            state.reset();
        }
        invalidate();
    }

    private void updateRipples(float progress) {
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleState state = ripples.get(i);
            if (!state.isRunning()) {
                continue;
            }
            // Example: at progress 0.8, ripple 1 is at (0.8 + 0.333) % 1 = 0.133, giving alpha
            // 221, and ripple 2 is at 0.467.
            float fraction = (progress + i / (float) RIPPLE_COUNT) % 1f;
            int alpha = (int) (255 * (1f - fraction));
            // A ripple whose alpha rises again has wrapped round to the centre: it starts anew.
            if (alpha > state.getLastAlpha()) {
                rippleColors[i] = nextColor();
            }
            state.setRadius(fraction * state.getMaxRadius());
            state.setAlpha(alpha);
        }
        invalidate();
    }

    private int nextColor() {
        if (enableRandomColor && rippleRandomColors != null && !rippleRandomColors.isEmpty()) {
            return rippleRandomColors.get(random.nextInt(rippleRandomColors.size()));
        }
        return rippleColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (RippleState state : ripples) {
            state.setCenterX(w / 2);
            state.setCenterY(h / 2);
            if (state.isRunning()) {
                state.setMaxRadius(Math.min(w, h) / 2f);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < RIPPLE_COUNT; i++) {
            RippleState state = ripples.get(i);
            // A ripple at radius 0 has nothing to draw, so it is skipped.
            if (!state.isRunning() || state.getRadius() <= 0) {
                continue;
            }
            int color = rippleColors[i];
            // The colour's own alpha is scaled by the fade; an opaque colour at state alpha 128 is
            // drawn with alpha 128.
            int colorWithAlpha = Color.argb(Color.alpha(color) * state.getAlpha() / 255,
                    Color.red(color), Color.green(color), Color.blue(color));
            state.getShape().drawShape(canvas, state.getCenterX(), state.getCenterY(), state.getRadius(),
                    colorWithAlpha, state.getAlpha(), paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the repeating animator, so it does not keep invalidating a view that is no longer
        // shown.
        stopRipple();
        super.onDetachedFromWindow();
    }
}
