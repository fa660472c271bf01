/*
 * Callback with progress, success and failure hooks; onFailure carries the error.
 */
package com.valtavo.matkatv.ruutu;

public interface TokenLoadingListener {
    void onSuccess();
    void onFailure(Throwable error);
    void onProgress();
}
