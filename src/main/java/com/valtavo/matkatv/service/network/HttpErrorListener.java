/*
 * Callback that receives the exception when an HTTP request fails.
 */
package com.valtavo.matkatv.service.network;

public interface HttpErrorListener {
    void handleErrorResponse(QvikException exception);
}
