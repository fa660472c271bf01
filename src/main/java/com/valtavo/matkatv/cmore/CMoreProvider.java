/*
 * Wraps a Retrofit client for the katsomo.fi media API and turns its JSON responses into the app's
 * VOD models, delivering each result on the Android main thread. One shared instance holds two
 * base URLs taken from the config response, and almost every other call builds its request URLs
 * from them, so loadConfig must succeed first. Page loads follow a chain: a navigation tree or
 * path table maps a visible URL to a data URL, the page at that data URL lists components, and
 * each component type is filtered out and converted separately. The results are then zipped into
 * one page object. Product mappings set from outside are passed to every converter to decide
 * playback rights.
 */
package com.valtavo.matkatv.cmore;

import android.support.annotation.NonNull;
import android.util.Log;

import com.valtavo.matkatv.cmore.model.CMoreVodNavigationItem;
import com.valtavo.matkatv.cmore.model.ComponentType;
import com.valtavo.matkatv.cmore.model.FormulaComponents;
import com.valtavo.matkatv.cmore.model.MainPageComponents;
import com.valtavo.matkatv.cmore.model.SportPageComponents;
import com.valtavo.matkatv.cmore.model.VodCategory;
import com.valtavo.matkatv.cmore.model.VodNavigationItem;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.response.ConfigResponse;
import com.valtavo.matkatv.cmore.model.response.EpisodeResponse;
import com.valtavo.matkatv.cmore.model.response.EventResponse;
import com.valtavo.matkatv.cmore.model.response.ItemResponse;
import com.valtavo.matkatv.cmore.model.response.MainPageResponse;
import com.valtavo.matkatv.cmore.model.response.PathResponse;
import com.valtavo.matkatv.cmore.model.response.ProgramResponse;
import com.valtavo.matkatv.cmore.model.response.TitlePathResponse;
import com.valtavo.matkatv.service.model.VodProductMapping;
import com.valtavo.matkatv.util.ListUtil;
import com.valtavo.matkatv.util.ServerHost;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CMoreProvider {
    public static final String LOG_TAG = CMoreProvider.class.getSimpleName();

    private static final String EPISODES_PATH = "/assets";
    private static final String SERIES_PATH = "/category/";
    private static final String PROGRAM_PATH = "/asset/";
    private static final String URL_NAVIGATION = "/tree";
    private static final String URL_PATHS = "/paths";
    /**
     * Created lazily by getInstance; every caller shares this one client and its URL and mapping
     * state.
     */
    private static CMoreProvider instance;
    private final CMoreApi api;
    /**
     * Empty until loadConfig succeeds; navigation, path and page URLs are built by appending to
     * it.
     */
    private String apiUrl = "";
    /**
     * Empty until loadConfig succeeds; program, series, episode and category-link URLs are built
     * from it.
     */
    private String dynamicApiUrl = "";
    /**
     * Replaced as a whole by setProductMappings; converters read whatever list is held when their
     * step runs.
     */
    private List<VodProductMapping> productMappings = new ArrayList<>();

    private CMoreProvider() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, only where debug logging is switched on
        // for this tag; a shipped build logs none.
        interceptor.setLevel(Log.isLoggable(LOG_TAG, Log.DEBUG)
                ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);

        OkHttpClient okClient = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(interceptor)
                .build();

        // Date fields in responses must carry a numeric zone offset to fit this pattern; the event
        // counter time is parsed separately without one.
        Gson gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ServerHost.url("https://www.katsomo.fi/mb/v3/"))
                .client(okClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();

        api = retrofit.create(CMoreApi.class);
    }

    /**
     * Synchronized so two threads calling at once cannot each build a client.
     */
    public static synchronized CMoreProvider getInstance() {
        if (instance == null) {
            instance = new CMoreProvider();
        }
        return instance;
    }

    public void setProductMappings(List<VodProductMapping> productMappings) {
        this.productMappings = productMappings;
    }

    /**
     * Nothing else here loads the config, so this must complete before any other load is called.
     * URLs are concatenated when a method is invoked, not when it is subscribed.
     */
    public Single<ConfigResponse> loadConfig() {
        return api.loadConfig()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(config -> {
                    apiUrl = config.staticMbApiUrl;
                    dynamicApiUrl = config.dynamicMbApiUrl;
                });
    }

    /**
     * Keeps only the non-main entries of the navigation tree, in tree order, one item each.
     */
    public Single<List<VodNavigationItem>> loadMainNavigation() {
        return api.loadNavigation(apiUrl + URL_NAVIGATION)
                .toObservable()
                .concatMapIterable(responses -> responses)
                .filter(navigationResponse -> !navigationResponse.main)
                .map(CMoreVodNavigationItem::convertFromResponse)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each tree entry whose path equals visibleUrl yields one list built from its sub-entries. If
     * no entry matches, the stream completes without emitting anything.
     */
    public Observable<List<VodNavigationItem>> loadContentNavigation(String visibleUrl) {
        return api.loadNavigation(apiUrl + URL_NAVIGATION)
                .toObservable()
                .concatMapIterable(responses -> responses)
                .filter(navigationResponse -> navigationResponse.path.equals(visibleUrl))
                .concatMapSingle(navigationResponse -> getContentNavigation(navigationResponse.subs))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * A non-empty argument is passed unchanged as the URL of the main page request. A null or
     * empty one resolves the main tree entry through the path table instead. In that case
     * singleOrError fails unless exactly one list results, which means exactly one main entry with
     * exactly one matching path.
     */
    public Single<List<MainPageResponse>> loadMainPageResponse(String visibleUrl) {
        return visibleUrl != null && !visibleUrl.isEmpty() ? getMainPageResponses(visibleUrl) : getMainPageResponses().singleOrError();
    }

    /**
     * The given Single is subscribed once for each component type. Unless it caches its result,
     * each subscription repeats the request.
     */
    public Single<MainPageComponents> loadMainPage(@NonNull Single<List<MainPageResponse>> response) {
        return loadMainPageComponents(response)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Unlike loadMainPage, this needs no channels component, so a page without one still succeeds.
     */
    public Single<MainPageComponents> loadContentPage(@NonNull Single<List<MainPageResponse>> response) {
        return loadPromoCategoryComponents(response)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The page responses are cached, so the five component streams share one path lookup and one
     * page request. singleOrError fails unless exactly one path matches visibleUrl.
     */
    public Single<SportPageComponents> loadSportPage(String visibleUrl) {
        return loadSportComponents(getSportPageResponses(visibleUrl).singleOrError())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<List<VodProgram>> loadPrograms(String url) {
        return api.loadPrograms(url)
                .toObservable()
                .concatMapIterable(result -> result.result)
                .map(item -> CMoreProgramConverter.convertFromResponse(item, true, productMappings))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<VodProgram> loadProgram(String id) {
        // For example, id "123" gives dynamicApiUrl + "/asset/123".
        String programUrl = dynamicApiUrl + PROGRAM_PATH + id;
        return api.loadProgram(programUrl)
                .map(item -> CMoreProgramConverter.convertFromResponse(item, false, productMappings))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<VodProgram> loadSport(String id) {
        return loadSeries(id, (category, episode) -> CMoreProgramConverter.convertFromSportResponse(category, episode, productMappings));
    }

    public Observable<VodProgram> loadSeries(String id) {
        return loadSeries(id, (response, episodes) -> CMoreProgramConverter.convertFromSeriesResponse(response, episodes, productMappings));
    }

    /**
     * cache keeps the fetched event, so a later subscription to this same Observable replays it
     * instead of fetching again. The episode requests in getFormulaComponents still run again.
     */
    public Observable<FormulaComponents> loadFormulaOne(String visibleUrl) {
        return getDataUrlByVisibleUrl(visibleUrl)
                .flatMap(dataUrl -> api.loadFormulaOne(dataUrl).toObservable())
                .cache()
                .flatMapSingle(this::getFormulaComponents)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Observable<List<VodProgram>> loadCategoryPrograms(String visibleUrl, String query) {
        return getDataUrl(visibleUrl)
                .flatMapSingle(dataUrl -> loadPrograms(dataUrl + (dataUrl.contains("?") ? "&" + query : "?" + query)))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Observable<List<MainPageResponse>> getSportPageResponses(String visibleUrl) {
        return getDataUrl(visibleUrl)
                .flatMapSingle(api::loadMainPage)
                .cache();
    }

    private Single<SportPageComponents> loadSportComponents(@NonNull Single<List<MainPageResponse>> response) {
        return Single.zip(
                getPromo(response),
                getLiveCategory(response),
                getCategoryLinks(response),
                getCommonCategory(response),
                getChannels(response),
                (promoVideos, liveCategory, category, commonCategory, channels) -> {
                    // The channels category is appended after the common categories, so it appears
                    // last.
                    commonCategory.add(channels);
                    return new SportPageComponents(promoVideos, liveCategory, category, commonCategory);
                });
    }

    private Observable<VodProgram> loadSeries(String id,
                                              BiFunction<ProgramResponse, EpisodeResponse, VodProgram> function) {
        // For example, id "42" gives dynamicApiUrl + "/category/42" for the series and the same
        // URL + "/assets" for its episodes.
        String seriesUrl = dynamicApiUrl + SERIES_PATH + id;
        String episodesUrl = dynamicApiUrl + SERIES_PATH + id + EPISODES_PATH;
        // zip emits only once both requests succeed, and fails if either one fails.
        return Single.zip(api.loadSeries(seriesUrl), api.loadEpisodes(episodesUrl), function)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Single<FormulaComponents> getFormulaComponents(EventResponse response) {
        // Each group is loaded as a season from its own episode list. flatMap does not keep the
        // groups' order, so the seasons may arrive in a different order.
        return Observable.fromIterable(response.category.groups)
                .flatMap(seriesItem -> api.loadEpisodes(dynamicApiUrl + SERIES_PATH + seriesItem.id + EPISODES_PATH)
                        .map(episodes -> CMoreSeasonConverter.convertToSeason(seriesItem, episodes, productMappings))
                        .toObservable())
                .toList()
                .map(seasons -> CMoreProgramConverter.convertFromEventResponse(response.category, productMappings, seasons))
                .map(showPage -> {
                    // A new formatter is made for each call, so no instance is shared between
                    // threads. The pattern has no zone, so the time is read in the device's
                    // default time zone.
                    final SimpleDateFormat eventDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                    FormulaComponents components = new FormulaComponents();
                    components.setProgram(showPage);
                    components.setCounterTitle(response.hero.counter.title);
                    try {
                        Date date = eventDateFormatter.parse(response.hero.counter.datetime);
                        components.setCounterDate(date);
                    } catch (ParseException exc) {
                        // A bad or missing time is only logged. The components are still returned,
                        // without a counter date.
                        Log.e(LOG_TAG, "Failed to parse next race time", exc);
                    }
                    return components;
                });
    }

    @NonNull
    private Single<MainPageComponents> loadMainPageComponents(@NonNull Single<List<MainPageResponse>> response) {
        return Single.zip(
                getPromo(response),
                getMainPageCategory(response),
                getChannels(response),
                (promoVideos, mainPageCategories, channels) -> {
                    mainPageCategories.add(channels);
                    return new MainPageComponents(promoVideos, mainPageCategories);
                });
    }

    private Single<MainPageComponents> loadPromoCategoryComponents(@NonNull Single<List<MainPageResponse>> response) {
        return Single.zip(
                getPromo(response),
                getMainPageCategory(response),
                MainPageComponents::new);
    }

    /**
     * Each call fetches the path table again. It emits one data URL per entry whose path matches,
     * or none at all.
     */
    private Observable<String> getDataUrl(String path) {
        return loadPaths()
                .toObservable()
                .flatMapIterable(pathResponses -> pathResponses)
                .filter(pathResponse -> pathResponse.path.equals(path))
                .map(pathResponse -> pathResponse.dataUrl);
    }

    /**
     * Same as getDataUrl, except the match is on the visible URL field rather than on path.
     */
    private Observable<String> getDataUrlByVisibleUrl(String visibleUrl) {
        return loadPaths()
                .toObservable()
                .flatMapIterable(pathResponses -> pathResponses)
                .filter(pathResponse -> pathResponse.visibleUrl.equals(visibleUrl))
                .map(pathResponse -> pathResponse.dataUrl);
    }

    private Single<List<PathResponse>> loadPaths() {
        return api.loadPaths(apiUrl + URL_PATHS);
    }

    private Single<List<VodNavigationItem>> getContentNavigation(List<TitlePathResponse> navigations) {
        // Cached so that all sub-entries share a single path table request.
        Observable<List<PathResponse>> paths = loadPaths().toObservable().cache();

        return Observable.fromIterable(navigations)
                .concatMap(title -> getNavigationItem(paths, title))
                .toList();
    }

    private Observable<VodNavigationItem> getNavigationItem(Observable<List<PathResponse>> paths, TitlePathResponse titleResponse) {
        return paths.flatMapIterable(pathResponses -> pathResponses)
                .filter(pathResponse -> pathResponse.path.equals(titleResponse.path))
                .map(pathResponse -> CMoreVodNavigationItem.convertFromSubItemsResponse(titleResponse, pathResponse));
    }

    /**
     * Emits one page list for each main tree entry and each of its matching paths.
     */
    private Observable<List<MainPageResponse>> getMainPageResponses() {
        return api.loadNavigation(apiUrl + URL_NAVIGATION)
                .flattenAsObservable(navigationResponses -> navigationResponses)
                .filter(navigationResponse -> navigationResponse.main)
                .flatMap(navigationResponse -> getDataUrl(navigationResponse.path))
                .flatMapSingle(this::getMainPageResponses);
    }

    private Single<List<MainPageResponse>> getMainPageResponses(String dataUrl) {
        return api.loadMainPage(dataUrl)
                .toObservable()
                .flatMapIterable(mainPageResponses -> mainPageResponses)
                .filter(mainPageResponse -> mainPageResponse.items != null && mainPageResponse.items.size() > 0)
                .toList();
    }

    private Single<List<VodProgram>> getPromo(@NonNull Single<List<MainPageResponse>> response) {
        return response.flattenAsObservable(mainPageResponses -> mainPageResponses)
                .filter(mainPageResponse -> mainPageResponse.component.equals(ComponentType.PROMO.getKeyword()))
                .flatMapIterable(mainPageResponse -> mainPageResponse.items)
                .map(item -> CMoreProgramConverter.convertFromItemResponse(item, productMappings))
                .toList();
    }

    private Single<List<VodCategory>> getMainPageCategory(@NonNull Single<List<MainPageResponse>> response) {
        // Live and plain category components are mixed together, in the order the page lists them.
        return getCategory(response, mainPageResponse -> mainPageResponse.component.equals(ComponentType.CATEGORY.getKeyword())
                || mainPageResponse.component.equals(ComponentType.LIVE.getKeyword()));
    }

    private Single<List<VodCategory>> getLiveCategory(@NonNull Single<List<MainPageResponse>> response) {
        return getCategory(response, mainPageResponse -> mainPageResponse.component.equals(ComponentType.LIVE.getKeyword()));
    }

    private Single<List<VodCategory>> getCommonCategory(@NonNull Single<List<MainPageResponse>> response) {
        return getCategory(response, mainPageResponse -> mainPageResponse.component.equals(ComponentType.CATEGORY.getKeyword()));
    }

    private Single<List<VodCategory>> getCategory(@NonNull Single<List<MainPageResponse>> response, Predicate<MainPageResponse> predicate) {
        return response.flattenAsObservable(mainPageResponses -> mainPageResponses)
                .filter(predicate)
                .map(mainPageResponse -> CMoreCategoryConverter.convertFromResponseWithMappings(mainPageResponse, productMappings))
                .toList();
    }

    private Single<List<VodCategory>> getCategoryLinks(@NonNull Single<List<MainPageResponse>> response) {
        return response.flattenAsObservable(mainPageResponses -> mainPageResponses)
                .filter(mainPageResponse -> mainPageResponse.component.equals(ComponentType.CATEGORY_LINKS.getKeyword()) && !ListUtil.isEmpty(mainPageResponse.targets))
                .concatMapIterable(mainPageResponse -> mainPageResponse.targets)
                .concatMap(target -> api.loadCategory(dynamicApiUrl + target.path).toObservable())
                .map(CMoreCategoryConverter::convertFromResponse)
                .toList();
    }

    private Single<VodCategory> getChannels(@NonNull Single<List<MainPageResponse>> response) {
        return response.flattenAsObservable(mainPageResponses -> mainPageResponses)
                .filter(mainPageResponse -> mainPageResponse.component.equals(ComponentType.CHANNELS.getKeyword()))
                .flatMapSingle(this::getChannelsCategory)
                .singleOrError();
    }

    private Single<VodCategory> getChannelsCategory(MainPageResponse mainPageResponse) {
        return Observable.fromIterable(mainPageResponse.items)
                .filter(item -> item.channel.epgUrl != null && !item.channel.epgUrl.isEmpty())
                .flatMap(this::getProgramWithEpg)
                .toList()
                .map(videos -> CMoreCategoryConverter.convertFromResponse(mainPageResponse, videos));
    }

    /**
     * Emits a program for each EPG entry airing now, so a channel with nothing on air adds nothing
     * to the channels category.
     */
    private Observable<VodProgram> getProgramWithEpg(ItemResponse item) {
        return api.loadEpg(item.channel.epgUrl)
                .toObservable()
                .concatMapIterable(epgs -> epgs)
                .filter(epg -> {
                    // Taken again for each entry. The comparisons are strict, so an entry that
                    // starts or ends exactly at this instant is left out.
                    Date dateNow = Calendar.getInstance().getTime();
                    return (epg.epgLiveBroadcastTime.before(dateNow) && epg.epgLiveBroadcastEndTime.after(dateNow));
                })
                .map(epg -> CMoreProgramConverter.convertFromChannelResponse(item.channel, epg, productMappings));
    }
}
