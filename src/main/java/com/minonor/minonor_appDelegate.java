/*
 * Holds the process-wide Application and the root BT_app in static fields. onCreate sets
 * theApplication before it builds rootApp, because BT_app's parsing and BT_fileManager reach the
 * context through getContext.
 */
package com.minonor;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application: builds the root app from the screens file when the app starts.
 */
public class minonor_appDelegate extends Application {

    public static BT_app rootApp = null;
    private static minonor_appDelegate theApplication = null;

    @Override
    public void onCreate() {
        super.onCreate();
        theApplication = this;
        rootApp = new BT_app(BT_fileManager.readTextFileFromAssets("", "BT_screens.json"));
    }

    public static Context getContext() {
        // Valid only after onCreate has set theApplication.
        return theApplication.getApplicationContext();
    }

    public static Application getApplication() {
        return theApplication;
    }
}
