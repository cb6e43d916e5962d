package com.alexvasilkov.gestures.debug;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.View;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.animation.ViewPositionAnimator;
import com.alexvasilkov.gestures.internal.UnitsUtils;
import com.alexvasilkov.gestures.utils.GravityUtils;
import com.alexvasilkov.gestures.views.interfaces.GestureView;
import com.alexvasilkov.gestures.views.interfaces.AnimatorView;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * Draws debug information about {@link GestureController} state.
 * <p/>
 * Available details:
 * <ul>
 * <li>Image bounds (yellow)</li>
 * <li>Image screen bounds (red)</li>
 * <li>Viewport (green)</li>
 * <li>Holder/parent view bounds (gray)</li>
 * <li>{@link GestureController} state label</li>
 * <li>{@link ViewPositionAnimator} enter/exit progress label</li>
 * </ul>
 */
public class DebugDrawer {

  private static final Paint paint = new Paint();
  private static final RectF rectF = new RectF();
  private static final Rect rect = new Rect();
  private static final Matrix matrix = new Matrix();
  private static Field stateField;

  // GestureController#stateSource field is not available and we need it for this debug drawer
  // tool, so using reflection to get its value
  private static GestureController.StateSource readState(GestureController controller) {
    if (stateField == null) {
      try {
        stateField = GestureController.class.getDeclaredField("stateSource");
        stateField.setAccessible(true);
      } catch (Exception ignored) {
      }
    }

    if (stateField != null) {
      try {
        return (GestureController.StateSource) stateField.get(controller);
      } catch (Exception ignored) {
      }
    }

    return GestureController.StateSource.NONE;
  }

  private static void drawBorder(Canvas canvas, RectF box, int color, float stroke) {
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeWidth(stroke);
    rectF.inset(stroke * 0.5f, stroke * 0.5f); // To match 'inner' style of border

    paint.setColor(color);
    canvas.drawRect(box, paint);
  }

  private static void drawLabel(Canvas canvas, Settings viewport, String text, int color,
      float textSize) {

    paint.setTextSize(textSize);
    paint.setTypeface(Typeface.MONOSPACE);
    paint.setTextAlign(Paint.Align.CENTER);

    float padding = textSize * 0.5f;

    // Measuring text
    paint.getTextBounds(text, 0, text.length(), rect);
    rectF.set(rect);
    rectF.offset(-rectF.centerX(), -rectF.centerY()); // Moving box to zero

    // Moving text box to viewport center
    GravityUtils.getMovementAreaPosition(viewport, rect);
    rectF.offset(rect.centerX(), rect.centerY());
    rectF.inset(-padding, -padding);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(Color.WHITE);
    canvas.drawRoundRect(rectF, padding, padding, paint);

    paint.setStyle(Paint.Style.STROKE);
    paint.setColor(Color.GRAY);
    canvas.drawRoundRect(rectF, padding, padding, paint);

    paint.setStyle(Paint.Style.FILL);
    paint.setColor(color);
    canvas.drawText(text, rectF.centerX(), rectF.bottom - padding, paint);
  }

  public static void drawDebug(View view, Canvas canvas) {
    GestureView gestureView = (GestureView) view;
    GestureController controller = gestureView.getController();
    ViewPositionAnimator animator = ((AnimatorView) view).getPositionAnimator();
    Settings viewport = controller.getSettings();

    float stroke = UnitsUtils.toPixels(view.getContext(), 2f);
    float textSize = UnitsUtils.toPixels(view.getContext(), 16f);

    canvas.save();
    canvas.translate(view.getPaddingLeft(), view.getPaddingTop());

    // Drawing holder/parent view bounds
    rectF.set(0, 0, viewport.getViewportW(), viewport.getViewportH());
    drawBorder(canvas, rectF, 0xFF888888, stroke);

    // Drawing view/viewport bounds
    GravityUtils.getMovementAreaPosition(viewport, rect);
    rectF.set(rect);
    drawBorder(canvas, rectF, 0xFF00FF00, stroke);

    // Drawing image bounds
    controller.getState().get(matrix);

    // First, drawing image bounds on the transformed canvas
    canvas.save();
    canvas.concat(matrix);
    rectF.set(0, 0, viewport.getImageW(), viewport.getImageH());
    drawBorder(canvas, rectF, 0xFFFFFF00, stroke / controller.getState().getZoom()); // Reverse scale

    canvas.restore();

    // Second, drawing screen bounds of the image
    rectF.set(0, 0, viewport.getImageW(), viewport.getImageH());
    controller.getState().get(matrix);
    matrix.mapRect(rectF);

    drawBorder(canvas, rectF, 0xFFFF0000, stroke);

    // Drawing image state text
    float positionProgress = animator.getPosition();
    // Enter/exit animation is controlled by position animator, other animations are controlled by
    // gesture controller
    boolean isAnimatingEnterExit =
        positionProgress != 1f && !(positionProgress == 0f && animator.isLeaving());

    if (isAnimatingEnterExit) {
      if (positionProgress > 0) {  // Animation is in progress
        String status = animator.isLeaving() ? "EXIT" : "ENTER";
        String text = String.format(Locale.US, "%s %.0f%%", status, positionProgress * 100f);
        drawLabel(canvas, viewport, text, 0xFFFF00FF, textSize);
      }
    } else {  // Position animator is in steady-state, displaying gesture controller state
      GestureController.StateSource state = readState(controller);
      drawLabel(canvas, viewport, state.name(), 0xFF00FFFF, textSize);

      if (state != GestureController.StateSource.NONE) {
        view.invalidate(); // Invalidating view to keep drawing debug info while state changes
      }
    }

    canvas.restore();
  }

}
