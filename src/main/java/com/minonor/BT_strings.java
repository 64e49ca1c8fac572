/*
 * Stateless helpers. mergeBTVariablesInString reads the root app's current screen, so its result
 * depends on which screen loadScreenObject last set.
 */
package com.minonor;

import org.json.JSONObject;

/**
 * String helpers for screen settings, cache file names and URL variables.
 */
public class BT_strings {

    /**
     * The key's value as a string, or defaultValue when the key is absent or empty.
     */
    public static String getJsonPropertyValue(JSONObject theJsonObject, String theKey, String defaultValue) {
        String value = theJsonObject.optString(theKey, "");
        // An empty string counts as absent, so {"k":""} also gives defaultValue.
        if (value.length() < 1) {
            return defaultValue;
        }
        return value;
    }

    /**
     * A file name for caching what the URL serves: the URL with every character that a file name
     * can't hold turned into "_".
     */
    public static String getSaveAsFileNameFromURL(String theURL) {
        return theURL.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Fills the current screen's [screenId] and [screenNickname] into the string.
     */
    public static String mergeBTVariablesInString(String theString) {
        BT_item theScreen = minonor_appDelegate.rootApp.getCurrentScreenData();
        // With no current screen the string comes back unchanged.
        if (theScreen != null) {
            theString = theString.replace("[screenId]", theScreen.getItemId());
            theString = theString.replace("[screenNickname]", theScreen.getItemNickname());
        }
        return theString;
    }
}
