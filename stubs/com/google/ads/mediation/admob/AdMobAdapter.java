/*
 * Stand-in for the Google Mobile Ads SDK and its ad network (the served SDK has another API, and the
 * network can't be reached here). Names the adapter whose network extras a request carries.
 */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
