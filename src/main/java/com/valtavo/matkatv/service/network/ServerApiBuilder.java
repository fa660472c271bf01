/*
 * Creates the ServerApi Retrofit service used to talk to the backend. Its OkHttp client answers
 * server challenges with digest authentication. One ConcurrentHashMap of cached authenticators
 * goes both to the authenticator decorator and to RetrofitInterceptor, so the two share that
 * state. Gson decodes bodies and reads dates in the pattern of DateUtil.RFC822_DATE_FORMAT. Calls
 * are adapted to RxJava 2 types, and the base URL is built from the scheme, host and path
 * constants, then passed through ServerHost.url.
 */
package com.valtavo.matkatv.service.network;

import android.util.Log;

import com.burgstaller.okhttp.CachingAuthenticatorDecorator;
import com.burgstaller.okhttp.digest.CachingAuthenticator;
import com.burgstaller.okhttp.digest.Credentials;
import com.burgstaller.okhttp.digest.DigestAuthenticator;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.ServerHost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.msebera.android.httpclient.client.utils.URIBuilder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerApiBuilder {

    private static final String LOG_TAG = ServerApiBuilder.class.getSimpleName();

    private static final String HOST = "api.example";
    private static final String PATH = "/";
    private static final String SCHEME = "https";
    /**
     * DigestAuthenticator answers every challenge with this fixed name and the password below.
     */
    private static final String CLIENT_NAME = "CLIENT_NAME_PLACEHOLDER";
    private static final String CLIENT_PW = "CLIENT_PASSWORD_PLACEHOLDER";

    /**
     * Builds the Retrofit client for the server. Every request goes through HTTP digest auth with
     * the fixed client credentials, and onUnauthorized is passed on to RetrofitInterceptor.
     */
    public static ServerApi build(Callable onUnauthorized) {
        // HttpLoggingInterceptor emits blank separator lines between headers and body; those are
        // dropped so only lines with content reach logcat.
        HttpLoggingInterceptor.Logger logger = message -> {
            if (!message.isEmpty())
                Log.d(LOG_TAG, "HttpInterceptor: " + message);
        };
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor(logger);
        // BODY level logs full request and response bodies and headers. As a network interceptor
        // it also sees the auth retries. They are logged only where debug logging is switched on for
        // this tag; a shipped build logs none.
        httpLoggingInterceptor.setLevel(Log.isLoggable(LOG_TAG, Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        Gson gson = new GsonBuilder().setDateFormat(DateUtil.RFC822_DATE_FORMAT.toPattern()).create();
        Credentials credentials = new Credentials(CLIENT_NAME, CLIENT_PW);
        final DigestAuthenticator authenticator = new DigestAuthenticator(credentials);
        // The map is concurrent because OkHttp may authenticate and intercept calls on several
        // threads at once. The decorator fills it when it answers a challenge, and the interceptor
        // receives the same instance.
        final Map<String, CachingAuthenticator> authCache = new ConcurrentHashMap<>();
        // RetrofitInterceptor is an application interceptor, so it runs once per call, above
        // authentication. The authenticator is consulted only when a response demands credentials.
        // Both connect and read time out after two minutes.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                                                      .authenticator(new
                                                              CachingAuthenticatorDecorator
                                                              (authenticator,
                                                                            authCache))
                                                      .addInterceptor(new
                                                              RetrofitInterceptor(authCache,
                                                                                  onUnauthorized))
                                                      .addNetworkInterceptor(httpLoggingInterceptor)
                                                      .connectTimeout(2, TimeUnit.MINUTES)
                                                      .readTimeout(2, TimeUnit.MINUTES)
                                                      .build();
        URIBuilder uriBuilder = new URIBuilder();
        uriBuilder.setScheme(SCHEME);
        uriBuilder.setHost(HOST);
        uriBuilder.setPath(PATH);
        String serverUrl = "";
        try {
            URI uri = uriBuilder.build();
            serverUrl = uri.toString();
        } catch (URISyntaxException e) {
            Log.e(LOG_TAG, "Failed to build server url", e);
        }

        return new Retrofit.Builder()
                .baseUrl(ServerHost.url(serverUrl))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ServerApi.class);
    }
}
