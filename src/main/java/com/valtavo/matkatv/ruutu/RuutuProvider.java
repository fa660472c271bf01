/*
 * Wraps the Ruutu REST API and a NelonenProvider so that screens can load navigation menus, page
 * components, category rows, promos, channels and single items as RxJava streams. A caller first
 * fetches a ComponentDomain through getMainComponent, getPageComponents or getComponent. It then
 * passes that to loadCategories, loadPromoPrograms or loadSportLivePrograms, which keep components
 * of the wanted content types and hand each one, in source order, to a NelonenProvider loader.
 * Every loader except the three component fetchers subscribes on the io scheduler and delivers on
 * the Android main thread. The fetchers set no scheduler, so the chain they feed decides where
 * their request runs.
 */
package com.valtavo.matkatv.ruutu;

import android.os.Build;

import com.valtavo.matkatv.BuildConfig;
import com.valtavo.matkatv.ruutu.model.NavigationMenu;
import com.valtavo.matkatv.ruutu.model.RuutuBroadcast;
import com.valtavo.matkatv.ruutu.model.RuutuCategory;
import com.valtavo.matkatv.ruutu.model.RuutuChannel;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.ruutu.model.RuutuVideo;
import com.valtavo.matkatv.ruutu.model.domain.ComponentDomain;
import com.valtavo.matkatv.ruutu.model.domain.ComponentItemDomain;
import com.valtavo.matkatv.ruutu.model.domain.NavigationDomain;
import com.valtavo.matkatv.ruutu.model.domain.NavigationWrapperDomain;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RuutuProvider {

    public final static String LOG_TAG = "RuutuProvider";

    /**
     * Page whose entry is dropped from the navigation menu; getMainComponent loads its components.
     */
    private final static int MAIN_PAGE_ID = 200;
    /**
     * Page whose entry is also dropped from the navigation menu.
     */
    private final static int CHANNELS_PAGE_ID = 451;
    /**
     * Client value sent on every component and navigation request.
     */
    private final static String ANDROID_CLIENT = "android";

    /**
     * Built once in the constructor from ruutuUrl and used only for component and navigation
     * requests.
     */
    private RuutuApi ruutuApi;
    /**
     * Does all per-type content loading (series, videos, streams, promos, channels, broadcasts)
     * against the second base URL with the API token.
     */
    private NelonenProvider nelonenProvider;

    /**
     * ruutuUrl becomes the Retrofit base URL, so Retrofit rejects it with IllegalArgumentException
     * unless its path ends in '/'. nelonenUrl and apiToken go only to NelonenProvider.
     */
    public RuutuProvider(String ruutuUrl, String nelonenUrl, String apiToken) {
        nelonenProvider = new NelonenProvider(apiToken, nelonenUrl);
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // BODY level logs the headers and full bodies of every request and response made through
        // this client.
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Connecting and reading may each wait up to one minute before the request fails with a
        // timeout error.
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(logging);
        // Dates parse with a pattern that ends in a numeric zone offset such as +0300. Java field
        // names map to snake_case keys, so a field named liveStreamId reads the key live_stream_id
        // unless it is annotated otherwise.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        // The RxJava2 adapter lets RuutuApi methods return Single, and the Gson converter above
        // decodes their bodies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ruutuUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        ruutuApi = retrofit.create(RuutuApi.class);
    }

    /**
     * Same as getPageComponents for page 200.
     */
    public Single<ComponentDomain> getMainComponent() {
        return getPageComponents(MAIN_PAGE_ID);
    }

    /**
     * Sends the device user-agent header, the android client value and the literal "anonymous",
     * then unwraps the response to its components field.
     */
    public Single<ComponentDomain> getPageComponents(long pageId) {
        String ruutuHeaderUserAgent = getRuutuHeader();
        return ruutuApi.listComponents(ruutuHeaderUserAgent, pageId, ANDROID_CLIENT, "anonymous")
                .map(model -> model.components);
    }

    /**
     * Loads one component by id with the same header and client values and unwraps it the same
     * way.
     */
    public Single<ComponentDomain> getComponent(long id) {
        return ruutuApi.getComponent(getRuutuHeader(), id, ANDROID_CLIENT, "anonymous")
                .map(component -> component.components);
    }

    /**
     * Fetches the "main" navigation and flattens its menu items one by one. It drops entries whose
     * action targets page 200 or 451, converts the rest and collects them into one list in server
     * order.
     */
    public Single<List<NavigationMenu>> loadNavigation() {
        String ruutuHeaderUserAgent = getRuutuHeader();
        return ruutuApi.listNavigation(ruutuHeaderUserAgent, "main", ANDROID_CLIENT)
                .map(NavigationWrapperDomain::getMenuItems)
                .flattenAsObservable(NavigationDomain::getItems)
                .filter(model -> (model.getAction().getPageId() != MAIN_PAGE_ID && model.getAction().getPageId() != CHANNELS_PAGE_ID))
                .map(NavigationMenu::convertFromDomainModel)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Passes a tile count of 0 to the full overload.
     */
    public Single<List<RuutuCategory>> loadCategories(Observable<ComponentDomain> componentDomain, boolean includeGroups) {
        return loadCategories(componentDomain, 0, includeGroups);
    }

    /**
     * Flattens every emitted component list and maps each kept component to categories. concatMap
     * keeps source order, and toList emits only after componentDomain completes, so a source that
     * never completes never yields a list.
     */
    public Single<List<RuutuCategory>> loadCategories(Observable<ComponentDomain> componentDomain, int tileCount, boolean includeGroups) {
        return componentDomain.flatMapIterable(component -> component.components)
                .filter(model -> {
                    // With the EPG build flag on, video_stream content is kept too, unless its
                    // label text is a single space.
                    if (BuildConfig.RUUTU_EPG_ENABLED){
                        return ((model.content != null && (model.content.getType().equals("series") || model.content.getType().equals("video") || (model.content.getType().equals("video_stream") && !model.label.getText().equals(" "))))
                        || (model.type.equals("group")) && includeGroups);
                    }
                    return ((model.content != null && (model.content.getType().equals("series") || model.content.getType().equals("video")))
                            || (model.type.equals("group")) && includeGroups);
                })
                .concatMap(model -> {
                    // A group expands into one category per child that has content; any other
                    // component yields at most one category.
                    if (model.type.equals("group")) {
                        return loadSubComponents(model, tileCount);
                    } else {
                        return getCategoryWithPrograms(model, tileCount);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Takes only video_stream components and loads sport streams for each with the given series
     * id, emitting one list per component in component order.
     */
    public Observable<List<RuutuVideo>> loadSportLivePrograms(Single<ComponentDomain> streamsDomain, long seriesId) {
        return streamsDomain.flattenAsObservable(domain -> domain.components)
                .filter(component -> component.content != null && component.content.getType().equals("video_stream"))
                .concatMapSingle(component -> nelonenProvider.loadSportStreams(component, seriesId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Children without content are skipped, and those of a type with no loader give no category.
     * Each resulting category takes the group's label as its title, replacing its own.
     */
    private Observable<RuutuCategory> loadSubComponents(ComponentItemDomain componentItemDomain, int tileCount) {
        return Observable.just(componentItemDomain)
                .concatMapIterable(model -> model.components)
                .filter(model -> model.content != null)
                .concatMap(model -> getCategoryWithPrograms(model, tileCount))
                .doOnNext(model -> model.setTitle(componentItemDomain.label.getText()));
    }

    /**
     * The caller must already have checked that model.content is non-null; both call paths filter
     * on that first.
     */
    private Observable<RuutuCategory> getCategoryWithPrograms(ComponentItemDomain model, int tileCount) {
        switch (model.content.getType()) {
            case "series":
                return nelonenProvider.loadSeries(model, tileCount);
            case "video":
                return nelonenProvider.loadVideos(model, tileCount);
            case "video_stream":
                return nelonenProvider.loadStreams(model, tileCount);
        }
        // Other types have no loader and give no category.
        return Observable.empty();
    }

    /**
     * Emits one program list per promo_item component, in component order, each loaded by
     * NelonenProvider.loadPromo.
     */
    public Observable<List<RuutuProgram>> loadPromoPrograms(Observable<ComponentDomain> componentDomain) {
        return componentDomain.concatMapIterable(domain -> domain.components)
                .filter(domain -> domain.content != null && domain.content.getType().equals("promo_item"))
                .concatMapSingle(component -> nelonenProvider.loadPromo(component))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Like the single-item loaders below, it only moves NelonenProvider's work to the io scheduler
     * and its result to the main thread.
     */
    public Single<List<RuutuChannel>> loadChannels() {
        return nelonenProvider.loadChannels()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<RuutuProgram> loadSeriesById(long id) {
        return nelonenProvider.loadSeriesById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<RuutuVideo> loadVideoById(long id) {
        return nelonenProvider.loadVideoById(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Only the channel id is passed on.
     */
    public Single<List<RuutuBroadcast>> loadBroadcasts(RuutuChannel channel) {
        return nelonenProvider.loadBroadcasts(channel.getId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Joins the device model and Android release with " : "; this string is sent as the user-agent
     * header on Ruutu requests.
     */
    private static String getRuutuHeader() {
        return Build.MODEL + " : " + Build.VERSION.RELEASE;
    }

}
