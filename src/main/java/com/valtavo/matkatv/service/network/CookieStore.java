/*
 * Keeps HTTP client cookies, returning a read-only copy taken under the store's lock, so callers
 * iterate it without seeing later additions.
 */
package com.valtavo.matkatv.service.network;

import cz.msebera.android.httpclient.cookie.Cookie;
import cz.msebera.android.httpclient.impl.client.BasicCookieStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CookieStore extends BasicCookieStore {
    @Override
    public synchronized List<Cookie> getCookies() {
        final List<Cookie> allCookies = new ArrayList<>();
        allCookies.addAll(super.getCookies());

        return Collections.unmodifiableList(allCookies);
    }
}
