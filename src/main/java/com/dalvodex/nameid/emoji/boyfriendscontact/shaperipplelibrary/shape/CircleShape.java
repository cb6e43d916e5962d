/*
 * Circle variant of the ripple Shape: it needs no paint setup and draws each ripple as one circle
 * at the given center and radius.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShape extends Shape{

  @Override
  public void initPaint(Context context, Paint paint) {

  }

  @Override
  public void drawShape(Canvas canvas, int centerX, int centerY, float radius, int rippleColor, int alpha, Paint paint) {
    // Style and other settings stay as the caller set them on the shared Paint; only its color is
    // replaced.
    paint.setColor(rippleColor);
    canvas.drawCircle(centerX, centerY, radius, paint);
  }
}
