/*
 * Callback that also gets the raw response; its body is consumed afterwards.
 */
package com.valtavo.matkatv.service.network;

import cz.msebera.android.httpclient.HttpResponse;

public interface HttpResponseListener extends HttpErrorListener  {
    void handleSuccessResponse(HttpResponse response);
}
