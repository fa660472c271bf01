/*
 * Fetches Nelonen content over Retrofit and turns the domain wrappers into the app's Ruutu models
 * as RxJava streams. Component-driven loaders build their URL from the component's content URL
 * plus the API key and an optional limit; id-based loaders call fixed endpoints. loadSeriesById
 * assembles a whole series from three parallel requests: the series itself, every season with its
 * episode videos, and an extra season of clips. Category loaders emit nothing when the result list
 * is empty, so callers get an empty Observable rather than an empty category.
 */
package com.valtavo.matkatv.ruutu;

import android.text.TextUtils;

import com.valtavo.matkatv.ruutu.model.RuutuBroadcast;
import com.valtavo.matkatv.ruutu.model.RuutuCategory;
import com.valtavo.matkatv.ruutu.model.RuutuChannel;
import com.valtavo.matkatv.ruutu.model.RuutuProgram;
import com.valtavo.matkatv.ruutu.model.RuutuSeason;
import com.valtavo.matkatv.ruutu.model.RuutuVideo;
import com.valtavo.matkatv.ruutu.model.domain.ComponentItemDomain;
import com.valtavo.matkatv.ruutu.model.domain.PromoWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.SeasonDomain;
import com.valtavo.matkatv.ruutu.model.domain.SeasonWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.SeriesWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideoStreamWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideosWrapperDomain;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NelonenProvider {
    public static final String LOG_TAG = "NelonenProvider";

    /**
     * Sent as limit for sport streams, episodes, season videos and series clips; items beyond 100
     * are not fetched.
     */
    private static final int ITEMS_LIMIT = 100;

    private NelonenApi nelonen;
    private String apiKey;
    /**
     * Appended directly to component content URLs, which must therefore already end ready for
     * another parameter.
     */
    private String apiKeyQuery;

    /**
     * Package-private. Builds one Retrofit client reused by every call, with one-minute connect
     * and read timeouts.
     */
    NelonenProvider(String apiKey, String nelonenBaseUrl) {
        this.apiKey = apiKey;
        apiKeyQuery = "api_key=" + apiKey;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // BODY level logs full request and response bodies, and URLs with their api_key.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(loggingInterceptor)
                .build();
        // Dates parse as yyyy-MM-dd'T'HH:mm:ss with no zone. JSON names map to snake_case, so a
        // field readyVideo reads ready_video.
        Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss")
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();
        nelonen = new Retrofit.Builder()
                .baseUrl(nelonenBaseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(NelonenApi.class);
    }

    /**
     * Limit 0 adds no limit parameter to the promo URL.
     */
    Single<List<RuutuProgram>> loadPromo(ComponentItemDomain componentItemDomain) {
        return nelonen.getPromo(getComponentUrl(componentItemDomain, 0))
            .flattenAsObservable(PromoWrapperDomain::getPromoItems)
            .map(RuutuProgram::convertPromoFromDomainModel)
            .toList();
    }

    Single<List<RuutuChannel>> loadChannels() {
        return nelonen.getChannels(apiKey)
            .flattenAsObservable(channelsWrapperDomain -> channelsWrapperDomain.channels)
            .map(RuutuChannel::convertFromDomainModel)
            .toList();
    }

    Observable<RuutuCategory> loadSeries(ComponentItemDomain componentItemDomain, int limit) {
        return convertToRuutuCategory(componentItemDomain,
            getSeries(getComponentUrl(componentItemDomain, limit)));
    }

    private Single<List<RuutuProgram>> getSeries(String seriesUrl) {
        return nelonen.getSeries(seriesUrl)
            .flattenAsObservable(SeriesWrapperDomain::getSeries)
            .map(RuutuProgram::convertSeriesFromDomainModel)
            .toList();
    }

    Observable<RuutuCategory> loadVideos(ComponentItemDomain componentItemDomain, int limit) {
        return convertToRuutuCategory(componentItemDomain,
            getVideos(getComponentUrl(componentItemDomain, limit)));
    }

    private Single<List<RuutuProgram>> getVideos(String videosUrl) {
        return nelonen.getVideos(videosUrl)
            .flattenAsObservable(VideosWrapperDomain::getVideos)
            .map(RuutuProgram::convertVideosFromDomainModel)
            .toList();

    }

    /**
     * Requests today's schedule and keeps broadcasts ending after the moment of the call. Finished
     * broadcasts are dropped while the one airing now stays.
     */
    Single<List<RuutuBroadcast>> loadBroadcasts(long channelId) {
        Date nowDate = new Date();
        // SimpleDateFormat uses the default time zone, so tvdate is the device's local date.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String localDateTime = df.format(Calendar.getInstance().getTime());
        return nelonen.getBroadcasts(channelId, localDateTime, apiKey)
            .flattenAsObservable(broadcastWrapperDomain -> broadcastWrapperDomain.broadcasts)
            .map(RuutuBroadcast::createFrom)
            .filter(broadcast -> broadcast.getEndTime().after(nowDate))
            .toList();
    }

    /**
     * Groups streams by start day into an ordered map; an empty result emits no category.
     */
    Observable<RuutuCategory> loadStreams(ComponentItemDomain componentItemDomain, int limit) {
        return getStreams(getComponentUrl(componentItemDomain, limit))
            .toObservable()
            .filter(programList -> programList.size() > 0)
            .<LinkedHashMap<String, List<RuutuProgram>>>map(this::combineProgramsByDate)
            .map(programsMap -> RuutuCategory.convertFromDomainModel(componentItemDomain, programsMap));
    }

    private Single<List<RuutuProgram>> getStreams(String streamsUrl) {
        return nelonen.getStreams(streamsUrl)
            .flattenAsObservable(VideoStreamWrapperDomain::getVideoStreams)
            .map(RuutuProgram::convertVideoStreamFromDomainModel)
            .toList();
    }

    /**
     * seriesId 0 means no series filter; any other id appends series_id to the URL.
     */
    Single<List<RuutuVideo>> loadSportStreams(ComponentItemDomain componentItemDomain, long seriesId) {
        String url = getComponentUrl(componentItemDomain, ITEMS_LIMIT);
        if (seriesId != 0) {
            url += "&series_id=" + seriesId;
        }
        return nelonen.getStreams(url)
            .flattenAsObservable(VideoStreamWrapperDomain::getVideoStreams)
            .map(RuutuVideo::convertFromVideoStreamDomainModel)
            .toList();
    }

    /**
     * Keys are day labels in the default locale, e.g. "Monday 5.03" for March 5 in English.
     * LinkedHashMap keeps days in the order their first program appears, so input order decides
     * day order.
     */
    private LinkedHashMap<String, List<RuutuProgram>> combineProgramsByDate(List<RuutuProgram> programList) {
        SimpleDateFormat dateFormatter = new SimpleDateFormat("EEEE d.MM");
        LinkedHashMap<String, List<RuutuProgram>> programsMap = new LinkedHashMap<>();
        for (RuutuProgram program : programList) {
            String programDayStr = dateFormatter.format(program.getStreamStartTime());
            // Days are matched only by label, and the label has no year, so the same weekday and
            // date in different years share one list.
            if (programsMap.get(programDayStr) != null) {
                programsMap.get(programDayStr).add(program);
            } else {
                List<RuutuProgram> dayPrograms = new ArrayList<>();
                dayPrograms.add(program);
                programsMap.put(programDayStr, dayPrograms);
            }
        }
        return programsMap;
    }

    /**
     * Example: content URL "<contentUrl>" with limit 20 becomes "<contentUrl>api_key=K&limit=20";
     * a limit of 0 or below omits the limit parameter.
     */
    private String getComponentUrl(ComponentItemDomain componentItemDomain, int limit) {
        String baseUrl = componentItemDomain.content.getSource().getContentUrl();
        String url = baseUrl + apiKeyQuery;
        if (limit > 0) {
            url += "&limit=" + limit;
        }
        return url;
    }

    /**
     * Wraps a non-empty program list into one category for the component; an empty list completes
     * without emitting.
     */
    private Observable<RuutuCategory> convertToRuutuCategory(ComponentItemDomain componentItemDomain,
                                                                    Single<List<RuutuProgram>> ruutuProgramSource) {
        return ruutuProgramSource.toObservable()
            .filter(programList -> programList.size() > 0)
            .map(programList -> RuutuCategory.convertFromDomainModel(componentItemDomain, programList));
    }

    Single<RuutuProgram> loadSeriesById(long seriesId) {
        // The three requests are zipped, so if any one fails the whole Single fails. It fails
        // too when the series is not found.
        return Single.zip(
            nelonen.getSeries(seriesId, apiKey),
            loadSeasons(seriesId),
            loadSeriesVideos(seriesId),
            (wrapper, seasons, seriesClips) -> {
                // The clips become one extra season, appended after the already sorted real
                // seasons, and only when at least one clip exists.
                if (seasons != null && seriesClips != null && !seriesClips.isEmpty()) {
                    seasons.add(RuutuSeason.convertSeasonFromVideoClips(seriesClips));
                }
                // Only the first series in the response is used.
                if (wrapper.getSeries().size() > 0 && wrapper.getSeries().get(0) != null) {
                    return RuutuProgram.convertSeriesFromDomainModel(wrapper.getSeries().get(0), seasons);
                } else {
                    throw new NoSuchElementException("No series " + seriesId);
                }
            }
        );
    }

    /**
     * Each season costs two chained requests. flatMap emits seasons in completion order rather
     * than request order, so the final sort restores RuutuSeason's natural order.
     */
    private Single<List<RuutuSeason>> loadSeasons(long seriesId) {
        return nelonen.getSeasons(seriesId, apiKey)
            .flattenAsObservable(SeasonWrapperDomain::getSeasons)
            .flatMap(seasonDomain -> convertToRuutuSeason(seasonDomain,
                loadSeasonVideos(seasonDomain.getOfSeries(), seasonDomain.getId())))
            .toList()
            .doOnSuccess(Collections::sort);
    }

    private Observable<RuutuSeason> convertToRuutuSeason(SeasonDomain seasonDomain,
                                                                Single<List<RuutuVideo>> ruutuVideoSource) {
        return ruutuVideoSource.toObservable()
            .filter(videoList -> videoList.size() > 0)
            .map(videoList -> RuutuSeason.convertSeasonFromDomainModel(seasonDomain, videoList));
    }

    /**
     * Takes each episode's ready_video id, skips null and 0, and fetches those videos in one
     * request with the ids joined by commas, e.g. [12, 34] becomes "12,34".
     */
    private Single<List<RuutuVideo>> loadSeasonVideos(long seriesId, int seasonId) {
        return nelonen.getEpisodes(seriesId, seasonId, apiKey, ITEMS_LIMIT)
            .flattenAsObservable(domain -> domain.episodes)
            .map(episodesItem -> episodesItem.readyVideo)
            .filter(readyVideo -> readyVideo != null && readyVideo != 0)
            .toList()
            .flatMap(idList -> loadVideosOfEpisodes(TextUtils.join(",", idList)));
    }

    /**
     * Results are sorted by RuutuVideo's natural order, not by the order of the requested ids.
     */
    private Single<List<RuutuVideo>> loadVideosOfEpisodes(String readyVideos) {
        return nelonen.getSeasonVideos(readyVideos, apiKey, ITEMS_LIMIT)
            .flattenAsObservable(VideosWrapperDomain::getVideos)
            .map(RuutuVideo::convertFromDomainModel)
            .toList()
            .doOnSuccess(Collections::sort);
    }

    /**
     * Clips are not sorted here; they feed the extra clip season in loadSeriesById.
     */
    private Single<List<RuutuVideo>> loadSeriesVideos(long seriesId) {
        return nelonen.getSeriesClips(seriesId, apiKey, ITEMS_LIMIT)
            .flattenAsObservable(VideosWrapperDomain::getVideos)
            .map(RuutuVideo::convertFromDomainModel)
            .toList();
    }

    /**
     * Emits every video the response holds for the id, which may be none.
     */
    Observable<RuutuVideo> loadVideoById(long videoId) {
        return nelonen.getVideo(videoId, apiKey)
                .flattenAsObservable(VideosWrapperDomain::getVideos)
                .map(RuutuVideo::convertFromDomainModel);
    }

}
