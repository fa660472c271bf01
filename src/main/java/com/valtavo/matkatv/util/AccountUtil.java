package com.valtavo.matkatv.util;

import android.util.Patterns;

import com.valtavo.matkatv.service.network.HttpService;

import cz.msebera.android.httpclient.cookie.Cookie;

import java.util.Date;

public class AccountUtil {

    /** The shortest password an account may have. */
    public static final int PASSWORD_MIN_LENGTH = 6;

    private AccountUtil() {
    }

    public static boolean checkEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean checkPassword(String password) {
        return password != null && password.length() >= PASSWORD_MIN_LENGTH;
    }

    /**
     * The Cookie header with the session cookies (usid, ssid) that logging in stored, or null when
     * there are none.
     */
    public static String getCookie() {
        StringBuilder header = new StringBuilder();
        Date now = new Date();
        for (Cookie cookie : HttpService.getInstance().getCookieStore().getCookies()) {
            if ((cookie.getName().equals("usid") || cookie.getName().equals("ssid")) && !cookie.isExpired(now)) {
                if (header.length() > 0) {
                    header.append("; ");
                }
                header.append(cookie.getName()).append('=').append(cookie.getValue());
            }
        }
        return header.length() == 0 ? null : header.toString();
    }
}
