/*
 * OkHttp interceptor that adds the shared User-Agent and the stored account cookie to each
 * request, and sends cached authorization up front when the cache holds an authenticator for the
 * URL. When such a request is answered 401 or 407, the stale cache entry is removed, the request
 * is sent once more without it, and the onUnauthorized callback runs.
 */
package com.valtavo.matkatv.service.network;

import android.support.annotation.NonNull;
import android.util.Log;

import com.burgstaller.okhttp.CachingUtils;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.valtavo.matkatv.util.AccountUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.Connection;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.internal.platform.Platform;

public class RetrofitInterceptor implements Interceptor {
    private static final String LOG_TAG = RetrofitInterceptor.class.getSimpleName();

    /**
     * Keyed by CachingUtils.getCachingKey of the request URL; entries are removed here when the
     * server rejects them.
     */
    private final Map<String, CachingAuthenticator> authCache;
    /**
     * May be null; its return value is ignored and any exception it throws is only logged.
     */
    private final Callable onUnauthorized;

    public RetrofitInterceptor(final Map<String, CachingAuthenticator> authCache, final Callable onUnauthorized) {
        this.authCache = authCache;
        this.onUnauthorized = onUnauthorized;
    }

    @Override
    public Response intercept(@NonNull final Chain chain) throws IOException {
        final Request.Builder requestBuilder = chain.request().newBuilder();
        final Request mainRequest = chain.request();

        requestBuilder.addHeader("User-Agent", HttpService.USER_AGENT);
        final String cookieString = AccountUtil.getCookie();
        if (cookieString != null && !cookieString.isEmpty()) {
            requestBuilder.addHeader("Cookie", cookieString);
        }
        requestBuilder.url(mainRequest.url());
        requestBuilder.method(mainRequest.method(), mainRequest.body());

        final Request request = requestBuilder.build();
        final String cachingKey = CachingUtils.getCachingKey(request.url());
        final CachingAuthenticator authenticatorWithAuthCache = authCache.get(cachingKey);

        final Connection connection = chain.connection();
        // chain.connection() is null for an application interceptor, so the authenticator may get
        // a null route.
        final Route route = connection != null ? connection.route() : null;

        Request authRequest = null;
        if (authenticatorWithAuthCache != null) {
            // A null result sends the request without cached authorization.
            authRequest = authenticatorWithAuthCache.authenticateWithState(route, request);
        }

        Response response = chain.proceed(authRequest != null ? authRequest : request);

        int code = response != null ? response.code() : 0;
        if (authenticatorWithAuthCache != null) {
            if (code == 401 || code == 407) {
                // Retried only when this call removed the entry; the old body is closed first to
                // release its connection.
                if (authCache.remove(cachingKey) != null) {
                    // cached authentications are outdated, we need to retry the request
                    if (response.body() != null) {
                        response.body().close();
                    }
                    Platform.get().log(Platform.INFO,
                            "Cached authentication expired. Sending a new request.",
                            null);

                    // The retry response is returned as is, even if it is again 401 or 407.
                    response = chain.proceed(request);
                }
                if (onUnauthorized != null) {
                    // Authentication was rejected, so log in again
                    try {
                        onUnauthorized.call();
                    } catch (final Exception e) {
                        Log.e(LOG_TAG, "Failed to re-login", e);
                    }
                }
            }
        }
        return response;
    }
}
