/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call.
 */
package be.tarsos.dsp.pitch;

/**
 * Carries only the pitch; TarsosDSP's result also has a probability and isPitched().
 */
public class PitchDetectionResult {
    private final float pitch;

    public PitchDetectionResult(float pitch) {
        this.pitch = pitch;
    }

    /** The fundamental frequency in Hz, or -1 where there is none. */
    public float getPitch() {
        return pitch;
    }
}
