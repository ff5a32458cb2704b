/*
 * Stand-in for Vosk (its Android half is not served, the desktop jar has no Arm library and no model
 * is served): only what VoskUtils and VoskHelper call. Recognition is handed to Debian's pocketsphinx
 * (packages pocketsphinx and pocketsphinx-en-us).
 * Reads the microphone on a thread of its own, feeds the recognizer and hands its results to the
 * listener on the main looper.
 */
package org.vosk.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.vosk.Recognizer;

import java.io.IOException;

public class SpeechService {
    private final Recognizer recognizer;
    private final AudioRecord recorder;
    private final int bufferSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Thread thread;
    private volatile boolean stopped;
    private RecognitionListener listener;

    public SpeechService(Recognizer recognizer, float sampleRate) throws IOException {
        this.recognizer = recognizer;
        bufferSize = Math.round(sampleRate * 0.2f);
        recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION, (int) sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        if (recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
            recorder.release();
            throw new IOException("Failed to initialize the recorder. Microphone might be already in use.");
        }
    }

    /**
     * Listens with no time limit, so onTimeout is never called, unlike Vosk, which also offers
     * startListening with a timeout.
     */
    public boolean startListening(RecognitionListener listener) {
        if (thread != null) {
            return false;
        }
        this.listener = listener;
        thread = new Thread(this::listen, "Speech recognition");
        thread.start();
        return true;
    }

    private void listen() {
        recorder.startRecording();
        short[] buffer = new short[bufferSize];
        while (!stopped) {
            int read = recorder.read(buffer, 0, buffer.length);
            if (read < 0) {
                mainHandler.post(() -> listener.onError(new IOException("Error reading from the microphone")));
                break;
            }
            if (recognizer.acceptWaveForm(buffer, read)) {
                String result = recognizer.getResult();
                mainHandler.post(() -> listener.onResult(result));
            } else {
                String partial = recognizer.getPartialResult();
                mainHandler.post(() -> listener.onPartialResult(partial));
            }
        }
        // Releases the recorder as soon as the thread ends, so a stopped service can't record
        // again, unlike Vosk, which only stops the recorder here and releases it in shutdown().
        recorder.stop();
        recorder.release();
    }

    public void stop() {
        if (thread == null) {
            return;
        }
        stopped = true;
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        thread = null;
        String result = recognizer.getFinalResult();
        mainHandler.post(() -> listener.onFinalResult(result));
    }
}
