/*
 * Fetches a remote AB config string for a bundle id and hands it to the JS side. getRequestData
 * picks a debug or release base URL from AppActivity.isDebug, then sends an asynchronous OkHttp
 * GET. The callback stores a successful body in the shared config field and sends it, or an error
 * code, to JS through JSBridge under the key "getAbConfig". getABConfig only reads the last stored
 * body.
 */
package com.cocos.game;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {
    public static boolean isNetworkAvailable(){
        return false;
    }

    /**
     * Stays "" until a successful response arrives, and is written from OkHttp's callback thread.
     */
    public String config = "";

    public void getRequestData(String bundleId) {
        if (!AppActivity.isNetworkAvailable()) {
            return;
        }
        String root = "http://test-config.example:7014/get/";
        String root2 = "https://config.example/get/";
        String url = "";
        if(AppActivity.isDebug){
            url = root;
        }else{
            url = root2;
        }
        // The bundle id is appended directly to the path, so "com.a" becomes ".../get/com.a".
        url = url+bundleId;
        Request request = new Request.Builder()
                .url(url)
                .build();
        OkHttpClient client = new OkHttpClient();
        Call call = client.newCall(request);
        // enqueue returns at once, so a getABConfig call made right after can still return "".
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a transport failure there is no response, so only a log line is written and
                // JS gets no callback.
                System.out.println("获取请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // 请求成功，在这里处理返回的数据
                if (response.isSuccessful()) {
                    // 获取返回的数据，这里使用response.body().string()来获取字符串形式的响应体
                    config = response.body().string();

                    System.out.println("获取请求成功！！！"+config);
                    JSBridge.sendToJsCallBack("getAbConfig",config);
                } else {
                    // 请求失败，在这里处理失败的情况
                    JSBridge.sendToJsCallBack("getAbConfig", "error" + response.code());
                    // 这里的response.code()是HTTP状态码
                    response.close();
                }
            }
        });

    }
    public String getABConfig() {
        return config;
    }
}
