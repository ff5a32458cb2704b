/*
 * Checks AppActivity's static tarsosDSP against a faked microphone: microphone(hz) gives each
 * AudioRecord a source that fills every read with a sine, and the tests read back getSoundHz and
 * getSoundDp. The fields are shared with the thread reading the microphone, hence the concurrent
 * types and the volatile flag. Setting hold parks that reader inside a read and counts down held,
 * so a stop can be checked while a buffer is still in flight.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.AudioRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TarsosDSPTest extends TestSupport {
    private final Set<AudioRecord> microphones = ConcurrentHashMap.newKeySet();
    private final AtomicInteger reads = new AtomicInteger();
    private final CountDownLatch held = new CountDownLatch(1);
    private volatile boolean hold;

    /** Feeds every AudioRecord a sine of this frequency (0 for silence) at 22050 Hz. */
    private void microphone(double hz) {
        ShadowAudioRecord.setSourceProvider(record -> {
            microphones.add(record);
            return new ShadowAudioRecord.AudioRecordSource() {
                // Sample index kept across reads, so the sine continues from one buffer to the
                // next instead of restarting at phase zero.
                private long sample;

                @Override
                public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                    reads.incrementAndGet();
                    while (hold) {
                        held.countDown();
                        Thread.yield();
                    }
                    for (int i = 0; i < sizeInShorts; i++, sample++) {
                        // Amplitude 16000 of the 16-bit range; e.g. 440 Hz at sample 12 gives
                        // 2π·440·12/22050 ≈ 1.505 rad, sin ≈ 0.998, so about 15960. With hz 0
                        // every sample is 0.
                        audioData[offsetInShorts + i] = (short) (16000 * Math.sin(2 * Math.PI * hz * sample / 22050));
                    }
                    return sizeInShorts;
                }
            };
        });
    }

    @After
    public void stop() {
        // Cleared before stopping so a reader parked by hold can return and its thread can finish.
        hold = false;
        AppActivity.tarsosDSP.stopAudioProcessing();
    }

    @Test
    public void sineGivesItsPitchAndLevelAndStopResetsAtOnce() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(440);
        AppActivity.tarsosDSP.startAudioProcessing();
        // A second start while already running; the size check below requires that it opens no
        // second microphone.
        AppActivity.tarsosDSP.startAudioProcessing();
        // The pitch of a buffer is written just before its level.
        waitFor(() -> Math.abs(AppActivity.tarsosDSP.getSoundHz() - 440) < 3 && AppActivity.tarsosDSP.getSoundDp() > -80);
        assertEquals(1, microphones.size());

        hold = true;
        assertTrue(held.await(10, TimeUnit.SECONDS));
        AppActivity.tarsosDSP.stopAudioProcessing();
        // Checked with no wait, while the reader is still parked, so the idle values -100 and -1
        // must come from the stop call itself.
        assertEquals(-100, AppActivity.tarsosDSP.getSoundDp(), 0);
        assertEquals(-1, AppActivity.tarsosDSP.getSoundHz(), 0);

        microphone(660);
        hold = false;
        AppActivity.tarsosDSP.startAudioProcessing(); // right after the stop: a new start
        waitFor(() -> Math.abs(AppActivity.tarsosDSP.getSoundHz() - 660) < 3);
    }

    @Test
    public void silenceKeepsTheIdleLevel() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        microphone(0);
        AppActivity.tarsosDSP.startAudioProcessing();
        // More than 20 reads means many silent buffers have been processed before the idle values
        // are checked.
        waitFor(() -> reads.get() > 20);
        assertEquals(-100, AppActivity.tarsosDSP.getSoundDp(), 0);
        assertEquals(-1, AppActivity.tarsosDSP.getSoundHz(), 0);
    }

    @Test
    public void nothingStartsWithoutThePermission() throws Exception {
        microphone(440);
        AppActivity.tarsosDSP.startAudioProcessing();
        Thread.sleep(200);
        assertEquals(0, microphones.size());
        assertEquals(-1, AppActivity.tarsosDSP.getSoundHz(), 0);
    }
}
