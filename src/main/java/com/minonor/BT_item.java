/*
 * Plain holder for an item's id, type, nickname and source JSON. Every field starts non-null, as
 * "" or an empty JSONObject, so readers see null only if a setter was given one.
 */
package com.minonor;

import org.json.JSONObject;

/**
 * One item of the app: a screen, or a question of a quiz screen, with the JSON it came from.
 */
public class BT_item {

    private String itemId = "";
    private String itemType = "";
    private String itemNickname = "";
    private JSONObject jsonObject = new JSONObject();

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getItemNickname() {
        return itemNickname;
    }

    public void setItemNickname(String itemNickname) {
        this.itemNickname = itemNickname;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }
}
