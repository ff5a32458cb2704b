/*
 * Builds one script call from a name and a value and hands it to the engine's game thread, so
 * callers on any thread can answer the script.
 */
package com.cocos.game;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import org.json.JSONObject;

/**
 * Answers to the game script: each one is a call of JSBridge.onNativeCallBack(name, value) in the script,
 * evaluated on the engine's game thread.
 */
public class JSBridge {
    public static void sendToJsCallBack(String name, String value) {
        // quote turns both values into escaped string literals, so a value such as a"b arrives
        // intact as "a\"b" rather than breaking the script.
        String script = "JSBridge.onNativeCallBack(" + JSONObject.quote(name) + "," + JSONObject.quote(value) + ")";
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
