/*
 * Exercises HttpClient's retries, HttpUtils' config requests to the script and HttpRequest's GET
 * building against a MockWebServer. Each test waits on futures or script answers with a time
 * limit.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.cocos.game.https.HttpClient;
import com.cocos.game.https.HttpRequest;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * The test JVM's hosts file (src/test/resources/hosts) points the debug config host at this machine;
 * the settings host is not in it, so it is unreachable.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest extends TestSupport {
    /**
     * A fresh server for each test; server.url starts it on a free port unless a test starts it
     * itself.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    /**
     * Both callbacks complete the same future, and a failure is turned into "callbackMethod
     * errorMessage".
     */
    private CompletableFuture<String> request(String url) {
        CompletableFuture<String> result = new CompletableFuture<>();
        new HttpClient(url, "cb", new HttpClient.OnRequestResult() {
            @Override
            public void requestSuccess(String response) {
                result.complete(response);
            }

            @Override
            public void requestFailed(String callbackMethod, String errorMessage) {
                // Example: callback name "cb" and message "error: Max retries reached" give "cb
                // error: Max retries reached".
                result.complete(callbackMethod + " " + errorMessage);
            }
        }).executeRequest();
        return result;
    }

    @Test
    public void httpClientRetriesAfterAServerError() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // The 500 is retried once and the second reply succeeds, so the server sees two requests.
        server.enqueue(new MockResponse().setBody("ok"));
        assertEquals("ok", request(server.url("/c").toString()).get(10, TimeUnit.SECONDS));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void httpClientGivesUpAfterSixAttempts() throws Exception {
        // Seven failures are queued but only six are used, which proves the client stops after six
        // attempts.
        for (int i = 0; i < 7; i++) {
            server.enqueue(new MockResponse().setResponseCode(500));
        }
        assertEquals("cb error: Max retries reached", request(server.url("/c").toString()).get(10, TimeUnit.SECONDS));
        assertEquals(6, server.getRequestCount());
    }

    @Test
    public void abConfigFromTheConfigHost() throws Exception {
        // Fixed port, so the debug config host that the hosts file maps here reaches this server.
        server.start(7014);
        server.enqueue(new MockResponse().setBody("{\"ab\":1}"));
        AppActivity.httpUtils.getRequestData("game.key");
        waitFor(() -> !scriptCalls("getAbConfig").isEmpty());
        assertEquals(List.of("{\"ab\":1}"), scriptCalls("getAbConfig"));
        assertEquals("{\"ab\":1}", AppActivity.httpUtils.getABConfig());
        // The key is appended to the /get/ path.
        assertEquals("/get/game.key", server.takeRequest().getPath());
    }

    @Test
    public void unreachableHostsEndInOneErrorCallEach() throws Exception {
        // Neither host can be reached, so each request runs out its retries and sends exactly one
        // error answer.
        AppActivity.httpUtils.getRequestData("game.key");
        AppActivity.httpUtils.getRequestOfflineData();
        waitFor(() -> !scriptCalls("getAbConfig").isEmpty() && !scriptCalls("getAbSettings").isEmpty());
        settle();
        assertEquals(List.of("error: Max retries reached"), scriptCalls("getAbConfig"));
        assertEquals(List.of("error: Max retries reached"), scriptCalls("getAbSettings"));
        // A failed request leaves both stored configs as empty strings.
        assertEquals("", AppActivity.httpUtils.getABConfig());
        assertEquals("", AppActivity.httpUtils.getAbSetting());
    }

    @Test
    public void httpRequestSendsParamsAndHeaders() throws Exception {
        server.enqueue(new MockResponse().setBody("line1\nline2"));
        server.enqueue(new MockResponse().setResponseCode(404));
        HttpRequest http = new HttpRequest();
        // The base URL that the relative paths below are joined to.
        http.server = server.url("/").toString();
        http.addHeader("X-Token", "t1");
        CompletableFuture<String> ok = new CompletableFuture<>();
        CompletableFuture<String> notFound = new CompletableFuture<>();
        http.getAsync("api", Map.of("a", "1"), callback(ok));
        // The body's lines are joined without their line breaks, so "line1\nline2" becomes
        // "line1line2".
        assertEquals("line1line2", ok.get(10, TimeUnit.SECONDS));
        RecordedRequest sent = server.takeRequest();
        // The params map ends up as the query string of the request.
        assertEquals("/api?a=1", sent.getPath());
        assertEquals("t1", sent.getHeader("X-Token"));

        // Null params are accepted and add no query string.
        http.getAsync("missing", null, callback(notFound));
        // Any status other than success reaches onError as "HTTP Error: <code>".
        assertEquals("error HTTP Error: 404", notFound.get(10, TimeUnit.SECONDS));
    }

    private static HttpRequest.Callback callback(CompletableFuture<String> result) {
        return new HttpRequest.Callback() {
            @Override
            public void onSuccess(String response) {
                result.complete(response);
            }

            @Override
            public void onError(String errMessage) {
                // The "error " prefix tells a failure apart from a body in the one future.
                result.complete("error " + errMessage);
            }
        };
    }
}
