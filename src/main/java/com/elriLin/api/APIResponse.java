package com.elriLin.api;

import org.json.JSONObject;

/**
 * Receives a REST call's JSON object reply, or why it failed, on the main thread.
 */
public interface APIResponse {

    void onSuccess(JSONObject object);

    /**
     * error is an exception's text, from either the request or parsing.
     */
    void onFailure(String error);
}
