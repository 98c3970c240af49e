/*
 * Application subclass that adds nothing to the platform's default start-up.
 */
package com.galsavo.mathpuzzles.analytics;

import android.app.Application;

public class AnalyticsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
