/*
 * Stand-in for the ThinkingData analytics SDK (not served; its analytics server can't be reached):
 * prints each event with its properties, and has one random distinct id per run.
 */
package cn.thinkingdata.analytics;

import org.json.JSONObject;

import java.util.UUID;

public class TDAnalytics {
    private static final String distinctId = UUID.randomUUID().toString();

    public static void track(String eventName, JSONObject properties) {
        System.out.println("TDAnalytics.track: " + eventName + " " + properties);
    }

    public static String getDistinctId() {
        return distinctId;
    }
}
