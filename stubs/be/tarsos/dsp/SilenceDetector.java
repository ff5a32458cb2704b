/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call.
 * Computes each buffer's sound pressure level in dB, 20 log10 of its RMS.
 */
package be.tarsos.dsp;

public class SilenceDetector implements AudioProcessor {
    private final double threshold;
    private final boolean breakProcessingQueueOnSilence;
    private double currentSPL = Double.NEGATIVE_INFINITY;

    public SilenceDetector(double silenceThreshold, boolean breakProcessingQueueOnSilence) {
        this.threshold = silenceThreshold;
        this.breakProcessingQueueOnSilence = breakProcessingQueueOnSilence;
    }

    public double currentSPL() {
        return currentSPL;
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        float[] buffer = audioEvent.getFloatBuffer();
        double energy = 0;
        for (float sample : buffer) {
            energy += sample * sample;
        }
        currentSPL = 20 * Math.log10(Math.sqrt(energy / buffer.length));
        return !(breakProcessingQueueOnSilence && currentSPL < threshold);
    }

    @Override
    public void processingFinished() {
    }
}
