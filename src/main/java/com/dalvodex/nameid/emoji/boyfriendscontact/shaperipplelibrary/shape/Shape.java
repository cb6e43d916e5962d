/*
 * Base type for ripple shapes: subclasses prepare the shared Paint in initPaint and draw one
 * ripple per drawShape call, while duration and delay are stored here for them.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class Shape {
  protected int duration;
  protected int delay;

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public abstract void initPaint(Context context, Paint paint);

  public abstract void drawShape(Canvas canvas, int centerX, int centerY, float radius, int rippleColor, int alpha, Paint paint);

  public void setDelay(int delay) {
    this.delay = delay;
  }
}
