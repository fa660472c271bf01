package com.valtavo.matkatv.service;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.ruutu.RuutuProvider;
import com.valtavo.matkatv.ruutu.TokenLoadingListener;
import com.valtavo.matkatv.ruutu.model.domain.LicenseDomain;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.ServerHost;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Ruutu content through RuutuProvider, and the user's Ruutu licences and session token from the
 * operator's backend. Licences load after each login and are dropped on logout.
 */
public class RuutuService extends BaseService implements Handler.Callback {

    private static final String LOG_TAG = "RuutuService";

    private static final String RUUTU_URL = "https://api.ruutu.example/";
    private static final String NELONEN_URL = "https://api.nelonen.example/";
    private static final String API_KEY = "RUUTU_API_KEY_PLACEHOLDER";
    private static final String PRODUCT_KEYWORD = "ruutu";

    private final RuutuProvider provider;
    /**
     * Ids of the Ruutu packages the user holds: each licence's product id and its items.
     */
    private final Set<String> licenses = new HashSet<>();
    private String sessionToken;

    public RuutuService(App app) {
        super(app);
        provider = new RuutuProvider(ServerHost.url(RUUTU_URL), ServerHost.url(NELONEN_URL), API_KEY);
        eventBus.addCallback(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case EventBus.LOGIN_SUCCESS:
                loadLicenses(null, null);
                break;
            case EventBus.LOGOUT_SUCCESS:
                synchronized (licenses) {
                    licenses.clear();
                }
                sessionToken = null;
                break;
        }
        return false;
    }

    public RuutuProvider getProvider() {
        return provider;
    }

    /**
     * Reloads the user's licences. onLoaded runs when the user holds at least one; onNoLicense
     * when the user holds none or the load failed. Both run on the main thread and may be null.
     */
    public void loadLicenses(Callable<Void> onLoaded, Callable<Void> onNoLicense) {
        app.serverApi.getRuutuLicenses(app.settings.getUsername(), SERVICE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    Set<String> ids = new HashSet<>();
                    for (LicenseDomain license : list) {
                        ids.add(String.valueOf(license.productId));
                        if (license.productItems != null) {
                            ids.addAll(license.productItems);
                        }
                    }
                    synchronized (licenses) {
                        licenses.clear();
                        licenses.addAll(ids);
                    }
                    call(ids.isEmpty() ? onNoLicense : onLoaded);
                }, e -> {
                    Log.e(LOG_TAG, "Failed to load Ruutu licenses", e);
                    synchronized (licenses) {
                        licenses.clear();
                    }
                    call(onNoLicense);
                });
    }

    public boolean hasLicense(String productId) {
        synchronized (licenses) {
            return licenses.contains(productId);
        }
    }

    /**
     * Fetches a new session token. A logged-out user gets none, and the listener succeeds at once.
     * The first token of a login activates the user's Ruutu session, which the listener is told of
     * through onProgress while the request runs.
     */
    public void loadSessionToken(TokenLoadingListener listener) {
        if (!app.settings.isUserLoggedIn()) {
            sessionToken = null;
            listener.onSuccess();
            return;
        }
        if (TextUtils.isEmpty(sessionToken)) {
            listener.onProgress();
        }
        app.serverApi.getRuutuSession(app.settings.getUsername(), SERVICE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(token -> {
                    sessionToken = token.token;
                    listener.onSuccess();
                }, listener::onFailure);
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * The shop's ids of the Ruutu packages.
     */
    public List<String> getRuutuHybrisIds() {
        return app.hybrisService.getHybrisIds(PRODUCT_KEYWORD);
    }

    private void call(Callable<Void> callback) {
        if (callback == null) {
            return;
        }
        try {
            callback.call();
        } catch (Exception e) {
            Log.e(LOG_TAG, "Callback failed", e);
        }
    }
}
