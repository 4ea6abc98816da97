/*
 * Lazily creates one analytics Tracker, passing the package name as its tracking id, and hands
 * that same instance to every caller.
 */
package com.mibeto.qasim.shortly;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Holds the one analytics Tracker that every screen reports through.
 */
public class AnalyticsApplication extends Application {

    private Tracker mTracker;

    /**
     * Synchronized so two first calls cannot each create a tracker; every later call returns the
     * cached one.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getPackageName());
        }
        return mTracker;
    }
}
