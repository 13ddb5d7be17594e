/*
 * Dims the whole screen except one target view, chosen once in the constructor from state. show
 * adds a full-size GuideView to the window's decor view, first scrolling the list to the top.
 * dismiss removes the view. GuideView paints translucent black and clears the target's rectangle.
 * On each finger release it closes itself, and when the release lies inside that rectangle it also
 * passes the target to the listener.
 */
package com.torvovex.helper.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * A guide over the whole screen that dims all but one switch of the function page: state 1 the
 * auto switch, state 2 the manual switch, any other the open-status area. Tapping the lit switch
 * clicks it through the listener; any tap closes the guide.
 */
public class FloatWindowHelper {
    private final Activity activity;
    private final View target;
    private final View listView;
    private View.OnClickListener listener;
    private GuideView guide;

    public FloatWindowHelper(Activity activity, View autoLayout, View openStatusLayout, View manualLayout,
                             View listView, View autoLayoutSmall, Fragment host, int state) {
        this.activity = activity;
        this.listView = listView;
        if (state == 1) {
            // In state 1 the large auto layout is used when it is visible; otherwise the small one
            // is used.
            target = autoLayout.getVisibility() == View.VISIBLE ? autoLayout : autoLayoutSmall;
        } else if (state == 2) {
            target = manualLayout;
        } else {
            target = openStatusLayout;
        }
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        // A second show while the guide is up does nothing, so at most one overlay exists.
        if (guide != null) {
            return;
        }
        // Selecting the first row scrolls an AbsListView to the top; any other list view is left
        // as it is.
        if (listView instanceof AbsListView) {
            ((AbsListView) listView).setSelection(0);
        }
        guide = new GuideView(activity);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(guide,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void dismiss() {
        if (guide != null) {
            ((ViewGroup) guide.getParent()).removeView(guide);
            guide = null;
        }
    }

    /**
     * Both positions are in window coordinates, so subtracting them gives the target's rectangle
     * in the overlay's own coordinates. For example, a target at (40, 300) sized 200x80 over an
     * overlay at (0, 0) gives (40, 300, 240, 380). The rectangle is recomputed on every draw and
     * touch, so it follows the target's current position.
     */
    private Rect targetRect(View onto) {
        int[] t = new int[2], o = new int[2];
        target.getLocationInWindow(t);
        onto.getLocationInWindow(o);
        return new Rect(t[0] - o[0], t[1] - o[1], t[0] - o[0] + target.getWidth(), t[1] - o[1] + target.getHeight());
    }

    private class GuideView extends View {
        private final Paint clear = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context) {
            super(context);
            // A software layer makes the CLEAR paint cut a transparent hole in this view's own
            // pixels, showing the target beneath, instead of drawing black.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // An alpha of 0xB3 makes the black about 70% opaque.
            canvas.drawColor(Color.parseColor("#B3000000"));
            canvas.drawRect(targetRect(this), clear);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                boolean onTarget = targetRect(this).contains((int) event.getX(), (int) event.getY());
                // dismiss clears guide before the listener runs, so a show call from the listener
                // adds a fresh overlay.
                dismiss();
                if (onTarget && listener != null) {
                    listener.onClick(target);
                }
            }
            // Returning true for every event consumes all touches, so nothing under the overlay
            // receives taps while it is shown.
            return true;
        }
    }
}
