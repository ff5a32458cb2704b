/*
 * Fetches two remote configuration payloads through HttpClient, using the test or production
 * endpoint depending on AppActivity's debug flag. Each successful body is cached in a field and
 * forwarded to JavaScript through JSBridge under "getAbConfig" or "getAbSettings"; failures send
 * their error text on the same channel. When offline, nothing is requested and nothing is
 * forwarded.
 */
package com.cocos.game.https;

import com.cocos.game.AppActivity;
import com.cocos.game.JSBridge;

public class HttpUtils {

    /**
     * Hold the last successful bodies; both start empty and are written from OkHttp's callback
     * thread.
     */
    public String config = "";
    public String setting = "";

    public void getRequestData(String key) {
        
        if(!AppActivity.isNetworkAvailable()){
            return;
        }
        String url;
        if(AppActivity.isDebug){
            url = "http://config-test.example:7014/get/";
        }else{
            url = "https://config.example/get/";
        }
        // The key is appended to the base path unchanged.
        url = url + key;
        HttpClient httpClient = new HttpClient(url,"getAbConfig", new HttpClient.OnRequestResult() {
            // 请求成功的回调
            @Override
            public void requestSuccess(String response) {
                config = response;
                JSBridge.sendToJsCallBack("getAbConfig", response);
            }

            // 请求失败的回调
            @Override
            public void requestFailed(String callbackMethod,String errorMessage) {
                // JS receives the error text, such as "error: Max retries reached", on the same
                // callback name as a successful body, so it has to tell the two apart itself.
                JSBridge.sendToJsCallBack("getAbConfig", errorMessage);
            }
        });

        // 执行请求
        httpClient.executeRequest();
    }

    public void getRequestOfflineData() {

        if(!AppActivity.isNetworkAvailable()){
            return;
        }
        boolean isTest = AppActivity.isDebug();
        String url = "https://settings.example/api/ms/v1/app/home/settings?namespace=";
        // Selects the namespace query value: "test" in debug builds, "config" otherwise.
        if (isTest)
            url += "test";
        else
            url += "config";
        HttpClient httpClient = new HttpClient(url,"getAbSettings", new HttpClient.OnRequestResult() {
            // 请求成功的回调
            @Override
            public void requestSuccess(String response) {
                setting = response;
                JSBridge.sendToJsCallBack("getAbSettings", response);
            }

            // 请求失败的回调
            @Override
            public void requestFailed(String callbackMethod,String errorMessage) {
                JSBridge.sendToJsCallBack("getAbSettings", errorMessage);
            }
        });

        // 执行请求
        httpClient.executeRequest();

    }

    /**
     * Returns the cached body, which is an empty string until a request has succeeded.
     */
    public String getABConfig(){
        return this.config;
    }

    public String getAbSetting(){
        return  this.setting;
    }
}
