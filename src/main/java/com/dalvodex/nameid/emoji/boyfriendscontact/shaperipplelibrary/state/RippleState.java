/*
 * Mutable holder for one ripple's Shape, center, current and maximum radius, alpha and run flag,
 * read and written by the drawing code. reset returns it to an idle state without touching the
 * shape, duration or center.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.state;

import com.dalvodex.nameid.emoji.boyfriendscontact.shaperipplelibrary.shape.Shape;

public class RippleState {
  private Shape shape;
  private int duration;
  private boolean running;
  private float radius, maxRadius;
  private int alpha, lastAlpha;
  private int centerX, centerY;

  public RippleState(Shape shape) {
    this.shape = shape;
  }

  public Shape getShape() {
    return shape;
  }

  public void setRadius(float radius) {
    this.radius = radius;
  }

  /**
   * Also copies the value into lastAlpha, so lastAlpha differs from alpha only when setLastAlpha
   * is called on its own afterward.
   */
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    setLastAlpha(alpha);
  }

  public void setShape(Shape shape) {
    this.shape = shape;
  }

  public void setRunning(boolean running) {
    this.running = running;
  }

  public float getRadius() {
    return radius;
  }

  public void setMaxRadius(float maxRadius) {
    this.maxRadius = maxRadius;
  }

  public void setCenterX(int centerX) {
    this.centerX = centerX;
  }

  public int getAlpha() {
    return alpha;
  }

  public void setCenterY(int centerY) {
    this.centerY = centerY;
  }

  public float getMaxRadius() {
    return maxRadius;
  }

  public void setLastAlpha(int lastAlpha) {
    this.lastAlpha = lastAlpha;
  }

  public void setDuration(int duration) {
    this.duration = duration;
  }

  public boolean isRunning() {
    return running;
  }

  public int getCenterX() {
    return centerX;
  }

  public int getCenterY() {
    return centerY;
  }

  public int getLastAlpha() {
    return lastAlpha;
  }

  public int getDuration() {
    return duration;
  }

  /**
   * maxRadius goes to -1 rather than 0, while radius and both alpha values return to 0.
   */
  public void reset() {
    running = false;
    maxRadius = -1;
    radius = 0;
    alpha = 0;
    lastAlpha = 0;
  }
}
