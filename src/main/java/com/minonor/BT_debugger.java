/*
 * Sends every debug message to the Android log at info level under the tag "BT_debugger".
 */
package com.minonor;

import android.util.Log;

/**
 * Writes the app's debug lines to the Android log.
 */
public class BT_debugger {

    public static void showIt(String theMessage) {
        Log.i("BT_debugger", theMessage);
    }
}
