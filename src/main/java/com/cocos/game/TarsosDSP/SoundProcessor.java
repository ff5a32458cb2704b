/*
 * Passes the TarsosDSP SilenceDetector's level to a SoundDetectionHandler. It reads currentSPL(),
 * so the detector must run on the same dispatcher before this processor to have measured the
 * current buffer. Because process always returns true, later processors in the chain still get
 * every buffer.
 */
package com.cocos.game.TarsosDSP;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.AudioProcessor;
import be.tarsos.dsp.SilenceDetector;

/**
 * Passes the level to the handler for each event, but only when silenceDetector.currentSPL() is strictly
 * above threshold.
 */
public class SoundProcessor implements AudioProcessor {
    double threshold;
    SilenceDetector silenceDetector;
    AudioDispatcher dispatcher;

    private TarsosDSP.SoundDetectionHandler handler;
    public SoundProcessor(double threshold,SilenceDetector silenceDetector,TarsosDSP.SoundDetectionHandler handler){
        this.threshold = threshold;
        this.silenceDetector = silenceDetector;
        this.handler = handler;
    }
    private void handleSound(AudioEvent event){
        if (silenceDetector.currentSPL()>threshold){
            handler.handleSound(silenceDetector.currentSPL(),event);
        }
    }
    @Override
    public boolean process(AudioEvent audioEvent) {
        handleSound(audioEvent);
        return true;
    }
    @Override
    public void processingFinished() {
    }
}
