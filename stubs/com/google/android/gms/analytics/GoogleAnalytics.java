/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here serves
 * and whose service can't be reached. Only the members the app calls; hits are logged, not sent.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /**
     * Ignores the context, which the real library uses to set itself up.
     */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
