/*
 * Retrofit description of the Nelonen content endpoints, each returning an RxJava Single of a
 * wrapper domain object. Fixed-path methods take the key as an api_key query parameter. The @Url
 * overloads take a complete URL that must already carry its key and limit, as NelonenProvider's
 * getComponentUrl builds it. The interface is package-private, so only this package can create it
 * through Retrofit.
 */
package com.valtavo.matkatv.ruutu;

import com.valtavo.matkatv.ruutu.model.domain.BroadcastWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.ChannelsWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.EpisodeWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.PromoWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.SeasonWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.SeriesWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideoStreamWrapperDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideosWrapperDomain;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

interface NelonenApi {
    /**
     * Query parameters fixed in the path are sent along with the added api_key.
     */
    @GET("cos/channels/2/?show_in_app=1")
    Single<ChannelsWrapperDomain> getChannels(@Query("api_key") String apiKey);

    @GET("cos/series/2/")
    Single<SeriesWrapperDomain> getSeries(@Query("id") long seriesId, @Query("api_key") String apiKey);

    @GET
    Single<SeriesWrapperDomain> getSeries(@Url String url);

    @GET
    Single<VideosWrapperDomain> getVideos(@Url String url);

    @GET("cos/videos/2/")
    Single<VideosWrapperDomain> getVideo(@Query("id") long id, @Query("api_key") String apiKey);

    @GET
    Single<PromoWrapperDomain> getPromo(@Url String url);

    @GET
    Single<VideoStreamWrapperDomain> getStreams(@Url String url);

    /**
     * tvdate is a day string; the provider sends the device's local date as yyyy-MM-dd.
     */
    @GET("cos/broadcasts/2/?orderby=starttime")
    Single<BroadcastWrapperDomain> getBroadcasts(@Query("channel") long channelId,
             @Query("tvdate") String date,
             @Query("api_key") String apiKey);

    @GET("cos/season/2/")
    Single<SeasonWrapperDomain> getSeasons(@Query("series") long seriesId, @Query("api_key") String apiKey);

    /**
     * Episodes come highest sequence first, capped at limit.
     */
    @GET("cos/episode/2?order_direction=desc&orderby=sequence")
    Single<EpisodeWrapperDomain> getEpisodes(@Query("series_id") long seriesId,
                                             @Query("season_id") int seasonId,
                                             @Query("api_key") String apiKey,
                                             @Query("limit") long limit);

    /**
     * id takes a comma-separated list of video ids, so one request fetches several videos.
     */
    @GET("cos/videos/2/")
    Single<VideosWrapperDomain> getSeasonVideos(@Query("id") String id,
                                                @Query("api_key") String apiKey,
                                                @Query("limit") long limit);

    /**
     * Only video_clip media of the given series are returned.
     */
    @GET("cos/videos/2/?media_type=video_clip")
    Single<VideosWrapperDomain> getSeriesClips(@Query("series") long seriesId,
                                               @Query("api_key") String apiKey,
                                               @Query("limit") long limit);

}
