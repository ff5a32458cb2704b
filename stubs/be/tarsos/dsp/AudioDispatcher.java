/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call.
 * Reads buffers of bufferSize samples from an AudioRecord (overlap samples kept from the previous
 * buffer) and runs the processors on each, in the order added, until the source ends or stop().
 */
package be.tarsos.dsp;

import android.media.AudioRecord;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioDispatcher implements Runnable {
    private final AudioRecord record;
    private final int bufferSize;
    private final int overlap;
    private final List<AudioProcessor> processors = new CopyOnWriteArrayList<>();
    private volatile boolean stopped;

    public AudioDispatcher(AudioRecord record, int bufferSize, int overlap) {
        this.record = record;
        this.bufferSize = bufferSize;
        this.overlap = overlap;
    }

    public void addAudioProcessor(AudioProcessor processor) {
        processors.add(processor);
    }

    /**
     * Only raises the flag; processingFinished and the record's release run later on the thread in
     * run(), where TarsosDSP's stop() calls processingFinished and closes the stream itself.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public void run() {
        record.startRecording();
        float[] buffer = new float[bufferSize];
        short[] samples = new short[bufferSize];
        int kept = 0;
        while (!stopped && read(samples, bufferSize - kept)) {
            System.arraycopy(buffer, bufferSize - kept, buffer, 0, kept);
            for (int i = kept; i < bufferSize; i++) {
                buffer[i] = samples[i - kept] / 32768f;
            }
            AudioEvent event = new AudioEvent(buffer.clone());
            for (AudioProcessor processor : processors) {
                if (!processor.process(event)) {
                    break;
                }
            }
            kept = overlap;
        }
        for (AudioProcessor processor : processors) {
            processor.processingFinished();
        }
        record.stop();
        record.release();
    }

    /** Fills the first count samples; false when the source has ended. */
    private boolean read(short[] samples, int count) {
        for (int done = 0; done < count; ) {
            int read = record.read(samples, done, count - done);
            if (read <= 0 || stopped) {
                return false;
            }
            done += read;
        }
        return true;
    }
}
