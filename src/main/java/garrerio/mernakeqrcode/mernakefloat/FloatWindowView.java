/*
 * Shows a draggable view as its own window, added through the activity's window manager at a given
 * pixel position and size. Both constructors build the layout parameters, add the view to the
 * window, attach the click handler and then hide it, so a caller must call show before anything is
 * seen. Touch handling records where the finger landed inside the view, starts a drag once
 * movement passes a third of the view's size, and moves the window with the finger. When a drag
 * ends and autoMove is on, the window snaps to the nearer side edge. A click without a custom
 * listener starts the capture activity for a result, and isRequestMatch checks the codes that
 * result comes back with.
 */
package garrerio.mernakeqrcode.mernakefloat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import garrerio.res.R;

public class FloatWindowView extends RelativeLayout {

  /**
   * Edge codes for moveToEdge; snapToEdge only ever passes left or right.
   */
  private static final int EDGE_LEFT = 0;
  private static final int EDGE_RIGHT = 1;
  private static final int EDGE_TOP = 3;
  private static final int EDGE_BOTTOM = 4;

  /**
   * When non-null, this replaces the default click action of starting the capture activity.
   */
  private View.OnClickListener clickListener = null;

  private Activity activity = null;
  private WindowManager windowManager;
  private WindowManager.LayoutParams layoutParams;
  /**
   * When true, ending a drag snaps the window to the left or right screen edge.
   */
  private boolean autoMove = false;//要不要贴边拖长

  /**
   * Touch point inside the view at ACTION_DOWN, subtracted from raw screen coordinates so the view
   * keeps the same grip offset under the finger; reset to zero on ACTION_UP.
   */
  private float downX;
  private float downY;
  private float touchRawX;
  private float touchRawY;
  /**
   * Set once movement passes the drag threshold and kept until ACTION_UP, so later moves follow
   * the finger without re-checking the threshold.
   */
  private boolean dragging;

  private int viewWidth;
  private int viewHeight;

  private int screenWidth;
  private int screenHeight;

  /**
   * Position is in pixels from the top-left corner, because initLayout sets LEFT|TOP gravity; the
   * view ends up attached but hidden.
   */
  public FloatWindowView (Activity activity , int x , int y , int width ,
                          int height , int res) {
    super (activity);
    this.activity = activity;
    initLayout (x , y , width , height , res);
    addToWindow ();
    setupClick ();
    hide ();
  }

  public FloatWindowView (Activity activity) {
    super (activity);

    this.activity = activity;
    DisplayMetrics dm = new DisplayMetrics ();
    this.activity.getWindowManager ().getDefaultDisplay ().getMetrics (dm);
    if (windowManager == null) {
      windowManager = (WindowManager) this.activity.getSystemService (Context.WINDOW_SERVICE);
    }
    // For example, a 1080x1920 screen gives x = 880, flush with the right edge, and y = 1920 - 200
    // - 300 = 1420; a screen too small for that falls back to 200 and 500.
    screenWidth = windowManager.getDefaultDisplay ().getWidth ();
    screenHeight = windowManager.getDefaultDisplay ().getHeight ();
    int viewWidth = 200;
    int viewHeight = 200;
    int x = screenWidth - viewWidth > 0 ? screenWidth - viewWidth : 200;
    int y = screenHeight - viewHeight - 300 > 0 ?
        screenHeight - viewHeight - 300 : 500;
    int res = R.drawable.garrerio_scan_icon;

    initLayout (x , y , viewWidth , viewHeight , res);
    addToWindow ();
    setupClick ();
    hide ();
  }

  public boolean isAutoMove () {
    return autoMove;
  }

  public void setAutoMove (boolean autoMove) {
    this.autoMove = autoMove;
  }

  /**
   * Builds new layout parameters, then removes and re-adds the view so they take effect, which
   * needs the view to be attached to the window manager at this point.
   */
  public void relocate (int x , int y , int width , int height , int res) {
    initLayout (x , y , width , height , res);
    if (windowManager == null) {
      windowManager = (WindowManager) activity.getSystemService (Context.WINDOW_SERVICE);
    }
    windowManager.removeView (this);
    addToWindow ();
    setupClick ();
  }

  /**
   * isShown is also false while the view is GONE, so this makes a hidden view visible.
   */
  public void show () {
    if (!isShown ()) {
      setVisibility (VISIBLE);
    }
  }

  public void hide () {
    setVisibility (GONE);
  }

  /**
   * The view is detached at once; relocate then fails, since it removes the view before re-adding
   * it.
   */
  public void removeFromWindow () {
    hide ();
    if (windowManager == null) {
      windowManager = (WindowManager) activity.getSystemService (Context.WINDOW_SERVICE);
    }
    windowManager.removeViewImmediate (this);
  }

  /**
   * True only for the request code used in setupClick paired with the capture activity's scanned
   * result code.
   */
  public boolean isRequestMatch (int requestCode , int resultCode) {
    return requestCode == 1987
        && resultCode == WeChatCaptureActivity.RESULT_SCANNED;
  }

  /**
   * FLAG_NOT_FOCUSABLE lets key input go to the window beneath, and LEFT|TOP gravity makes x and y
   * offsets from the top-left corner. Each call replaces layoutParams, so an earlier drag position
   * is lost.
   */
  private void initLayout (int x , int y , int width , int height , int res) {
    viewWidth = width;
    viewHeight = height;
    LayoutInflater.from (activity).inflate (R.layout.view_chat , this);
    setBackgroundResource (res);

    DisplayMetrics dm = new DisplayMetrics ();
    activity.getWindowManager ().getDefaultDisplay ().getMetrics (dm);
    if (windowManager == null)
      windowManager = (WindowManager) activity.getSystemService (Context.WINDOW_SERVICE);
    screenWidth = windowManager.getDefaultDisplay ().getWidth ();
    screenHeight = windowManager.getDefaultDisplay ().getHeight ();
    layoutParams = new WindowManager.LayoutParams ();
    layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
    layoutParams.format = PixelFormat.RGBA_8888;
    layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
    layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

    layoutParams.width = width;
    layoutParams.height = height;
    layoutParams.y = y;
    layoutParams.x = x;
  }

  private void addToWindow () {
    if (windowManager == null) {
      windowManager = (WindowManager) activity.getSystemService (Context.WINDOW_SERVICE);
    }

    windowManager.addView (this , layoutParams);
  }

  private void setupClick () {
    // Copied into a final local so the anonymous listener can reach it.
    final Activity activity = this.activity;
    setOnClickListener (new OnClickListener () {
      @Override
      public void onClick (View view) {
        if (clickListener != null)
          clickListener.onClick (view);
        else {
          Intent i = new Intent (activity , WeChatCaptureActivity.class);
          activity.startActivityForResult (i , 1987);
        }
      }
    });
  }

  @Override
  public boolean onTouchEvent (MotionEvent event) {
    // Raw coordinates are saved on every event before the switch, so followTouch always uses the
    // latest finger position.
    touchRawX = event.getRawX ();
    touchRawY = event.getRawY ();

    switch (event.getAction ()) {
      case MotionEvent.ACTION_DOWN:
        downX = event.getX ();
        downY = event.getY ();
        break;
      case MotionEvent.ACTION_UP:
        // Snapping happens only after a real drag, never after a plain tap.
        if (dragging && autoMove)
          snapToEdge ();
        // A drag ends as a cancel, so the view lets go of its pressed state and fires no click.
        if (dragging)
          event.setAction (MotionEvent.ACTION_CANCEL);
        dragging = false;
        downX = downY = 0;
        break;
      case MotionEvent.ACTION_MOVE:
        if (dragging) {
          followTouch ();
        } else if (Math.abs (downX - event.getX ()) > viewWidth / 3 || Math.abs
            (downY - event.getY ()) > viewHeight / 3) {
          followTouch ();
          dragging = true;
        }
        break;
    }
    // The base class handles the pressed state and click; since a drag's ACTION_UP was turned into
    // a cancel, only a tap that stayed under the threshold counts as a click.
    return super.onTouchEvent (event);
  }

  /**
   * Compares the view's left edge on screen with half the screen width minus half the view width,
   * which is the same as comparing the view's center with the screen's center; for example, on a
   * 1080-pixel screen with a 200-pixel view the cut is at 440, so a view at x = 300 goes left.
   */
  private void snapToEdge () {
    int[] windowLocation = new int[2];
    getLocationOnScreen (windowLocation);

    if (windowLocation[0] < screenWidth / 2 - getWidth () / 2)
      moveToEdge (EDGE_LEFT);
    else
      moveToEdge (EDGE_RIGHT);
  }

  /**
   * Changes only one coordinate, keeps the other, and pushes the result to the window manager.
   */
  private void moveToEdge (int edge) {
    switch (edge) {
      case EDGE_LEFT:
        layoutParams.x = 0;
        break;
      case EDGE_RIGHT:
        layoutParams.x = screenWidth - viewWidth;
        break;
      case EDGE_TOP:
        layoutParams.y = 0;
        break;
      case EDGE_BOTTOM:
        layoutParams.y = screenHeight - viewHeight;
      default:
        break;
    }
    windowManager.updateViewLayout (this , layoutParams);
  }

  private void followTouch () {

    // Keeps the touched point under the finger; y is also raised by screenHeight / 25, for example
    // 1920 / 25 = 76 pixels.
    layoutParams.x = (int) (touchRawX - downX);
    layoutParams.y = (int) (touchRawY - downY - screenHeight / 25);
    windowManager.updateViewLayout (this , layoutParams);
  }

  /**
   * Maps densityDpi to one of five values: up to low gives 72, medium 96, high 144, xhigh 192, and
   * anything above gives 216; for example, 240 dpi, which is DENSITY_HIGH, gives 144.
   */
  private int bucketDensity (int densityDpi) {
    if (densityDpi <= DisplayMetrics.DENSITY_LOW)
      return 72;
    if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM)
      return 96;
    if (densityDpi <= DisplayMetrics.DENSITY_HIGH)
      return 144;
    if (densityDpi <= DisplayMetrics.DENSITY_XHIGH)
      return 192;

    return 216;
  }
}
