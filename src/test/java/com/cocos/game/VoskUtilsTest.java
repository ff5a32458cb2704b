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
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.List;

/** The microphone plays a spoken phrase (espeak-ng, 16 kHz mono WAV) at its real pace, then silence. */
@RunWith(RobolectricTestRunner.class)
public class VoskUtilsTest extends TestSupport {

    @After
    public void stop() {
        AppActivity.voskUtils.stopRecording();
    }

    @Test
    public void unpacksTheModelAndRecognizesAPhraseFromTheMicrophone() throws Exception {
        AppActivity.voskUtils.unPackModel();
        waitFor(() -> scriptCalls("unpackmodel").equals(List.of("success")));
        assertTrue(new File(activity.getFilesDir(), "model/README.txt").isFile());

        short[] phrase;
        try (InputStream wav = getClass().getResourceAsStream("/speech/hello-world.wav")) {
            byte[] bytes = wav.readAllBytes();
            phrase = new short[(bytes.length - 44) / 2];
            ByteBuffer.wrap(bytes, 44, phrase.length * 2).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(phrase);
        }
        ShadowAudioRecord.AudioRecordSource microphone = new ShadowAudioRecord.AudioRecordSource() {
            private int played;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, played++) {
                    audioData[offsetInShorts + i] = played < phrase.length ? phrase[played] : 0;
                }
                try {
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
        assertEquals(1, Collections.frequency(printed, "开始==="));
        waitFor(() -> !AppActivity.voskUtils.getRecongnize().isEmpty());

        AppActivity.voskUtils.stopRecording();
        assertEquals("", AppActivity.voskUtils.getRecongnize());
    }
}
