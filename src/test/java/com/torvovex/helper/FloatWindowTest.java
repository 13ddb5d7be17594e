/*
 * Checks FloatWindowView's touch handling under Robolectric. A down and an up at the same point
 * must start WeChatCaptureActivity. A down, a move of 100 pixels each way and an up must start
 * nothing and leave the view unpressed. The main looper is idled after each gesture, so posted
 * work runs before the started intents are read.
 */
package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import garrerio.mernakeqrcode.mernakefloat.FloatWindowView;
import garrerio.mernakeqrcode.mernakefloat.WeChatCaptureActivity;

/** The floating scan window: a tap opens the capture screen, a drag only moves the window. */
@RunWith(RobolectricTestRunner.class)
public class FloatWindowTest {

    @Test
    public void aTapOpensTheCaptureScreenAndADragDoesNot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain Activity hosts the window, and its shadow records the intents the window starts.
        FloatWindowView window = new FloatWindowView(activity);
        window.show();
        ShadowLooper.idleMainLooper();

        touch(window, MotionEvent.ACTION_DOWN, 20, 20);
        touch(window, MotionEvent.ACTION_UP, 20, 20);
        ShadowLooper.idleMainLooper();
        assertEquals(WeChatCaptureActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        touch(window, MotionEvent.ACTION_DOWN, 20, 20);
        touch(window, MotionEvent.ACTION_MOVE, 120, 120);
        touch(window, MotionEvent.ACTION_UP, 120, 120);
        ShadowLooper.idleMainLooper();
        // The tap's intent was already taken by the earlier getNextStartedActivity, so null here
        // means the drag started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(window.isPressed());
    }

    private static void touch(FloatWindowView window, int action, float x, float y) {
        // Both down time and event time are the current uptime, with meta state 0; only the action
        // and the position vary between calls.
        long now = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }
}
