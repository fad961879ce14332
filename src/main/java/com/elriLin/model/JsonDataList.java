package com.elriLin.model;

import org.json.JSONObject;

/**
 * A raw JSON row plus one derived text (time-ago or joined class names).
 */
public class JsonDataList {
    JSONObject jsonObject;
    String value;

    /**
     * The object is kept by reference, so later changes to it show through getJsonObject.
     */
    public JsonDataList(JSONObject jsonObject, String value) {
        this.jsonObject = jsonObject;
        this.value = value;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public String getValue() {
        return value;
    }
}
