package com.valtavo.matkatv.service;

import android.support.v4.util.LongSparseArray;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.cmore.CMoreProvider;
import com.valtavo.matkatv.service.model.VodProductMapping;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the user's C More licences: the operator's mapping of the user's products to C More
 * product groups, and one licence token per mapped C More product, which the C More app takes.
 */
public class CMoreService extends BaseService {

    private static final String PROVIDER_ID = "cmore";
    private static final String PRODUCT_KEYWORD = "c more";

    /**
     * Tokens keyed by the C More product group id (the mapping's external product id).
     */
    private final LongSparseArray<String> tokens = new LongSparseArray<>();

    public CMoreService(App app) {
        super(app);
    }

    /**
     * Fetches the product mappings, hands them to CMoreProvider for its playback rights, then
     * fetches a token for each mapped product. Emits the tokens and completes on the main thread.
     * The tokens of the previous load are dropped first, so a failed load leaves no licence.
     */
    public Observable<String> loadLicenses() {
        return app.serverApi.getProductMapping(SERVICE, PROVIDER_ID)
                .doOnSubscribe(disposable -> {
                    synchronized (tokens) {
                        tokens.clear();
                    }
                })
                .map(response -> {
                    List<VodProductMapping> mappings = new ArrayList<>();
                    if (response.data != null) {
                        for (int i = 0; i < response.data.size(); i++) {
                            mappings.add(VodProductMapping.convertFromResponse(response.data.get(i)));
                        }
                    }
                    return mappings;
                })
                .doOnSuccess(mappings -> CMoreProvider.getInstance().setProductMappings(mappings))
                .flattenAsObservable(mappings -> mappings)
                .concatMapSingle(mapping -> app.serverApi.getVodToken(SERVICE, PROVIDER_ID, mapping.getExternalProductId())
                        .map(response -> {
                            String token = response.data != null && response.data.attributes != null
                                    && response.data.attributes.token != null ? response.data.attributes.token : "";
                            synchronized (tokens) {
                                tokens.put(Long.parseLong(mapping.getExternalProductId()), token);
                            }
                            return token;
                        }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public boolean hasLicense(long licenseId) {
        String token = getToken(licenseId);
        return token != null && !token.isEmpty();
    }

    public String getToken(long licenseId) {
        synchronized (tokens) {
            return tokens.get(licenseId);
        }
    }

    /**
     * The shop's ids of the C More products.
     */
    public List<String> getHybrisIds() {
        return app.hybrisService.getHybrisIds(PRODUCT_KEYWORD);
    }

    /**
     * Reloads the licences and emits the first non-empty token, or "" when the user holds no C
     * More licence.
     */
    public Single<String> getLoginToken() {
        return loadLicenses()
                .filter(token -> !token.isEmpty())
                .first("");
    }
}
