/*
 * Keeps one overlay view in a WindowManager window: show inflates a layout, adds it centered at
 * full width, sets the shown flag and attaches a drag handler. Dragging moves the window and fades
 * it as it leaves the center, and on release it either hides past 400 pixels sideways or snaps
 * back to x = 0. A gesture detector sees the same touches and hides the window on a fast sideways
 * fling.
 */
package com.dalvodex.nameid.emoji.boyfriendscontact.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindow {
    private final Context context;
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;

    private ViewGroup rootView;
    private final GestureDetector gestureDetector;
    private boolean shown = false;

    public OverlayWindow (Context context) {
        this.context = context;
        gestureDetector = new GestureDetector(context, gestureListener);

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE draws above other apps and needs the overlay permission; NOT_FOCUSABLE leaves
        // key input to the app below, and LAYOUT_NO_LIMITS lets a drag take the window off screen.
        layoutParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // x and y stay 0, which with CENTER gravity is the screen center; drag offsets are
        // measured from there.
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;

    }

    /**
     * Field initializers run before the constructor body, so this exists when the GestureDetector
     * is built. Example: with a maximum of 8000 px/s, a sideways fling above 800 px/s passes 0.1
     * and hides the window; one passing only the vertical test is consumed without action.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            ViewConfiguration vc = ViewConfiguration.get(context);
            int maxVelocity = vc.getScaledMaximumFlingVelocity();
            float xRef = Math.abs(velocityX) / (float) maxVelocity;
            float yRef = Math.abs(velocityY) / (float) maxVelocity;

            boolean isHorizontal = xRef > 0.1f;
            boolean isVertical = yRef > 0.1f;

            if (isHorizontal) {
                hide();
                return true;
            } else if (isVertical) {
                return true;
            }

            return false;
        }
    };

    /**
     * Every event goes to the gesture detector first, so a fling can hide the window mid-drag;
     * show passes rootView as targetView.
     */
    private void setDragListener( final ViewGroup targetView)
    {
        rootView.setOnTouchListener(new View.OnTouchListener()
        {
            /** Distance from left edge of view in view coordinates  */
            public float touchOffsetX;

            /** Remember starting position so it can be restored  */
            private int startLayoutX,startLayoutY;

            /** Raw touch position at the start of the drag    */
            private float startRawX;

            private float startRawY;

            /** Horizontal drag distance beyond which the overlay is dismissed  */
            int dismissThreshold = 400;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                gestureDetector.onTouchEvent(event);
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:


                        // Remember our initial position
                        startLayoutX = layoutParams.x;
                        startLayoutY = layoutParams.y;
                        startRawX = event.getRawX();
                        startRawY = event.getRawY();

                        // Touch offset into the view
                        touchOffsetX = event.getX ( );
                        // Returning true claims the gesture, so MOVE and UP events reach this
                        // listener.
                        return true;

                    case MotionEvent.ACTION_UP:

                        // We are no longer dragging the view
                        if (layoutParams.x > dismissThreshold || layoutParams.x < -dismissThreshold )
                        {

                           hide();
                        }

                        // Restore the original horizontal position overridden by the last move
                        if ( layoutParams.x != 0)
                        {
                            // Only x is reset, so a vertical drag keeps its new position.
                            layoutParams.x = 0;
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                targetView.setAlpha(1.0f);
                            }
                        }

                        try
                        {
                            if(windowManager!=null)
                                windowManager.updateViewLayout(targetView, layoutParams);
                        }
                        catch ( Exception e ) {}
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        // Calculate new position in case this action gets chosen
                        layoutParams.x = startLayoutX + (int)(event.getRawX() - startRawX);
                        // Offsets use raw screen coordinates, so they do not drift as the window
                        // moves under the finger. Example: down at raw x 300, start x 0, move to
                        // 520 gives x = 220.
                        layoutParams.y = startLayoutY + (int)(event.getRawY() - startRawY );

                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB&& (layoutParams.x < dismissThreshold || layoutParams.x > -dismissThreshold)) {
                            // Alpha falls 0.1 per 40 pixels of offset and the last passed test
                            // wins. Example: x = 250 passes the 240 step, giving 0.4.
                            if(layoutParams.x>40 || layoutParams.x<-40)
                                targetView.setAlpha(0.9f);
                            if(layoutParams.x>80 || layoutParams.x<-80)
                                targetView.setAlpha(0.8f);
                            if(layoutParams.x>120 || layoutParams.x<-120)
                                targetView.setAlpha(0.7f);
                            if(layoutParams.x>160 || layoutParams.x<-160)
                                targetView.setAlpha(0.6f);
                            if(layoutParams.x>200 || layoutParams.x<-200)
                                targetView.setAlpha(0.5f);
                            if(layoutParams.x>240 || layoutParams.x<-240)
                                targetView.setAlpha(0.4f);
                            if(layoutParams.x>280 || layoutParams.x<-280)
                                targetView.setAlpha(0.3f);
                            if(layoutParams.x>320 || layoutParams.x<-320)
                                targetView.setAlpha(0.2f);
                        }
                        try
                        {
                            if(windowManager!=null)
                                windowManager.updateViewLayout(targetView, layoutParams);
                        }
                        catch ( Exception e ) {}
                        return true;

                    default:
                        break;
                }
                return false;
            }
        });
    }


    /**
     * A null parent means layoutParams alone sets size and position. Call it only when not
     * showing, as CallerInfoDialog does, or a second view is added.
     */
    public void show(final int layoutResId) {

        rootView = (ViewGroup) ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(layoutResId, null);

        windowManager.addView(rootView, layoutParams);
        shown = true;

        setDragListener(rootView);
    }

    public boolean isShowing () {
        return shown;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /**
     * Does nothing before the first show; exceptions from the window manager are caught and
     * ignored.
     */
    public void hide () {
        try {

            if(windowManager != null && rootView != null) {
                windowManager.removeView(rootView);
                windowManager.removeViewImmediate(rootView);
                shown = false;
            }
        }catch (Exception ex)
        {
        }

    }

}
