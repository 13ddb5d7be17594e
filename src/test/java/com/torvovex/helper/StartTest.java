/*
 * Runs the app's start-up screens under Robolectric against a BackendServer that is started before
 * each test and stopped after it. setUp pauses frame callbacks, so time moves only when a test
 * idles the main looper or calls settle. It also sets both welcome flags to false, so a test's
 * first launch goes to the intro. The first test follows the launcher through the intro to the
 * main screen and then launches again to reach the video guide. The other tests build MainActivity
 * or VideoGuideActivity directly, and shownTab reads which tab fragment is showing.
 */
package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.shihui.ai.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.activity.VideoGuideActivity;
import com.torvovex.helper.activity.WelcomeV2Activity;
import com.torvovex.helper.fragment.MainTabFragment;
import com.torvovex.helper.fragment.sub.CategorySelectFragment;
import com.torvovex.helper.fragment.sub.FunctionFragment;
import com.torvovex.helper.fragment.sub.PersonFragment;

import org.robolectric.shadows.ShadowChoreographer;
import com.torvovex.helper.utils.ConfigStore;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import server.BackendServer;

/** The launcher, the intro, the video guide of the next launch and the main screen's bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        // With the Choreographer paused, no frame runs on its own; drawing and animations advance
        // only as the looper clock is moved.
        ShadowChoreographer.setPaused(true);
        // launcherReachesMainScreen expects the intro on its first launch and the video guide on
        // the next, so both flags must start out false in every test.
        ConfigStore.put(LoadingActivity.welcomeKey, false);
        ConfigStore.put(LoadingActivity.welcomeKeyAlt, false);
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped here even when the test fails, so the next test's start does not
        // meet a running one.
        BackendServer.stop();
    }

    @Test
    public void launcherReachesMainScreen() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and timers
        // exist.
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // 1500 ms of looper time covers the launcher's delayed start of the next screen, which is
        // then queued on the activity's shadow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // getNextStartedActivity removes the intent from the queue, so each screen's start is read
        // only once.
        Intent intro = shadowOf(loading).getNextStartedActivity();
        assertEquals(WelcomeV2Activity.class.getName(), intro.getComponent().getClassName());
        Activity welcome = Robolectric.buildActivity(WelcomeV2Activity.class, intro).setup().get();
        ((ViewPager) welcome.findViewById(R.id.in_viewpager)).setCurrentItem(2, false);
        settle(200);
        welcome.findViewById(R.id.go).performClick();
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // A fresh main screen shows the function tab first.
        assertTrue(shownTab(controller.get()) instanceof FunctionFragment);
        // The first main screen is destroyed before the launcher is run a second time.
        controller.destroy();

        // the next launch shows the video guide, its play button below the guide's words
        Activity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent guide = shadowOf(again).getNextStartedActivity();
        assertEquals(VideoGuideActivity.class.getName(), guide.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(VideoGuideActivity.class, guide).setup().get();
        // 4200 ms lets the guide's timed steps run before its text and play button are checked.
        settle(4200);
        TextView line = (TextView) video.findViewById(R.id.video_guide_tv_02);
        assertEquals("打开购物软件，好券自动出现", line.getText().toString());
        View play = video.findViewById(R.id.video_guide_play);
        assertEquals(View.VISIBLE, play.getVisibility());
        // Compares layout positions: the play button's top must not be above the bottom of the
        // text's container.
        assertTrue(play.getTop() >= ((View) line.getParent()).getBottom());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void bottomBarSwitchesTabs() throws Exception {
        Looping.warmDecoder();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        BottomNavigationBar bar = (BottomNavigationBar) activity.findViewById(R.id.bottom_navigation_bar);
        // Index 3 is the me tab and index 2 the select tab; switching 3 then 2 also checks a move
        // back to an earlier tab.
        bar.selectTab(3);
        settle(500);
        assertTrue(shownTab(activity) instanceof PersonFragment);
        bar.selectTab(2);
        settle(500);
        assertTrue(shownTab(activity) instanceof CategorySelectFragment);
        // each tab's icon, as drawn in its 24dp box, ends above its label, so the words show whole
        ViewGroup items = (ViewGroup) bar.findViewById(R.id.bottom_navigation_bar_item_container);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < items.getChildCount(); i++) {
            View icon = items.getChildAt(i).findViewById(R.id.fixed_bottom_navigation_icon);
            TextView label = (TextView) items.getChildAt(i).findViewById(R.id.fixed_bottom_navigation_title);
            Rect words = new Rect();
            label.getPaint().getTextBounds(label.getText().toString(), 0, label.length(), words);
            Bitmap drawn = Bitmap.createBitmap(icon.getWidth(), icon.getHeight(), Bitmap.Config.ARGB_8888);
            icon.draw(new Canvas(drawn));
            int bottom = icon.getHeight();
            // Scans upward from the icon's last row in its middle column until a pixel is not
            // fully clear. For example, a 24-pixel-high box whose last 3 rows are clear ends with
            // bottom at 21.
            while (bottom > 0 && Color.alpha(drawn.getPixel(icon.getWidth() / 2, bottom - 1)) == 0) {
                bottom--;
            }
            // Adds the icon's own top and its parent's top, which places the drawn bottom in the
            // item's coordinates. words.top is negative (the rise of the glyphs above the
            // baseline), so the right side is the top of the label's letters. bottom > 0 requires
            // that the icon drew something.
            assertTrue(bottom > 0 && icon.getTop() + bottom + ((View) icon.getParent()).getTop() <= label.getTop() + label.getBaseline() + words.top);
            labels.append(label.getText());
        }
        // Labels are joined in item order, so this also checks the order of the four tabs.
        assertEquals("找券发现精选我的", labels.toString());
        controller.destroy();
    }

    @Test
    public void mainScreenOpensAgainAfterBack() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        // 1500 ms lets the first main screen finish its start-up work before back is pressed.
        settle(1500);
        first.get().onBackPressed();
        first.pause().stop().destroy();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        settle(1500);
        Fragment tab = shownTab(again.get());
        // The tab must belong to the new activity and not to the destroyed one.
        assertTrue(tab instanceof FunctionFragment && tab.getActivity() == again.get());
        again.destroy();
    }

    @Test
    public void mainScreenOpenedOnTheMeTabKeepsTheNewOrderTagHidden() throws Exception {
        // Stores a nonzero new-order count, which is the state that could show the tag.
        ConfigStore.put("SHOW_ORDER_NEW_TAG_SIZE", 1);
        // Position 3 opens the main screen directly on the me tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(MainTabFragment.EXTRA_SELECT_POSITION, 3);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(500);
        assertTrue(shownTab(controller.get()) instanceof PersonFragment);
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_neworder).getVisibility());
        // Opening on the tab leaves the stored count at 1.
        assertEquals(1, ConfigStore.getInt("SHOW_ORDER_NEW_TAG_SIZE", 0));
        controller.destroy();
    }

    @Test
    public void networkVideoThatPlaysIsNotCutOffAfterFifteenSeconds() throws Exception {
        // opened as the welfare page's video card opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoGuideActivity.class).putExtra("fromType", 1);
        Activity video = Robolectric.buildActivity(VideoGuideActivity.class, intent).setup().get();
        // the player has the stream and plays it
        shadowOf((VideoView) video.findViewById(R.id.video_guide_vv)).getOnPreparedListener().onPrepared(new MediaPlayer());
        // 16 seconds of looper time runs any timer set for the 15-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
        assertFalse(video.isFinishing());
        // The network-error toast must not have appeared.
        assertNotEquals("网络异常，请检查后重试！", ShadowToast.getTextOfLatestToast());
    }

    private static Fragment shownTab(MainActivity activity) {
        Fragment main = activity.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The tab fragment is a child of the fragment in main_content; this throws if main_content
        // holds none.
        return main.getChildFragmentManager().findFragmentById(R.id.sub_content);
    }
}
