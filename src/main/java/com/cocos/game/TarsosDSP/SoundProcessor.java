package com.cocos.game.TarsosDSP;

import p.a_2;
import p.b_2;
import p.c_2;
import p.d_2;

/**
 * Passes the level to the handler for each event, but only when silenceDetector.a() is strictly
 * above threshold.
 */
public class SoundProcessor implements c_2 {
    double threshold;
    d_2 silenceDetector;
    a_2 dispatcher;

    private TarsosDSP.SoundDetectionHandler handler;
    public SoundProcessor(double threshold,d_2 silenceDetector,TarsosDSP.SoundDetectionHandler handler){
        this.threshold = threshold;
        this.silenceDetector = silenceDetector;
        this.handler = handler;
    }
    private void handleSound(b_2 event){
        if (silenceDetector.a()>threshold){
            handler.hanldSound(silenceDetector.a(),event);
        }
    }
    @Override
    public boolean process(b_2 audioEvent) {
        handleSound(audioEvent);
        return true;
    }
    @Override
    public void processingFinished() {
    }
}
