/*
 * Callback that also receives a successful response body parsed as JSON.
 */
package com.valtavo.matkatv.service.network;

import org.json.JSONObject;

public interface HttpJSONListener extends HttpErrorListener {
    void handleSuccessJsonResponse(JSONObject json);
}
