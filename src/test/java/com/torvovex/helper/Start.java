package com.torvovex.helper;

import static com.torvovex.helper.Looping.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.shihui.ai.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;
import com.torvovex.helper.network.data.LiveCouponModel;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.BackendServer;

/**
 * The start command: runs the launcher with the backend stand-in as on a fresh install, shows the
 * intro pages, then the main screen's four tabs; leaves with back and launches again, which shows
 * the video guide and then the main screen. Prints each screen's texts and writes its screenshot
 * to target/screens/.
 * Run with {@code mvn -o -q -B test -Dtest=Start -Dstart=true}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final String[] TABS = {"function", "chat", "select", "me"};
    /** The list each tab shows its content in (the me tab's rows are its own). */
    private static final int[] TAB_LISTS = {R.id.fragment_func_pull_listview, R.id.live_coupon_refresh_lv, R.id.coupon_list_refresh_lv, 0};

    @Before
    public void setUp() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("start"));
        Looping.warmDecoder();
        ShadowChoreographer.setPaused(true);
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        new File("target/screens").mkdirs();
        ActivityController<MainActivity> first = launch();
        MainActivity main = first.get();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        for (int i = 0; i < TABS.length; i++) {
            if (i > 0) {
                bar.selectTab(i);
            }
            waitForRows(main, TAB_LISTS[i]);
            show("tab " + i + " (" + TABS[i] + ")", main, "tab" + i + "-" + TABS[i]);
        }
        List<Intent> opened = new ArrayList<>();
        for (Intent other = shadowOf(main).getNextStartedActivity(); other != null; other = shadowOf(main).getNextStartedActivity()) {
            opened.add(other);
        }
        System.out.println("screens the main screen opened: " + opened);
        main.onBackPressed();
        first.pause().stop().destroy();
        System.out.println("back: the main screen is closed; second launch");
        ActivityController<MainActivity> again = launch();
        waitForRows(again.get(), TAB_LISTS[0]);
        show("main screen again", again.get(), "again-main");
        again.destroy();
    }

    /** Starts the launcher, runs its splash delay, goes through each intro screen it opens and returns the main screen. */
    private static ActivityController<MainActivity> launch() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("launcher: " + texts(loading.getWindow().getDecorView()));
        idle(1500);
        Intent next = nextStarted(loading);
        while (!MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity intro = Robolectric.buildActivity(activityClass(next), next).setup().get();
            ViewPager pager = (ViewPager) intro.findViewById(R.id.in_viewpager);
            if (pager != null) {
                for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                    pager.setCurrentItem(i, false);
                    Looping.settleUntil(() -> page(pager) != null && ((ImageView) page(pager).findViewById(R.id.welcome_image)).getDrawable() != null);
                    System.out.println("intro page " + (i + 1) + ": " + texts(page(pager)));
                    shot(intro.getWindow().getDecorView(), new File("target/screens", "intro" + (i + 1) + ".png"));
                }
                intro.findViewById(R.id.go).performClick();
            } else {
                idle(4200);
                show("video guide", intro, "video-guide");
                intro.findViewById(R.id.video_guide_play).performClick();
                idle(200);
                show("video guide playing", intro, "video-guide-playing");
                intro.findViewById(R.id.video_guide_go).performClick();
            }
            next = nextStarted(intro);
        }
        return Robolectric.buildActivity(MainActivity.class, next).setup();
    }

    /** The intro page the pager shows, once it is laid out. */
    private static View page(ViewPager pager) {
        for (int c = 0; c < pager.getChildCount(); c++) {
            if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(c);
            }
        }
        return null;
    }

    /** Waits until the screen's list (the first with that id; none for 0) has rows (a chat: a card, msgtype 201 to 203), then lets their pictures come. */
    private static void waitForRows(Activity activity, int list) throws Exception {
        Looping.settleUntil(() -> {
            ListView rows = (ListView) activity.findViewById(list);
            for (int i = 0; rows != null && rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                Object row = rows.getAdapter().getItem(i);
                if (row != null && (!(row instanceof LiveCouponModel) || ((LiveCouponModel) row).getMsgtype() > 200)) {
                    return true;
                }
            }
            return list == 0;
        });
        settle(500);
    }

    /** Runs the main looper's clock on by millis in frame-sized steps, without waiting. */
    private static void idle(long millis) {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Intent nextStarted(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next == null) {
            throw new IllegalStateException(activity.getLocalClassName() + " started no screen");
        }
        return next;
    }

    private static void show(String name, Activity activity, String file) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println(name + ": " + texts(root));
        shot(root, new File("target/screens", file + ".png"));
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    static Set<String> texts(View view) {
        Set<String> out = new LinkedHashSet<>();
        collect(view, out);
        return out;
    }

    /** The ids of the pictures the view shows: its image views that are visible, as are their parents. */
    static List<String> images(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof ImageView) {
            out.add(view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(images(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    private static void collect(View view, Set<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                out.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Shows views as they stand once their fade-ins have run (a direct draw never moves them on). */
    private static void endAnimations(View view) {
        view.clearAnimation();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            endAnimations(((ViewGroup) view).getChildAt(i));
        }
    }

    private static void shot(View view, File file) throws Exception {
        endAnimations(view);
        // a picture's cross-fade from its placeholder starts at its first draw
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        idle(500);
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
