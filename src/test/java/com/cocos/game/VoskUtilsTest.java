/*
 * Runs AppActivity's static voskUtils end to end: the model is unpacked and reported through a
 * script call, then speech from a faked AudioRecord source is recognised. The phrase is
 * synthesised by running the espeak-ng program, which must be installed for the test to pass.
 * Recognition runs off the test thread, so the test polls getRecongnize through waitFor, and
 * stop() ends recording after each test.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** The microphone plays a phrase spoken by espeak-ng, at 16 kHz and its real pace, then silence. */
@RunWith(RobolectricTestRunner.class)
public class VoskUtilsTest extends TestSupport {

    @After
    public void stop() {
        AppActivity.voskUtils.stopRecording();
    }

    @Test
    public void unpacksTheModelAndRecognizesAPhraseFromTheMicrophone() throws Exception {
        AppActivity.voskUtils.unPackModel();
        // Exactly one unpackmodel call, with the value success, must have been printed.
        waitFor(() -> scriptCalls("unpackmodel").equals(List.of("success")));
        assertTrue(new File(activity.getFilesDir(), "model/README.txt").isFile());

        File wav = new File(activity.getCacheDir(), "phrase.wav");
        assertEquals(0, new ProcessBuilder("espeak-ng", "-w", wav.getPath(), "hello world").start().waitFor());
        ByteBuffer bytes = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // Reads the WAV as a 44-byte header (sample rate at byte 24) followed by 16-bit
        // little-endian samples of one channel.
        int rate = bytes.getInt(24);
        short[] spoken = new short[(bytes.capacity() - 44) / 2];
        bytes.position(44);
        bytes.asShortBuffer().get(spoken);
        // Nearest-earlier-sample resampling to 16 kHz; e.g. at 22050 Hz, phrase[3] takes
        // spoken[4], since 3·22050/16000 = 4.13. The long arithmetic keeps i·rate from
        // overflowing.
        short[] phrase = new short[(int) (spoken.length * 16000L / rate)];
        for (int i = 0; i < phrase.length; i++) {
            phrase[i] = spoken[(int) (i * (long) rate / 16000)];
        }
        ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
            // Samples handed out so far; past the phrase the source gives zeros without end.
            private int played;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, played++) {
                    audioData[offsetInShorts + i] = played < phrase.length ? phrase[played] : 0;
                }
                try {
                    // Sleeps the buffer's playing time, e.g. 1600 samples take 100 ms, so audio
                    // arrives at real pace.
                    Thread.sleep(sizeInShorts * 1000L / 16000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        };
        ShadowAudioRecord.setSourceProvider(record -> microphone);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);

        AppActivity.voskUtils.recognizeMicrophone();
        AppActivity.voskUtils.recognizeMicrophone();
        // The second call while recording must not start again, so the marker is printed once.
        assertEquals(1, Collections.frequency(printed, "开始==="));
        waitFor(() -> !AppActivity.voskUtils.getRecongnize().isEmpty());

        AppActivity.voskUtils.stopRecording();
        // Stopping clears the recognised text at once.
        assertEquals("", AppActivity.voskUtils.getRecongnize());
    }
}
