/*
 * Stand-in for com.burgstaller.okhttp.CachingUtils, which served okhttp-digest versions no longer
 * hold. It gives the same key as the library's DefaultCacheKeyProvider, which
 * CachingAuthenticatorDecorator uses when it stores an authenticator.
 */
package com.burgstaller.okhttp;

import okhttp3.HttpUrl;

public final class CachingUtils {

    private CachingUtils() {
    }

    public static String getCachingKey(HttpUrl url) {
        return url.scheme() + ":" + url.host() + ":" + url.port();
    }
}
