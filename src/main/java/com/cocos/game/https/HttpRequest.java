/*
 * Sends HTTP requests with HttpURLConnection, starting a new thread for each call. It builds a
 * key=value query string from a parameter map, applies the shared headers and a 10-second connect
 * and read timeout, and reports the body text or an error message through Callback. getAsync is
 * the only public entry point, so only GET requests are sent; the POST branch is reachable only
 * through sendRequest. Callbacks run on the worker thread, not the UI thread.
 */
package com.cocos.game.https;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    public String server = "http://127.0.0.1/";
    private int timeout = 10000;
    /**
     * Sent with every request; calling addHeader again with the same key replaces the earlier
     * value.
     */
    private Map<String, String> headers = new HashMap<>();

    public interface Callback {
        void onSuccess(String response);
        void onError(String errMessage);
    }

    /**
     * Joins the entries as key=value pairs separated by '&', in HashMap iteration order, and drops
     * the trailing '&'. For example, a=1 and b=2 give "a=1&b=2". Keys and values are appended
     * exactly as given.
     */
    private String getParamString(Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            stringBuilder.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    private void sendRequest(String path, Map<String, String> params, boolean isPost, Callback callback) {
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                String paramString = getParamString(params);
                String urlStr;
                if (isPost) {
                    urlStr = server + path;
                } else {
                    urlStr = server + path + "?" + paramString;
                }
                System.out.println("urlStr:" + urlStr);
                URL url = new URL(urlStr);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod(isPost ? "POST" : "GET");
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);

                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }

                if (isPost) {
                    connection.setDoOutput(true);
                    try (OutputStream os = connection.getOutputStream()) {
                        // For POST, the same parameter string is sent as the body, encoded in the
                        // platform default charset.
                        os.write(paramString.getBytes());
                        os.flush();
                    }
                }

                int responseCode = connection.getResponseCode();
                // Only status 200 counts as success. Any other code, including other 2xx codes,
                // reaches onError as text such as "HTTP Error: 204".
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            // readLine strips line breaks, so the lines of a multi-line body are
                            // joined with no separator.
                            response.append(line);
                        }
                        if (callback != null) {
                            callback.onSuccess(response.toString());
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onError("HTTP Error: " + responseCode);
                    }
                }

            } catch (Exception e) {
                if (callback != null) {
                    callback.onError(e.getMessage());
                }
            } finally {
                // Runs for every outcome, so the connection is always released.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }).start();
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    /**
     * Returns at once; the callback fires later on the request thread.
     */
    public void getAsync(String path, Map<String, String> params, Callback callback) {
        sendRequest(path, params, false, callback);
    }
}
