/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call. One buffer of samples as floats in [-1, 1].
 */
package be.tarsos.dsp;

public class AudioEvent {
    private final float[] floatBuffer;

    public AudioEvent(float[] floatBuffer) {
        this.floatBuffer = floatBuffer;
    }

    public float[] getFloatBuffer() {
        return floatBuffer;
    }
}
