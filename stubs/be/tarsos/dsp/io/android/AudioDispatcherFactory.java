/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import be.tarsos.dsp.AudioDispatcher;

public class AudioDispatcherFactory {
    /** The microphone as mono 16-bit PCM at sampleRate, feeding a dispatcher. */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int bufferSize, int overlap) {
        // Raises the record's buffer to the platform minimum, where TarsosDSP throws
        // IllegalArgumentException for a buffer size below it.
        int minBytes = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(minBytes, bufferSize * 2));
        return new AudioDispatcher(record, bufferSize, overlap);
    }
}
