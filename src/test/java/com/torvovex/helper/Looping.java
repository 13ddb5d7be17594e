package com.torvovex.helper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.shihui.ai.R;

import org.robolectric.Robolectric;

import server.BackendServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Lets the main looper run while the backend stand-in's answers arrive. */
final class Looping {
    private Looping() {
    }

    /**
     * Under native graphics, decodes a file on the test thread before the loaders' threads do: the
     * host runtime looks up its file and buffer classes on the first such decode through a JNI handle
     * that every later caller overwrites, so two first decodes at once abort or hang the JVM.
     */
    static void warmDecoder() {
        android.graphics.BitmapFactory.decodeFile("pom.xml");
    }

    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Runs the looper, its clock and real time for the answers that come on xUtils' threads, until ready holds; fails after 30 s. */
    static void settleUntil(BooleanSupplier ready) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            settle(50);
            if (ready.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("what the test waits for did not come in 30 s");
    }

    /** The words of the screen's toolbar title as laid out after a moment: "" while the title has no width. */
    static String toolbarTitle(Activity screen) throws InterruptedException {
        settle(300);
        return shownWords(screen.findViewById(R.id.toolbar));
    }

    /** The words of the view's first text view that has a width and words, or "". */
    private static String shownWords(View view) {
        if (view instanceof TextView && view.getWidth() > 0 && ((TextView) view).length() > 0) {
            return ((TextView) view).getText().toString();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String words = shownWords(((ViewGroup) view).getChildAt(i));
            if (!words.isEmpty()) {
                return words;
            }
        }
        return "";
    }

    /** Makes the running stand-in answer the host's path with handler in place of its own route. */
    static void answer(String host, String path, server.Router.Handler handler) throws Exception {
        java.lang.reflect.Field router = BackendServer.class.getDeclaredField("router");
        router.setAccessible(true);
        ((server.Router) router.get(null)).add(host, path, null, handler);
    }

    /** Opens the list screen and lets it run a few seconds; its list. */
    static ListView openList(Intent intent) throws Exception {
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle(3000);
        return (ListView) screen.findViewById(R.id.person_list_refresh_lv);
    }

    /** Opens the list screen as openList(intent) does, checking that it asked the call for page 1 once; its list. */
    static ListView openList(Intent intent, String call) throws Exception {
        ListView list = openList(intent);
        synchronized (BackendServer.LOG) {
            assertEquals(1, BackendServer.LOG.stream().filter(r -> (r.path.endsWith(call) || call.equals(r.get("action"))) && "1".equals(r.get("page"))).count());
        }
        return list;
    }
}
