/*
 * Parses the screens JSON into BT_item objects kept in file order and answers lookups on them. The
 * home screen is the first one, and getScreenDataByItemId scans the list for a matching itemId. It
 * also holds the current screen, which BT_activity_host sets and which fragments and BT_strings
 * read, and one BT_device shared through getRootDevice.
 */
package com.minonor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's screens, read from the screens file: a JSON list of screens, each with its itemId,
 * itemType, itemNickname and settings. The first screen is the home screen.
 */
public class BT_app {

    /**
     * Kept in file order; index 0 is the home screen.
     */
    private ArrayList < BT_item > screens = new ArrayList < BT_item > ();
    private BT_item currentScreenData = null;
    private BT_device rootDevice = new BT_device();

    public BT_app(String theScreensJSON) {
        // A parse error ends the loop and keeps the screens read so far. Text that isn't a JSON
        // array leaves the list empty.
        try {
            JSONArray items = new JSONArray(theScreensJSON);
            for (int i = 0; i < items.length(); i++) {
                JSONObject tmpJson = items.getJSONObject(i);
                BT_item tmpItem = new BT_item();
                // Absent keys become "", so getScreenDataByItemId can call equals on every itemId.
                tmpItem.setItemId(tmpJson.optString("itemId", ""));
                tmpItem.setItemType(tmpJson.optString("itemType", ""));
                tmpItem.setItemNickname(tmpJson.optString("itemNickname", ""));
                // The whole object is kept so that each screen can read its own settings from it.
                tmpItem.setJsonObject(tmpJson);
                screens.add(tmpItem);
            }
        } catch (JSONException e) {
            BT_debugger.showIt("BT_app: EXCEPTION parsing the screens: " + e.toString());
        }
        BT_debugger.showIt("BT_app: " + screens.size() + " screens");
    }

    public BT_item getHomeScreenData() {
        // Null when the file held no screens.
        return screens.size() > 0 ? screens.get(0) : null;
    }

    /**
     * The screen with that itemId, or null when there is none.
     */
    public BT_item getScreenDataByItemId(String theItemId) {
        // The first match wins when two screens share an itemId, and a null theItemId matches
        // none.
        for (BT_item screen : screens) {
            if (screen.getItemId().equals(theItemId)) {
                return screen;
            }
        }
        return null;
    }

    public BT_item getCurrentScreenData() {
        return currentScreenData;
    }

    public void setCurrentScreenData(BT_item theScreenData) {
        currentScreenData = theScreenData;
    }

    public BT_device getRootDevice() {
        return rootDevice;
    }
}
