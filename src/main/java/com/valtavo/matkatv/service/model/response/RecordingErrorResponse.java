/*
 * Carries only the error code and text from a recording reply.
 */
package com.valtavo.matkatv.service.model.response;

import com.google.gson.annotations.Expose;

public class RecordingErrorResponse {

    @Expose
    public com.valtavo.matkatv.service.model.response.json.Error error;
}
