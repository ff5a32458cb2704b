/*
 * Stand-in for TarsosDSP (no registry serves it): a small working replacement with only what
 * TarsosDSP.java and SoundProcessor.java call.
 */
package be.tarsos.dsp;

public interface AudioProcessor {
    /** Returns false to end the chain of processors for this buffer. */
    boolean process(AudioEvent audioEvent);

    void processingFinished();
}
