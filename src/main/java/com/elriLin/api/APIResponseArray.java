package com.elriLin.api;

import org.json.JSONArray;

/**
 * Receives a REST call's JSON array reply, or why it failed, on the main thread.
 */
public interface APIResponseArray {

    void onSuccessArray(JSONArray array);

    /**
     * error is an exception's text, from either the request or parsing.
     */
    void onFailureArray(String error);
}
