/*
 * Starts the app and then steps the main looper in small slices while the real thread sleeps,
 * giving background work time to post back.
 */
package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Plays the host's part only: launches AppActivity under Robolectric and idles the main looper a few
 * seconds, so that the printed script calls show what happened. Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Robolectric.buildActivity(AppActivity.class).setup();
        // Thirty rounds of 100 ms of looper time plus 100 ms of real sleep, about three seconds in
        // all.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }
}
