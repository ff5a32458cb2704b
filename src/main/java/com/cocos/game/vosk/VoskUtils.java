/*
 * Runs Vosk speech recognition from the microphone for the game. unPackModel unpacks the model
 * assets on a background thread, stores the Model and reports success or error to JavaScript as
 * unpackmodel. recognizeMicrophone then starts a 16 kHz SpeechService with this object as
 * listener, onResult keeps the latest recognized text, and getRecongnize lets the game poll it.
 * stopRecording stops the service and clears the text, so the text must be read before stopping.
 */
package com.cocos.game.vosk;

import android.content.Context;

import com.cocos.game.JSBridge;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.vosk.LibVosk;
import org.vosk.LogLevel;
import org.vosk.Model;

import org.vosk.Recognizer;

import org.vosk.android.RecognitionListener;
import org.vosk.android.SpeechService;
import org.vosk.android.SpeechStreamService;
import org.vosk.android.StorageService;

// 语音识别
public class VoskUtils implements RecognitionListener {
    private Context mcontext;
    /**
     * The latest recognized text; it is empty until onResult gets text, and empty again after
     * stopRecording.
     */
    private String result = "";
    private Model mModel;
    private SpeechService speechService;
    private SpeechStreamService speechStreamService;
    public static String MODEL_PATH = "vosk-model-small-en-us-0.15";
    /**
     * Set by recognizeMicrophone and cleared by stopRecording, so only one SpeechService is
     * started between stops.
     */
    private boolean isRecording = false;

    public VoskUtils(Context context) {
        mcontext = context;
        LibVosk.setLogLevel(LogLevel.INFO);
    }


    @Override
    public void onResult(String hypothesis) {
        // 结果形如 {"text": "right right right"}
        try {
            if (hypothesis != null && !hypothesis.isEmpty()) {
                JSONObject jsonObject = new JSONObject(hypothesis);
                // JSONObject.get throws JSONException for a missing key rather than returning
                // null, so a result without "text" lands in the catch and result keeps its old
                // value.
                if (jsonObject.get("text") != null) {
                    result = jsonObject.get("text").toString();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Final and partial hypotheses are ignored; only onResult updates result.
     */
    @Override
    public void onFinalResult(String hypothesis) {

    }

    @Override
    public void onPartialResult(String hypothesis) {

    }

    @Override
    public void onError(Exception e) {
    }

    @Override
    public void onTimeout() {
    }

    public void recognizeMicrophone() {
        System.out.println("kaoish==");
        if (isRecording) {
            return;
        }
        System.out.println("开始===");
        isRecording = true;
        try {
            // mModel is set only when unPackModel succeeds, so unPackModel must run and finish
            // first; the recognizer and the service both use 16000 Hz.
            Recognizer recognizer = new Recognizer(mModel, 16000.0f);
            speechService = new SpeechService(recognizer, 16000.0f);
            speechService.startListening(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void stopRecording() {
        isRecording = false;
        System.out.println("停止===");

        // Check if the SpeechService instance exists and stop it
        if (speechService != null) {
            speechService.stop();
            // Clearing the reference lets the next recognizeMicrophone build a new service.
            speechService = null; // Reset to null so you can start a new instance later if needed
        }

        // Reset the result to an empty string as we're no longer recording
        result = "";
    }

    // Unpack the model in a background thread
    public void unPackModel() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Unpacks the MODEL_PATH asset into a folder named "model" in app storage; the
                // first callback stores the model, the second reports the error.
                StorageService.unpack(mcontext, MODEL_PATH, "model", new StorageService.Callback<Model>() {
                    @Override
                    public void onComplete(Model value) {
                        onUnpacked(value);
                    }

                    public void onUnpacked(Model model) {
                        mModel = model;
                        System.out.println("succcess unpack model");
                        JSBridge.sendToJsCallBack("unpackmodel", "success");
                    }
                }, new StorageService.Callback<IOException>() {
                    @Override
                    public void onComplete(IOException value) {
                        onUnpackFailed(value);
                    }

                    public void onUnpackFailed(IOException e) {
                        System.out.println("Failed to unpack the model =" + e.getMessage());
                        JSBridge.sendToJsCallBack("unpackmodel", "error: " + e.getMessage());
                    }
                });
            }
        }).start();
    }


    /**
     * Returns the latest text without waiting; it is empty if nothing has been recognized yet.
     */
    public String getRecongnize() {
        return result;
    }
}
