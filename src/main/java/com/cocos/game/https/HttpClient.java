/*
 * Fetches one URL with an asynchronous OkHttp GET and retries after transport errors or non-2xx
 * responses until a retry limit is reached. The body goes to requestSuccess, and a final failure
 * goes to requestFailed with the stored callbackMethod. Both callbacks run on OkHttp's background
 * callback thread.
 */
package com.cocos.game.https;

import com.cocos.game.AppActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {

    // 最大重试次数
    private static final int MAX_REQUEST_TIMES = 5;
    // 当前重试次数
    private int currentRequestTimes = 0;

    // 请求的 URL
    protected String url;
    protected String callbackMethod;

    // 请求结果回调接口
    public interface OnRequestResult {
        void requestSuccess(String response);
        void requestFailed(String callbackMethod, String errorMessage);
    }

    private OnRequestResult onResult;

    // 构造函数，接收 URL 和回调函数
    public HttpClient(String url,String callbackMethod, OnRequestResult onResult) {
        this.url = url;
        this.callbackMethod = callbackMethod;
        this.onResult = onResult;
    }

    // 处理重试逻辑
    private void handleRetry() {
        if (currentRequestTimes < MAX_REQUEST_TIMES) {
            currentRequestTimes++;
            System.out.println("重试第 " + currentRequestTimes + " 次...");
            makeRequest();  // 重试请求
        } else {
            System.out.println("重试次数超过限制，放弃请求");
            onResult.requestFailed(callbackMethod,"error: Max retries reached");  // 回调失败
        }
    }

    // 发送 HTTP 请求
    private void makeRequest() {
        Request request = new Request.Builder()
                .url(url)
                .build();

        // Each attempt, including every retry, builds a new OkHttpClient.
        OkHttpClient client = new OkHttpClient();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                // 请求失败，处理重试
                handleRetry();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // isSuccessful covers status codes 200 to 299.
                if (response.isSuccessful()) {
                    // string() reads the whole body into memory and closes it.
                    String responseBody = response.body().string();
                    System.out.println("成功：" + responseBody);
                    onResult.requestSuccess(responseBody);  // 请求成功，返回结果
                } else {
                    System.out.println("请求失败，状态码：" + response.code());
                    // The failed response is closed before retrying, so its connection is
                    // released.
                    response.close();
                    // 请求失败，处理重试
                    handleRetry();
                }
            }
        });
    }

    // 调用请求方法
    public void executeRequest() {
        // When offline, neither callback is ever called, so the caller gets no result at all.
        if(!AppActivity.isNetworkAvailable()){
            System.out.println("网络不可用");
            return;
        }
        makeRequest();
    }
}
