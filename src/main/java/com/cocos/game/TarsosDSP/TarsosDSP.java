package com.cocos.game.TarsosDSP;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.SilenceDetector;

import be.tarsos.dsp.io.android.AudioDispatcherFactory;

import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchDetectionResult;
import be.tarsos.dsp.pitch.PitchProcessor;

/**
 * Microphone level and pitch sampling. Results are not pushed; callers poll them with getSoundDp
 * and getSoundHz.
 */
public class TarsosDSP {

    private Activity mContext;
    private volatile AudioDispatcher dispatcher ;
    private Thread runThread;
    public boolean isOpen=false;
    public TarsosDSP(Activity mContext){
        this.mContext=mContext;

    }

    public interface SoundDetectionHandler {
        public void handleSound(double dbSpl, AudioEvent event);
    }

    /**
     * -100 and -1 are the idle values, and stopAudioProcessing restores them. Readers see these
     * until audio arrives.
     */
    private volatile float curDp=-100;
    private volatile float curHz=-1;
    public void startAudioProcessing(){
        // Without RECORD_AUDIO this returns silently. The caller must obtain the permission and
        // call again.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
            return;
        }

        // A non-null dispatcher means processing is already running, so repeated starts do
        // nothing.
        if (dispatcher!=null){
            return;
        }

        // 22050 and 1024 must match the values passed to PitchProcessor below.
        dispatcher= AudioDispatcherFactory.fromDefaultMicrophone(22050,1024,0);


        final PitchDetectionHandler pitchDetectionHandler=new PitchDetectionHandler() {
            @Override
            public void handlePitch(PitchDetectionResult pitchDetectionResult, AudioEvent audioEvent) {
                curHz=pitchDetectionResult.getPitch();
                 if (curHz>1){
                     System.out.println("curHz==="+curHz);


                 }
            }
        };

        SoundDetectionHandler soundDetectionHandler=new SoundDetectionHandler() {
            @Override
            public void handleSound(double dbSpl, AudioEvent event) {


                curDp= (float) dbSpl;


                // Levels at or below -80 are snapped to -100, the same value reported when
                // stopped.
                if (curDp<=-80){
                    curDp=-100;
                }

            }
        };


        SilenceDetector silenceDetector=new SilenceDetector(-120,false);
        dispatcher.addAudioProcessor(silenceDetector);
        PitchProcessor pitchProcessor= new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN,22050,1024,pitchDetectionHandler);
        dispatcher.addAudioProcessor(pitchProcessor);
        SoundProcessor processor=new SoundProcessor(-120,silenceDetector,soundDetectionHandler);
        dispatcher.addAudioProcessor(processor);
        runThread=new Thread(dispatcher,"Audio Dispatcher");
        runThread.start();
    }

    public void stopAudioProcessing(){
        curDp=-100;
        curHz=-1;
        // Shutdown runs on its own thread because join can block for up to one second. The
        // readings are reset before it starts, so callers see idle values at once, and the fields
        // are cleared at once, so a start right after this one begins anew.
        final AudioDispatcher oldDispatcher=dispatcher;
        final Thread oldThread=runThread;
        dispatcher=null;
        runThread=null;
        new Thread(()->{
            if(oldDispatcher!=null)
            {
                try {
                    oldDispatcher.stop();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (oldThread!=null)
            {
                oldThread.interrupt();
                try {
                    oldThread.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // A buffer still in process at stop has written its readings by now: reset them
            // again, unless a new start has begun.
            if (dispatcher==null){
                curDp=-100;
                curHz=-1;
            }
        }).start();
    }


    public float getSoundDp(){
        return curDp;
    }

    public float getSoundHz(){
        return curHz;
    }




}
