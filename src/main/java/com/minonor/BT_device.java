/*
 * Answers questions about the running device from the application context's configuration, read
 * anew on each call.
 */
package com.minonor;

/**
 * The device the app runs on.
 */
public class BT_device {

    /**
     * True on a large screen: a smallest width of 600dp or more.
     */
    public boolean getIsLargeDevice() {
        return minonor_appDelegate.getContext().getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
