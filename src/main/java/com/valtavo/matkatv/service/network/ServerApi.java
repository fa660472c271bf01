/*
 * Retrofit declarations for backend endpoints, each returning an RxJava Single with the parsed
 * body or a Completable when only success matters. GET calls send arguments as query parameters;
 * calls marked FormUrlEncoded send Field arguments in a form body, while service often stays in
 * the query string. Retrofit leaves out query parameters whose value is null, which is why most
 * filters are boxed types.
 */
package com.valtavo.matkatv.service.network;

import com.valtavo.matkatv.cmore.model.response.JwtResponse;
import com.valtavo.matkatv.ruutu.model.domain.LicenseDomain;
import com.valtavo.matkatv.ruutu.model.domain.TokenDomain;
import com.valtavo.matkatv.service.model.response.EpgV2Response;
import com.valtavo.matkatv.service.model.response.EpgV3Response;
import com.valtavo.matkatv.service.model.response.FavoritesResponse;
import com.valtavo.matkatv.service.model.response.LicenseResponse;
import com.valtavo.matkatv.service.model.response.RecordingGroupsResponse;
import com.valtavo.matkatv.service.model.response.RecordingStorageResponse;
import com.valtavo.matkatv.service.model.response.RecordingsFromGroupResponse;
import com.valtavo.matkatv.service.model.response.StreamResponse;
import com.valtavo.matkatv.service.model.response.VodMappingResponse;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Retrofit interface with paths relative to the base URL. Every call passes the client's service
 * id as the "service" parameter.
 */
public interface ServerApi {

    /**
     * Values for the action field of the playback logging calls.
     */
    String PLAYBACK_ACTION_START = "start";
    String PLAYBACK_ACTION_STOP = "stop";

    /**
     * Value for the search_in parameter of getSearch and the recording lookups.
     */
    String SEARCH_IN_TITLE = "program_title";

    /**
     * Values for the sort parameter; SORT_DATE_ASC is also fixed into the getSearch path.
     */
    String SORT_DATE_ASC = "start_date__asc";
    String SORT_DATE_DESC = "start_date__desc";

    /**
     * Only non-null arguments are sent; getEpg(s, null, null, 2) requests
     * api/v3/epg?service=s&pg=2.
     */
    @GET("api/v3/epg")
    Single<EpgV3Response> getEpg(
            @Query("service") final String service,
            @Query("st") final Long startTime,
            @Query("et") final Long endTime,
            @Query("pg") final Integer page);
            
    /**
     * The count 20 is fixed in the path; period is inserted as a path segment.
     */
    @GET("api/epg/top/20/{period}")
    Single<EpgV2Response> getTopPrograms(@Path("period") final String period, @Query("service") final String service);

    /**
     * The fixed sort parameter stays in the URL and Retrofit appends the query arguments after it.
     */
    @GET("api/v3/epg?sort=" + SORT_DATE_ASC)
    Single<EpgV3Response> getSearch(
            @Query("service") final String service,
            @Query("keyword") final String keyword,
            @Query("search_in") final String searchIn,
            @Query("ipp") final Integer itemsPerPage,
            @Query("st") final Long startTime,
            @Query("pg") final Integer page);

    /**
     * The countryCode argument is sent as the service parameter.
     */
    @GET("api/user/{user}/license/status")
    Single<LicenseResponse> getLicenseStatus(@Path("user") final String user, @Query("service") final String countryCode);

    /**
     * The long channel id is written into the path as decimal text.
     */
    @GET("api/v1/channels/{channelId}/relationships/streams")
    Single<StreamResponse> getChannelStreams(@Path("channelId") final long channelId, @Query("service") final String service);

    @GET("api/v1/recordings/{recordingId}/relationships/streams")
    Single<StreamResponse> getRecordingStreams(@Path("recordingId") final String recordingId, @Query("service") final String service);

    /**
     * Every filter is optional and left out when null; sort takes the SORT_DATE constants.
     */
    @GET("api/v2/user/{user}/recording/group")
    Single<RecordingGroupsResponse> getRecordingGroups(@Path("user") final String user,
            @Query("st") final Long startTime,
            @Query("et") final Long endTime,
            @Query("favorite") final Boolean isFavorite,
            @Query("sort") final String sort,
            @Query("search_in") final String searchIn,
            @Query("keyword") final String keyword,
            @Query("service") final String service,
            @Query("pg") final Integer page);

    /**
     * groupId must not be null, since Retrofit rejects a null path value; the other filters are
     * optional.
     */
    @GET("api/v2/user/{user}/recording/group/{groupId}")
    Single<RecordingsFromGroupResponse> getRecordingsFromGroup(@Path("user") final String user,
            @Path("groupId") final Integer groupId,
            @Query("st") final Long startTime,
            @Query("et") final Long endTime,
            @Query("favorite") final Boolean isFavorite,
            @Query("search_in") final String searchIn,
            @Query("keyword") final String keyword,
            @Query("service") final String service,
            @Query("pg") final Integer page);

    @GET("api/user/{user}/recording/storage")
    Single<RecordingStorageResponse> getRecordingStorage(
        @Path("user") final String user,
        @Query("service") final String service);

    /**
     * action takes PLAYBACK_ACTION_START or PLAYBACK_ACTION_STOP; the Completable completes on a
     * 2xx status.
     */
    @FormUrlEncoded
    @POST("api/user/{user}/channel/{channelId}/playback")
    Completable logChannelPlayback(
            @Path("user") final String user,
            @Path("channelId") final long channelId,
            @Field("app") final String appName,
            @Field("action") final String action,
            @Field("service") final String service);

    /**
     * playbackDuration is the playback position in seconds.
     */
    @FormUrlEncoded
    @POST("api/user/{user}/recording/{programUid}/playback")
    Completable logRecordingPlayback(
            @Path("user") final String user,
            @Path("programUid") final String programUid,
            @Field("app") final String appName,
            @Field("action") final String action,
            @Field("service") final String service,
            @Field("playback_duration") final String playbackDuration);

    /**
     * Service goes in the form body here, not the query string.
     */
    @FormUrlEncoded
    @POST("api/user/{user}/logout")
    Completable logout(@Path("user") final String user, @Field("service") final String service);

    /**
     * output=minimal is fixed in the path; favorite is a primitive, so it is sent as true or false
     * on every call.
     */
    @PUT("api/user/{user}/channel/{channelId}/tag?output=minimal")
    Single<FavoritesResponse> setFavorites(
            @Path("user") final String user,
            @Path("channelId") final int channelId,
            @Query("service") final String service,
            @Query("favorite") final boolean favorite);

    /**
     * Shares its endpoint with removeFavoriteRecording; the form field name, add here, selects the
     * operation.
     */
    @FormUrlEncoded
    @PUT("api/user/{user}/recording/favorite")
    Completable addFavoriteRecording(
            @Path("user") final String user,
            @Field("add") final String recordingId,
            @Query("service") final String service);

    /**
     * Same endpoint as addFavoriteRecording, with the id sent in the remove field.
     */
    @FormUrlEncoded
    @PUT("api/user/{user}/recording/favorite")
    Completable removeFavoriteRecording(
            @Path("user") final String user,
            @Field("remove") final String recordingId,
            @Query("service") final String service);

    /**
     * The body is parsed straight into a list; countryCode is sent as service.
     */
    @FormUrlEncoded
    @POST("api/ruutu/user-license")
    Single<List<LicenseDomain>> getRuutuLicenses(@Field("userEmail") final String email, @Query("service") final String countryCode);

    /**
     * The email goes in the form body and service in the query string.
     */
    @FormUrlEncoded
    @POST("api/ruutu/session")
    Single<TokenDomain> getRuutuSession(@Field("userEmail") final String email, @Query("service") final String service);

    /**
     * countryCode is sent as service in the query; both ids go in the form body.
     */
    @FormUrlEncoded
    @POST("api/v1/vod/license_tokens")
    Single<JwtResponse> getVodToken(@Query("service") final String countryCode, @Field("provider_id") final String providerId, @Field("external_product_id") final String externalProductId);

    /**
     * Both arguments are query parameters; countryCode is sent as service.
     */
    @GET("api/v1/products/external_mapping")
    Single<VodMappingResponse> getProductMapping(@Query("service") final String countryCode, @Query("vod_provider") final String vodProvider);

}
