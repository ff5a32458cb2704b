package com.cocos.game.TarsosDSP;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import p.a_2;
import p.d_2;

import r.b_2;

import s.f_2;
import s.g;
import s.i_2;

/**
 * Microphone level and pitch sampling. Results are not pushed; callers poll them with getSoundDp
 * and getSoundHz.
 */
public class TarsosDSP {

    private Activity mContext;
    private a_2 dispatcher ;
    private Thread runTrehad;
    public boolean isOpen=false;
    public TarsosDSP(Activity mContext){
        this.mContext=mContext;

    }

    public interface SoundDetectionHandler {
        public void hanldSound(double dbSpl, p.b_2 event);
    }

    /**
     * -100 and -1 are the idle values, and stopAudioProcessing restores them. Readers see these
     * until audio arrives.
     */
    private float curDp=-100;
    private float curHz=-1;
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

        // 22050 and 1024 must match the values passed to i_2 below.
        dispatcher= b_2.a(22050,1024,0);


        final f_2 pitchDetectionHandler=new f_2() {
            @Override
            public void a(g pitchDetectionResult, p.b_2 audioEvent) {
                curHz=pitchDetectionResult.b();
                 if (curHz>1){
                     System.out.println("curHz==="+curHz);


                 }
            }
        };

        SoundDetectionHandler soundDetectionHandler=new SoundDetectionHandler() {
            @Override
            public void hanldSound(double dbSpl, p.b_2 event) {


                curDp= (float) dbSpl;


                // Levels at or below -80 are snapped to -100, the same value reported when
                // stopped.
                if (curDp<=-80){
                    curDp=-100;
                }

            }
        };


        d_2 silenceDetector=new d_2(-120,false);
        dispatcher.a(silenceDetector);
        i_2 pitchProcessor= new i_2(i_2.a_2.FFT_YIN,22050,1024,pitchDetectionHandler);
        dispatcher.a(pitchProcessor);
        SoundProcessor processor=new SoundProcessor(-120,silenceDetector,soundDetectionHandler);
        dispatcher.a(processor);
        runTrehad=new Thread(dispatcher,"Audio Dispatcher");
        runTrehad.start();
    }

    public void stopAudioProcessing(){
        curDp=-100;
        curHz=-1;
        // Shutdown runs on its own thread because join can block for up to one second. The
        // readings are reset before it starts, so callers see idle values at once.
        new Thread(()->{
            if(dispatcher!=null)
            {
                try {
                    dispatcher.g();
                    dispatcher=null;
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            if (runTrehad!=null)
            {
                runTrehad.interrupt();
                try {
                    runTrehad.join(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                runTrehad=null;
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
