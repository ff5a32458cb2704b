/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call.
 * Estimates each buffer's fundamental frequency with YIN (difference function, cumulative mean
 * normalisation, absolute threshold, parabolic interpolation) and hands it to the handler.
 */
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;

public class PitchProcessor implements AudioProcessor {
    private static final double THRESHOLD = 0.20;

    public enum PitchEstimationAlgorithm {
        FFT_YIN
    }

    private final float sampleRate;
    private final PitchDetectionHandler handler;
    private final float[] yin;

    /**
     * The algorithm argument is ignored: every buffer goes through the time-domain YIN below,
     * where TarsosDSP's FFT_YIN computes the difference function with an FFT.
     */
    public PitchProcessor(PitchEstimationAlgorithm algorithm, float sampleRate, int bufferSize, PitchDetectionHandler handler) {
        this.sampleRate = sampleRate;
        this.handler = handler;
        this.yin = new float[bufferSize / 2];
    }

    @Override
    public boolean process(AudioEvent audioEvent) {
        handler.handlePitch(new PitchDetectionResult(pitch(audioEvent.getFloatBuffer())), audioEvent);
        return true;
    }

    private float pitch(float[] buffer) {
        int size = yin.length;
        yin[0] = 1;
        double runningSum = 0;
        for (int tau = 1; tau < size; tau++) {
            double sum = 0;
            for (int i = 0; i < size; i++) {
                double delta = buffer[i] - buffer[i + tau];
                sum += delta * delta;
            }
            runningSum += sum;
            yin[tau] = runningSum == 0 ? 1 : (float) (sum * tau / runningSum);
        }
        for (int tau = 2; tau < size; tau++) {
            if (yin[tau] < THRESHOLD) {
                while (tau + 1 < size && yin[tau + 1] < yin[tau]) {
                    tau++;
                }
                return (float) (sampleRate / interpolate(tau));
            }
        }
        return -1;
    }

    private double interpolate(int tau) {
        if (tau + 1 >= yin.length) {
            return tau;
        }
        double before = yin[tau - 1], at = yin[tau], after = yin[tau + 1];
        double denominator = 2 * (2 * at - after - before);
        return denominator == 0 ? tau : tau + (after - before) / denominator;
    }

    @Override
    public void processingFinished() {
    }
}
