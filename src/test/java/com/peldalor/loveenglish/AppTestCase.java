/*
 * Base for the app's Robolectric tests. Before each test it starts AppServer on a port the system
 * picks and points the JVM's http.proxyHost and http.proxyPort at it, so the app's plain-HTTP
 * requests reach that server whatever host they name. After each test the server stops. Answers
 * come in on background threads and are posted to the main looper, so tests use waitFor and
 * waitForRequests to drain that looper, drag and touch to send gestures, and shows to look for
 * visible text.
 */
package com.peldalor.loveenglish;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import appserver.AppServer;
import okhttp3.OkHttpClient;

/**
 * The host's part for the app's tests: the server stand-in on a free port, with the JVM proxy settings
 * pointing the app at it, and ways to let the main thread take the answers that arrive from other threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    /** The file that the server stand-in serves for every story. */
    protected static final File STORY_MP3 = new File("stubs/files/story.mp3");

    /** Where the app keeps the downloaded story with the id. */
    protected static File lesson(String id) {
        // For id 7 this is lesson/7.mp3 under the external storage directory.
        return new File(Environment.getExternalStorageDirectory(), "lesson/" + id + ".mp3");
    }

    protected AppServer server;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port. Tests read it back with getPort so they can
        // restart a server on the same one.
        server = AppServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread's tasks until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses the wall clock rather than the looper's clock, because answers come
        // from real threads. Each round drains the main looper, then sleeps 10 ms so those threads
        // can post more work.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main thread's tasks until the app's requests are all answered and their answers taken. */
    protected static void waitForRequests() {
        // The OkHttpClient is read from the private static field client of OkHttpUtils by
        // reflection, so its dispatcher can report how many calls are still running.
        OkHttpClient client = ReflectionHelpers.getStaticField(OkHttpUtils.class, "client");
        // The first idle lets the app send any requests it has queued. The wait then covers calls
        // still in flight, and the last idle runs the callbacks those calls posted to the main
        // thread.
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger that goes down at fromY on the view and lifts at toY. */
    protected static void drag(View view, float fromY, float toY) {
        long time = SystemClock.uptimeMillis();
        // Sends three events at x = 100, 50 ms apart: down at fromY, a move halfway, and up at
        // toY. drag(v, 300, 50) is a 250 px upward swipe, which the tests use to load more, while
        // 50 to 300 pulls down to refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    protected static void touch(View view) {
        long time = SystemClock.uptimeMillis();
        // A tap at (10, 10) with no movement, lasting 50 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Whether a shown view under root says the text. */
    protected static boolean shows(View root, String text) {
        // A view that is not visible hides its whole subtree, so the search stops there. Only each
        // view's own flag is checked, not its parents'.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
