package com.torvovex.helper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.shihui.ai.R;
import com.torvovex.helper.activity.LoadingActivity;
import com.torvovex.helper.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;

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
 * The start command: runs the launcher with the backend stand-in, walks on to the main screen,
 * prints its texts and writes a screenshot of each tab to target/screens/.
 * Run with {@code mvn -o -q -B test -Dtest=Start -Dstart=true}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    private static final String[] TABS = {"function", "chat", "select", "me"};

    @Before
    public void setUp() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("start"));
        ShadowChoreographer.setPaused(true);
        BackendServer.start();
    }

    @After
    public void tearDown() throws Exception {
        BackendServer.stop();
    }

    @Test
    public void start() throws Exception {
        Activity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        System.out.println("launcher: " + texts(loading.getWindow().getDecorView()));
        settle(2000);
        Intent next = shadowOf(loading).getNextStartedActivity();
        while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity intro = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println(next.getComponent().getShortClassName() + ": " + texts(intro.getWindow().getDecorView()));
            ViewPager pager = (ViewPager) intro.findViewById(R.id.in_viewpager);
            if (pager != null) {
                pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
                settle(200);
                intro.findViewById(R.id.go).performClick();
            } else {
                intro.findViewById(R.id.video_guide_go).performClick();
            }
            next = shadowOf(intro).getNextStartedActivity();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.bottom_navigation_bar);
        new File("target/screens").mkdirs();
        for (int i = 0; i < TABS.length; i++) {
            if (i > 0) {
                bar.selectTab(i);
            }
            settle(3000);
            View root = main.getWindow().getDecorView();
            System.out.println("tab " + i + " (" + TABS[i] + "): " + texts(root));
            shot(root, new File("target/screens", "tab" + i + "-" + TABS[i] + ".png"));
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    /** Lets the main looper run while the stand-in's answers arrive. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    static Set<String> texts(View view) {
        Set<String> out = new LinkedHashSet<>();
        collect(view, out);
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

    private static void shot(View view, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
