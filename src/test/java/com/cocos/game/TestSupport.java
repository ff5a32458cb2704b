package com.cocos.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Launches AppActivity as Robolectric does for the app, and records the lines printed to stdout
 * (the engine stand-in prints each script call, the analytics stand-in each event).
 */
public abstract class TestSupport {
    protected AppActivity activity;
    protected final List<String> printed = new CopyOnWriteArrayList<>();
    private PrintStream stdout;

    @Before
    public void launch() {
        stdout = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            private final StringBuilder line = new StringBuilder();

            @Override
            public synchronized void write(int b) {
                stdout.write(b);
                if (b == '\n') {
                    printed.add(line.toString());
                    line.setLength(0);
                } else {
                    line.append((char) b);
                }
            }
        }, true));
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** The script calls printed so far, as "name","value" pairs. */
    protected List<String> scriptCalls(String name) {
        String start = "evalString: JSBridge.onNativeCallBack(\"" + name + "\",";
        return printed.stream().filter(l -> l.startsWith(start))
                .map(l -> l.substring(start.length(), l.length() - 1)).toList();
    }
}
