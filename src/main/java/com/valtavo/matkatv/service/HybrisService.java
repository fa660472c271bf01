/*
 * Loads product data from the hybris endpoints into two in-memory maps, starts purchases and
 * checks orders, and reports results through the EventBus. Each fetch or purchase call adds query
 * parameters to getServiceParam, sends the request through app.webService and hands the reply to
 * one of the inner listener classes. Those listeners parse the reply with the shared Gson instance
 * and update allProducts or allSubProducts. The loadingProducts flag is shared by all of these
 * calls: each request method returns early while it is set and sets it around sending, and every
 * listener clears it when a reply or error arrives. Purchase and order outcomes are read from a
 * 302 reply that arrives through the error path, whose Location query carries one of the
 * LICENSE_STATUS codes.
 */
package com.valtavo.matkatv.service;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.HybrisProduct;
import com.valtavo.matkatv.data.VodProduct;
import com.valtavo.matkatv.service.model.ProductsItem;
import com.valtavo.matkatv.service.model.response.HybrisProductResponse;
import com.valtavo.matkatv.service.model.response.HybrisSubProductResponse;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.HttpResponseListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.EventBus;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class HybrisService extends BaseService {
    private final String LOG_TAG = HybrisService.class.getSimpleName();
    private final EventBus eb = EventBus.getInstance();

    public static final String ARG_ORDER_ID = "OrderId";
    public static final String ARG_LICENSE_STATUS = "LicenseStatus";
    public static final String ARG_ERROR_CODE = "error_code";
    /**
     * The LICENSE_STATUS codes are written into the success, failure, cancel and progress URLs
     * sent by buyProduct and fetchOrderDetails, read back from the licensestatus query of a
     * Location header, and passed on under ARG_LICENSE_STATUS.
     */
    public static final int LICENSE_STATUS_TRUE = 100;
    public static final int LICENSE_STATUS_FALSE = 101;
    private static final int LICENSE_STATUS_CANCEL = 102;
    public static final int LICENSE_STATUS_PROGRESS = 103;

    /**
     * Keyed by service id. The parsers here only add or replace entries, and getProductsList
     * returns this same map rather than a copy.
     */
    private final Map<String, HybrisProduct> allProducts = new HashMap<>();
    /**
     * Keyed by the parent's service id. A parent gets an entry only when its reply lists at least
     * one sub-product, so an empty reply leaves any earlier list in place.
     */
    private final Map<String, List<HybrisProduct>> allSubProducts = new HashMap<>();
    /**
     * Single in-progress guard for every request method. While it is true, further calls are
     * dropped silently, not queued, and the listeners are the only place it is cleared.
     */
    private boolean loadingProducts = false;
    /**
     * Dates in the JSON are parsed with DateUtil's RFC822 pattern when mapping replies into the
     * response models.
     */
    private Gson gson = new GsonBuilder().setDateFormat(DateUtil.RFC822_DATE_FORMAT.toPattern()).create();
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms.
     */
    private static final long PERIODIC_UPDATE_INTERVAL = 24 * 60 * 60 * 1000;  // Products are updated once a day.

    public HybrisService(App app) {
        super(app);
    }

    /**
     * Returns the live map, so callers see later updates and any change they make is seen by this
     * service too.
     */
    public Map<String, HybrisProduct> getProductsList() {
        return allProducts;
    }

    public Map<String, List<HybrisProduct>> getSubProductsList() {
        return allSubProducts;
    }

    /**
     * Returns without calling onCompleted when the user is logged out or a load is already
     * running. Otherwise onCompleted runs on a cache hit, or only after the full list has been
     * parsed.
     */
    public void fetchAllProducts(Callable<Void> onCompleted) {
       if(!app.settings.isUserLoggedIn()) {
            return;
        }

        // Skip loading if hybris products have already been loaded and data is not older than 24h.
        long currentTs = System.currentTimeMillis();
        long lastUpdated = app.settings.getProductsLastUpdateAt();
        // A cache hit needs both a non-empty map and a timestamp under 24 h old. For example, an
        // update 23 h ago skips the request while 25 h ago fetches again, and an empty map fetches
        // whatever the timestamp.
        if(allProducts.size() > 0 && (currentTs - lastUpdated < PERIODIC_UPDATE_INTERVAL)) {
            Log.d(LOG_TAG, "Hybris products are up to date");
            try {
                if (onCompleted != null) {
                    onCompleted.call();
                }
            } catch (Exception e) {
                Log.d(LOG_TAG, "Failed to call onCompleted", e);
            }
            return;
        }

        if(loadingProducts) {
            return;
        }
        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("sort", "name-asc"));
        params.add(new BasicNameValuePair("query", ":price-desc:category:dna-tv-app"));
        params.add(new BasicNameValuePair("include", "product"));
        params.add(new BasicNameValuePair("output", "full"));

        String url = createUrl(app.getString(R.string.path_hybris_product), params);
        // The callback runs inside the parser's try block after every item is stored. A parse
        // failure therefore leaves the update time unchanged, so the next call retries.
        app.webService.requestUserJSON(new HttpGet(url), new HybrisProductParser(() -> {
            // Hybris updated successfully, now mark the time to defer the next update. Only the
            // full list marks it, not the sub product request below.
            app.settings.setProductsLastUpdateAt(System.currentTimeMillis());
            if(onCompleted != null) {
                onCompleted.call();
            }
            return null;
        }));
        // Set after the first request is sent and before the second. Both replies clear the same
        // flag, so whichever arrives first clears it while the other may still be pending.
        loadingProducts = true;

        // Get sub product details for vod channels, e.g. TLNS 2
        List<NameValuePair> subParams = getServiceParam();
        subParams.add(new BasicNameValuePair("output", "full"));
        subParams.add(new BasicNameValuePair("include", "product"));
        subParams.add(new BasicNameValuePair("product_ids", "TLNS2"));

        String subUrl = createUrl(app.getString(R.string.path_hybris_product), subParams);
        // With a null callback, this reply only adds its products to allProducts; it neither
        // touches the update time nor calls onCompleted.
        app.webService.requestUserJSON(new HttpGet(subUrl), new HybrisProductParser(null));
    }

    // Get sub product data
    public void fetchProductDetails(final String productId) {
        // Returns before sending the started event if a load is running, so a dropped call
        // produces neither the started nor the finished event.
        if(loadingProducts) {
            return;
        }
        eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_STARTED);
        loadingProducts = true;
        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("output", "full"));
        params.add(new BasicNameValuePair("include", "product"));

        // productId goes into the path as is, e.g. "ABC" gives user/_user_/hybris/product/ABC.
        String url = createUrl(String.format("user/_user_/hybris/product/%s", productId), params);
        HttpGet req = new HttpGet(url);
        app.webService.requestUserJSON(req, new HybrisSubProductParser());
    }

    // Get sub product data
    public void fetchProductListDetails(final ArrayList<String> productIds) {
        if(loadingProducts) {
            return;
        }
        eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_STARTED);
        loadingProducts = true;
        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("output", "full"));
        params.add(new BasicNameValuePair("include", "product"));
        // Ids are comma-joined into one parameter, e.g. ["A", "B"] gives product_ids=A,B.
        String products = TextUtils.join(",", productIds);
        params.add(new BasicNameValuePair("product_ids", products));

        String url = createUrl("user/_user_/hybris/product/", params);
        HttpGet req = new HttpGet(url);
        app.webService.requestUserJSON(req, new HybrisProductListDetailsParser());
    }

    public void buyProduct(final String productId, final String pinCode) {
        // Event 703 is sent only when the request actually goes out. The reply produces event 704
        // only through handleErrorResponse, because the success handler sends no event.
        if(loadingProducts) {
            return;
        }
        eb.dispatchEvent(703);
        loadingProducts = true;
        List<NameValuePair> params = getServiceParam();
        // The PIN is sent as a JSON object string, e.g. 1234 gives {"pinCode":"1234"}.
        params.add(new BasicNameValuePair("optionData", String.format("{\"pinCode\":\"%s\"}", pinCode)));
        // The four URLs differ only in their licensestatus value, which is how
        // HybrisProductBuyResponseParser tells the outcome apart.
        params.add(new BasicNameValuePair("successUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_TRUE)));
        params.add(new BasicNameValuePair("failureUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_FALSE)));
        params.add(new BasicNameValuePair("cancelUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_CANCEL)));
        params.add(new BasicNameValuePair("progressUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_PROGRESS)));
        final String url = createUrl(String.format("user/_user_/hybris/product/%s/buy/option/4", productId), params);
        HttpPost req = new HttpPost(url);

        app.webService.executeUserRequestNonRedirect(req, new HybrisProductBuyResponseParser());
    }

    public void fetchOrderDetails(final String orderId) {
        // A running load or a null orderId returns before event 705 is sent.
        if (loadingProducts) return;

        if(orderId == null) return;

        eb.dispatchEvent(705);
        loadingProducts = true;
        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("output", "full"));
        params.add(new BasicNameValuePair("successUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_TRUE)));
        params.add(new BasicNameValuePair("failureUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_FALSE)));
        params.add(new BasicNameValuePair("cancelUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_CANCEL)));
        params.add(new BasicNameValuePair("progressUrl", String.format("http://backtoboox?licensestatus=%d", LICENSE_STATUS_PROGRESS)));
        String url = createUrl(String.format("user/_user_/hybris/order/%s", orderId), params);
        HttpGet req = new HttpGet(url);
        // The parser keeps this orderId and reports it with the outcome, rather than reading one
        // from the reply.
        app.webService.executeUserRequestNonRedirect(req, new HybrisOrderDetailsResponseParser(orderId));
    }

    /**
     * Get the hybris ids of the channel's products that are in the loaded product list.
     */
    public List<String> getProductIdsForChannel(int channelId) {
        List<String> ids = new ArrayList<>();

        List<VodProduct> products = app.database.getProducts(channelId);
        for (int i = 0; i < products.size(); ++i) {
            String hybrisId = products.get(i).getHybrisId();
            // Only ids already present in allProducts are kept, so the result is empty until a
            // product fetch has filled the map. Order follows the database rows, and repeated ids
            // are not removed.
            HybrisProduct product = allProducts.get(hybrisId);
            if (product != null) {
                ids.add(hybrisId);
            }
        }

        return ids;
    }

    private List<String> getProductIds(Pattern pattern) {
        List<String> localIds = new ArrayList<>();

        List<VodProduct> products = app.database.getProducts();
        for(int index = 0; index < products.size(); ++index) {
            VodProduct product = products.get(index);
            // Products with a null or empty title are skipped before matching.
            if (TextUtils.isEmpty(product.getTitle())) {
                continue;
            }

            // Titles are lower-cased, so the pattern must be built from lower-case text for a
            // case-insensitive match.
            String title = product.getTitle().toLowerCase();
            if (pattern.matcher(title).matches()) {
                String hybrisId = product.getHybrisId();
                localIds.add(hybrisId);
            }
        }

        return localIds;
    }

    public List<String> getHybrisIds(String matchQueryLower) {

        // Get products whose titles match the query
        Set<String> hybrisIds = new LinkedHashSet<>();
        // When the user is logged out, the set stays empty and an empty list is returned.
        if(app.settings.isUserLoggedIn()) {
            // The query is quoted, so it matches as plain text. The match covers the whole title,
            // so the surrounding ".*" makes it a substring search, e.g. "news" matches "evening
            // news".
            Pattern pattern = Pattern.compile(".*" + Pattern.quote(matchQueryLower) + ".*");
            // The set drops ids shared by several matching products and keeps each first position,
            // e.g. matches with ids X, Y, X give [X, Y].
            List<String> localIds = app.hybrisService.getProductIds(pattern);
            hybrisIds.addAll(localIds);
        }

        // LinkedHashSet preserves the insertion order of the entries
        return new LinkedList<>(hybrisIds);
    }

    // Parse whole list
    private class HybrisProductParser implements HttpJSONListener {
        private Callable<Void> onResult;
        HybrisProductParser(Callable<Void> onCompleted) {
            onResult = onCompleted;
        }
        @Override
        public void handleSuccessJsonResponse(JSONObject json) {
            // Cleared before parsing, so a reply that fails to parse still lets the next fetch
            // run.
            loadingProducts = false;
            try {
                HybrisProductResponse response = gson.fromJson(json.toString(), HybrisProductResponse.class);

                // Each item replaces any earlier product with the same service id. A missing
                // productList or products field throws inside the try; that is only logged,
                // earlier entries stay and onResult is skipped.
                for (ProductsItem pi : response.productList.products) {
                    HybrisProduct product = HybrisProduct.convertFromDomain(pi);
                    allProducts.put(product.getServiceId(), product);
                }

                if (onResult != null) onResult.call();

            } catch (Exception e) { Log.e(LOG_TAG, "Failed to parse hybris product", e); }
        }

        @Override
        public void handleErrorResponse(QvikException e) {
            // Errors only clear the flag. onResult is not called, so the caller of
            // fetchAllProducts gets no completion callback and the update time stays old.
            loadingProducts = false;
        }
    }

    // Parse sub-product for vod channel
    private class HybrisSubProductParser implements HttpJSONListener {
        @Override
        public void handleSuccessJsonResponse(JSONObject json) {
            loadingProducts = false;
            try {
                HybrisSubProductResponse subProduct = gson.fromJson(json.toString(),
                        HybrisSubProductResponse.class);
                // The parent only refreshes the title, description, more-info and thumbnail of an
                // entry already in allProducts. A parent not in the map is not added, though its
                // sub-products are still stored below.
                HybrisProduct parent = HybrisProduct.convertFromDomain(subProduct.product);
                if (!allProducts.isEmpty()) {
                    HybrisProduct product = allProducts.get(parent.getServiceId());
                    if (product != null) {
                        product.setTitle(parent.getTitle());
                        product.setDescription(parent.getDescription());
                        product.setMoreInfo(parent.getMoreInfo());
                        product.setThumbnailUrl(parent.getThumbnailUrl());
                        allProducts.put(parent.getServiceId(), product);
                    }
                }

                List<HybrisProduct> list = new ArrayList<>();
                // A null products list throws NullPointerException, which is caught below and
                // reported as a finished event without data.
                for (ProductsItem subproduct : subProduct.product.products) {
                    HybrisProduct dnaProduct = HybrisProduct.convertFromDomain(subproduct);
                    list.add(dnaProduct);
                }

                if (list.size() > 0) {
                    allSubProducts.put(parent.getServiceId(), list);
                }

                Bundle data = new Bundle();
                // The finished event carries the parent's id as a one-item list under ProductId,
                // the same key the list parser uses.
                ArrayList<String> assetIds = new ArrayList<>(Collections.singletonList(parent.getServiceId()));
                data.putStringArrayList("ProductId", assetIds);

                eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED, data);
            } catch(JsonSyntaxException | NullPointerException e) {
                Log.e(LOG_TAG, "Failed to parse hybris sub product", e);
                eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED);
            }
        }

        @Override
        public void handleErrorResponse(QvikException e) {
            loadingProducts = false;
            // Sends the finished event without a bundle, as a parse failure does, so listeners
            // tell either case apart from success only by the missing ProductId.
            eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED);
        }
    }

    // Parse all product list data
    private class HybrisProductListDetailsParser implements HttpJSONListener {
        @Override
        public void handleSuccessJsonResponse(JSONObject json) {
            loadingProducts = false;
            try {
                HybrisProductResponse response = gson.fromJson(json.toString(),
                        HybrisProductResponse.class);
                List<ProductsItem> list = response.productList.products;
                ArrayList<String> assetIds = new ArrayList<>();

                // Unlike HybrisSubProductParser, this replaces each product entry outright. It
                // records every id in reply order for the event and builds sub-products from each
                // item's own products list.
                for (ProductsItem pi : list) {
                    HybrisProduct product = HybrisProduct.convertFromDomain(pi);
                    allProducts.put(product.getServiceId(), product);
                    assetIds.add(product.getServiceId());

                    List<HybrisProduct> subList = new ArrayList<>();
                    for (ProductsItem sp : pi.products) {
                        HybrisProduct dnaProduct = HybrisProduct.convertFromDomain(sp);
                        subList.add(dnaProduct);
                    }

                    // An item without sub-products keeps any earlier list stored under its id.
                    if (subList.size() > 0) {
                        allSubProducts.put(product.getServiceId(), subList);
                    }
                }
                Bundle data = new Bundle();
                data.putStringArrayList("ProductId", assetIds);

                eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED, data);
            } catch(JsonSyntaxException | NullPointerException e) {
                Log.e(LOG_TAG, "Failed to parse hybris list details", e);
                eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED);
            }
        }

        @Override
        public void handleErrorResponse(QvikException e) {
            Log.e(LOG_TAG, "Failed to get details for products", e);
            loadingProducts = false;
            eb.dispatchEvent(EventBus.HYBRIS_PRODUCT_DETAIL_UPDATE_FINISHED);
        }
    }

    /**
     * Success only clears the flag and logs the body, with no event. The outcome is read in
     * handleErrorResponse: a 302 carries the status and, for TRUE or PROGRESS, the orderId in its
     * Location query, while any other status carries an error object in the JSON body.
     */
    private class HybrisProductBuyResponseParser implements HttpResponseListener {
            @Override
            public void handleSuccessResponse(HttpResponse response) {
                Log.i(LOG_TAG, "Log send ok: " + response);
                loadingProducts = false;

                try {
                    String body = EntityUtils.toString(response.getEntity(), "UTF-8");
                    String resp2 = EntityUtils.toString(response.getEntity());
                    Log.d(LOG_TAG, "Response: " + body);
                    Log.d(LOG_TAG, "Response: " + resp2);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void handleErrorResponse(QvikException e) {
                loadingProducts = false;
                if(e instanceof QvikException.ErrorStatusException) {
                    QvikException.ErrorStatusException ese = (QvikException.ErrorStatusException) e;
                    Log.d(LOG_TAG, "HybrisProductBuyResponseParser: " + ese.status + " " + ese.body);
                    Bundle data = new Bundle();
                    if(ese.status == 302) {
                        for(Header hdr : ese.headers) {
                            if(hdr.getName().equals("Location")) {
                                Uri uri = Uri.parse(hdr.getValue());
                                // E.g. a Location ending in ?licensestatus=101 gives
                                // LICENSE_STATUS_FALSE and an empty orderId, while 100 or 103 also
                                // read the orderId query.
                                int licenseStatus = Integer.parseInt(uri.getQueryParameter("licensestatus"));
                                String orderId = "";
                                if(licenseStatus == LICENSE_STATUS_TRUE || licenseStatus == LICENSE_STATUS_PROGRESS) {
                                    orderId = uri.getQueryParameter("orderId");
                                }
                                data.putInt(ARG_LICENSE_STATUS, licenseStatus);
                                data.putString(ARG_ORDER_ID, orderId);
                            }
                        }
                    } else {
                        try {
                            // The body is read as {"error":{"text":..,"code":..}}. The outcome
                            // becomes LICENSE_STATUS_FALSE, with the server's code under
                            // ARG_ERROR_CODE and an empty orderId.
                            JSONObject body = new JSONObject(ese.body);
                            JSONObject error = body.getJSONObject("error");
                            String errText = error.getString("text");
                            int errCode = error.getInt("code");
                            Log.w(LOG_TAG, "Failed to purchase product: " + errText);
                            data.putInt(ARG_LICENSE_STATUS, LICENSE_STATUS_FALSE);
                            data.putInt(ARG_ERROR_CODE, errCode);
                            data.putString(ARG_ORDER_ID, "");
                        } catch (JSONException ex) {
                            // If the body is not in that shape the bundle stays empty, yet event
                            // 704 is still sent below.
                            Log.e(LOG_TAG, "Failed to purchase product", ex);
                        }
                    }
                    // Sent for every ErrorStatusException, including a 302 without a Location
                    // header, in which case the bundle is empty.
                    eb.dispatchEvent(704, data);
                } else {
                    // No answer at all, such as a timeout: 704 with no status, a failure.
                    eb.dispatchEvent(704, new Bundle());
                }
            }
        }

    private class HybrisOrderDetailsResponseParser implements HttpResponseListener {
        String orderId = null;

        HybrisOrderDetailsResponseParser(String orderId) {
            this.orderId = orderId;
        }

        @Override
        public void handleSuccessResponse(HttpResponse response) {
            // Success clears the flag without an event. Results come only from the 302 or error
            // body handled in handleErrorResponse.
            loadingProducts = false;
        }

        @Override
        public void handleErrorResponse(QvikException e) {
            loadingProducts = false;
            if(e instanceof QvikException.ErrorStatusException) {
                QvikException.ErrorStatusException ese = (QvikException.ErrorStatusException) e;
                // The first Location header ends the handler. Its licensestatus is paired with the
                // orderId given to fetchOrderDetails. A 302 without Location, or an exception that
                // is not an ErrorStatusException, sends no event.
                if(ese.status == 302) {
                    for(Header hdr : ese.headers) {
                        if(hdr.getName().equals("Location")) {
                            Uri uri = Uri.parse(hdr.getValue());
                            int licenseStatus = Integer.parseInt(uri.getQueryParameter("licensestatus"));
                            Bundle data = new Bundle();
                            data.putInt(ARG_LICENSE_STATUS, licenseStatus);
                            data.putString(ARG_ORDER_ID, orderId);
                            eb.dispatchEvent(706, data);
                            Log.d(LOG_TAG, "LicenseStatus: " + licenseStatus + ", OrderId: " + orderId);
                            return;
                        }
                    }
                } else {
                    try {
                        // Reports LICENSE_STATUS_FALSE and the error code. Unlike the buy parser,
                        // the bundle has no orderId entry.
                        JSONObject body = new JSONObject(ese.body);
                        JSONObject error = body.getJSONObject("error");
                        String errText = error.getString("text");
                        int errCode = error.getInt("code");

                        Log.w(LOG_TAG, "Failed to get order details: " + errText);
                        Bundle data = new Bundle();
                        data.putInt(ARG_LICENSE_STATUS, LICENSE_STATUS_FALSE);
                        data.putInt(ARG_ERROR_CODE, errCode);
                        eb.dispatchEvent(706, data);
                    } catch (JSONException ex) {
                        // A body not in the error shape is only logged, and no event is sent.
                        Log.e(LOG_TAG, "Failed to parse order details", ex);
                    }
                }
            }
        }
    }
}
