/*
 * Base class for the Robolectric tests: before each test it tees System.out into printed, one
 * entry per line, sets AppActivity.isDebug and builds the activity with setup(), which creates,
 * starts and resumes it. After each test it restores the old stdout. The helpers parse printed
 * back: events for analytics lines, adEvents on top of events, and scriptCalls for script bridge
 * lines. waitFor and settle idle the main looper, since work posted there runs only when a test
 * idles it.
 */
package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Launches AppActivity as Robolectric does for the app, and records the lines printed to stdout
 * (the engine stand-in prints each script call, the analytics stand-in each event).
 */
public abstract class TestSupport {
    protected ActivityController<AppActivity> controller;
    protected AppActivity activity;
    /**
     * Copy-on-write because lines are added from whichever thread prints while the test thread
     * streams over the list.
     */
    protected final List<String> printed = new CopyOnWriteArrayList<>();
    private PrintStream stdout;

    @Before
    public void launch() {
        stdout = System.out;
        // Every byte goes on to the old stdout; bytes up to a newline gather in line and become
        // one entry without the newline. Autoflush and UTF-8 make println reach the tee at once,
        // encoded the way line is decoded.
        System.setOut(new PrintStream(new OutputStream() {
            private final ByteArrayOutputStream line = new ByteArrayOutputStream();

            @Override
            public synchronized void write(int b) {
                stdout.write(b);
                if (b == '\n') {
                    // Decoded only at the newline, so multi-byte UTF-8 characters such as the
                    // "开始===" marker stay whole.
                    printed.add(line.toString(StandardCharsets.UTF_8));
                    line.reset();
                } else {
                    line.write(b);
                }
            }
        }, true, StandardCharsets.UTF_8));
        // Set before the activity is built, so its creation already sees the flag.
        AppActivity.isDebug = true;
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Wall-clock deadline; the condition is checked once more after the loop, so a timeout
        // fails with the message.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs what was posted to the main looper, then sleeps so background threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Lets late answers arrive: a short pause, then the main looper idled. */
    protected static void settle() throws InterruptedException {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The analytics events printed so far under this name, as their properties. */
    protected List<JSONObject> events(String name) {
        // The trailing space stops a name matching a longer one: "ad" does not match "advertising"
        // lines.
        String start = "TDAnalytics.track: " + name + " ";
        return printed.stream().filter(l -> l.startsWith(start)).map(l -> {
            try {
                return new JSONObject(l.substring(start.length()));
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }).toList();
    }

    /** The ad events of one action, as "ad_type ad_unit". */
    protected List<String> adEvents(String action) {
        // optString gives "" for a missing property, so an event without action never matches a
        // non-empty action.
        return events("advertising").stream().filter(e -> action.equals(e.optString("action")))
                .map(e -> e.optString("ad_type") + " " + e.optString("ad_unit")).toList();
    }

    /** The values of the script calls of this name printed so far. */
    protected List<String> scriptCalls(String name) {
        String start = "evalString: JSBridge.onNativeCallBack(\"" + name + "\",";
        return printed.stream().filter(l -> l.startsWith(start)).map(l -> {
            try {
                // Cuts from after the comma to before the closing parenthesis and parses it as one
                // JSON array element, which unquotes it; e.g.
                // JSBridge.onNativeCallBack("unpackmodel","success") gives success.
                return new JSONArray("[" + l.substring(start.length(), l.length() - 1) + "]").getString(0);
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }).toList();
    }
}
