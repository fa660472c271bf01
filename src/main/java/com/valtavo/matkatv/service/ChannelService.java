/*
 * Keeps an in-memory map of channels by id and serves reactive queries over stored channels and
 * server stream lists. The map is filled lazily from the local database, and it is rebuilt
 * whenever a server channel download succeeds. The public loadChannels decides whether a refresh
 * is due. The private overload then sends the request, and its parser calls back into listeners
 * that write the database, rebuild the map, record the update time and clear the loading flag.
 * Channel and recording stream lookups share one filter that keeps playable http(s) streams sorted
 * by bitrate. Database-backed queries run on the io scheduler and deliver on the Android main
 * thread.
 */
package com.valtavo.matkatv.service;

import android.text.TextUtils;
import android.util.Log;

import com.valtavo.matkatv.App;
import com.valtavo.matkatv.R;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.ChannelStream;
import com.valtavo.matkatv.data.LiveChannel;
import com.valtavo.matkatv.service.model.response.FavoritesResponse;
import com.valtavo.matkatv.service.model.response.StreamResponse;
import com.valtavo.matkatv.service.model.response.json.StreamItem;
import com.valtavo.matkatv.service.parser.ChannelParser;
import com.valtavo.matkatv.util.ChannelUtil;
import com.valtavo.matkatv.util.EventBus;
import com.valtavo.matkatv.util.Func1;
import com.valtavo.matkatv.util.ListUtil;

import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.methods.HttpGet;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("SameParameterValue")
public class ChannelService extends BaseService {

    /**
     * Type value a stream item must have for filterStreams to keep it.
     */
    private static final String STREAM_PLAYABLE = "PlayableStream";
    /**
     * One hour in milliseconds; loadChannels downloads again once this much time has passed since
     * the last successful update.
     */
    private static final long CHANNEL_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(1);

    private final String LOG_TAG = ChannelService.class.getSimpleName();
    /**
     * Channel id to channel. updateChannelCache fills it from the database while the map is empty,
     * and the success listener clears and refills it after each download; only updateChannelCache
     * locks on it.
     */
    private final Map<Integer, Channel> cacheChannels = new HashMap<>();

    /**
     * Set by the private loadChannels before the request goes out and cleared by both listeners,
     * so further loadChannels calls return at once while a request is outstanding.
     */
    private boolean isLoadingChannels = false;

    public ChannelService(App app) {
        super(app);
    }

    /**
     * Fills the cache from the database if it is empty, then looks the id up. An unknown id is
     * logged with a stack trace and yields a placeholder with id -1 and an empty name, so callers
     * never get null.
     */
    public Channel getChannel(int channelId) {
        updateChannelCache();
        Channel channel = cacheChannels.get(channelId);
        if (channel == null) {
            Log.e(LOG_TAG, "No channel! " + channelId, new Exception());
            channel = new Channel(-1);
            channel.setName("");
        }
        return channel;
    }

    /**
     * A download starts when forced, when the cache is still empty after reading the database, or
     * when the last success is at least an hour old. For example, an update 90 minutes ago
     * triggers one, and an update 30 minutes ago does not unless forced.
     */
    public void loadChannels(final boolean forceReload) {
        if (isLoadingChannels) {
            Log.d(LOG_TAG, "Already loading channels. Skipping.");
            return;
        }

        // Reading the database first means only an empty database, not merely a cold cache, forces
        // a download.
        updateChannelCache();

        if (forceReload || cacheChannels.isEmpty() ||
                System.currentTimeMillis() - app.settings.getChannelLastUpdateAt() >= CHANNEL_UPDATE_INTERVAL) {
            Func1<List<Channel>, Void> successListener = result -> {
                Log.d(LOG_TAG, "update channels to DB");
                app.database.updateChannels(result);

                Log.d(LOG_TAG, "Caching channels.");
                // Clearing before refilling drops channels missing from the new result.
                cacheChannels.clear();
                for (Channel channel : result) {
                    cacheChannels.put(channel.getId(), channel);
                }

                for (Channel channel : result) {
                    if (TextUtils.isEmpty(channel.getIconUrl())) {
                        Log.e(LOG_TAG, "Icon url is empty for channel " + channel.getName());
                    }
                }

                // The timestamp is written only on success, so after a failure the hour check
                // still fails and the next call retries.
                app.settings.setChannelLastUpdateAt(System.currentTimeMillis());
                EventBus.getInstance().dispatchEvent(EventBus.VOD_CHANNELS_UPDATE_FINISHED);
                isLoadingChannels = false;

                return null;
            };
            // Failure also dispatches the finished event, so listeners that saw the started event
            // are released.
            Func1<Exception, Void> failureListener = exception -> {
                isLoadingChannels = false;
                EventBus.getInstance().dispatchEvent(EventBus.VOD_CHANNELS_UPDATE_FINISHED);
                return null;
            };

            loadChannels(successListener, failureListener);
        }
    }

    /**
     * Sets the loading flag, then adds full output, the included sub-resources and all stream
     * protection types to the service parameters. It announces the start and hands the JSON
     * response to a ChannelParser that calls the given listeners.
     */
    private void loadChannels(final Func1<List<Channel>, Void> successListener, final Func1<Exception, Void> failureListener) {
        Log.d(LOG_TAG, "Load channels started.");
        isLoadingChannels = true;

        List<NameValuePair> params = getServiceParam();
        params.add(new BasicNameValuePair("output", "full"));
        params.add(new BasicNameValuePair("include", "product,categories,liveservice,recordingservice"));
        params.add(new BasicNameValuePair("stream_protection", "all"));
        eventBus.dispatchEvent(EventBus.VOD_CHANNELS_UPDATE_STARTED);

        ChannelParser parser = new ChannelParser(successListener, failureListener, app.database);

        HttpGet httpGet = new HttpGet(createUrl(R.string.path_channel, params));
        app.webService.requestServiceJSON(httpGet, parser);
    }

    /**
     * Adds or removes the favorite on the server for the current username; the local database is
     * not changed here.
     */
    public Single<FavoritesResponse> setChannelFavorite(int channelId, boolean add) {
        return app.serverApi.setFavorites(app.settings.getUsername(), channelId, SERVICE, add);
    }

    /**
     * Reads all channels or only favorites from the database and keeps the selected ones that have
     * at least one stream. Each kept channel is paired with its ongoing programs.
     */
    public Single<List<LiveChannel>> getLiveChannelsFromDb(boolean favoriteOnly) {
        Observable<List<Channel>> getChannels = favoriteOnly ?
                Observable.fromCallable(app.database::getFavoriteChannels) :
                Observable.fromCallable(app.database::getChannels);

        return getChannels.flatMapIterable(channels -> channels)
                .filter(channel -> !ListUtil.isEmpty(channel.getStreams()) && channel.isSelected())
                .flatMapSingle(this::getLiveChannel)
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Queries the ongoing programs for the channel when subscribed and combines them through
     * ChannelUtil.getLiveChannel. No scheduler is set, so this runs on the subscriber's thread.
     */
    public Single<LiveChannel> getLiveChannel(Channel channel) {
        return Single.fromCallable(() -> app.database.getOnGoingProgramsForChannel(channel.getId()))
                .map(onGoingPrograms -> ChannelUtil.getLiveChannel(channel, onGoingPrograms));
    }

    /**
     * Same selection rule as getLiveChannelsFromDb (selected and has streams), without program
     * data.
     */
    public Single<List<Channel>> getChannels() {
        return Observable.fromCallable(app.database::getChannels)
                .flatMapIterable(channels -> channels)
                .filter(channel -> !ListUtil.isEmpty(channel.getStreams()) && channel.isSelected())
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches the channel's streams from the server, filters and orders them through
     * filterStreams, and converts each one to a ChannelStream tagged with the channel id.
     */
    public Single<List<ChannelStream>> loadChannelStreams(int channelId) {
        return filterStreams(app.serverApi.getChannelStreams(channelId, SERVICE))
                .map(streamItem -> ChannelStream.convert(channelId, streamItem))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as loadChannelStreams, with the recording id used as the tag.
     */
    public Single<List<ChannelStream>> loadRecordingStreams(String recordingId) {
        return filterStreams(app.serverApi.getRecordingStreams(recordingId, SERVICE))
                .map(streamItem -> ChannelStream.convert(recordingId, streamItem))
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Flattens the response data, then keeps PlayableStream items whose transport is http or
     * https. It sorts them by ascending bitrate, so bitrates 3000, 800 and 1500 come out as 800,
     * 1500, 3000; sorted waits for the whole list before emitting.
     */
    private Observable<StreamItem> filterStreams(Single<StreamResponse> getStreams) {
        return getStreams.toObservable()
                .flatMapIterable(streamResponse -> streamResponse.data)
                .filter(streamItem -> streamItem.type.equals(STREAM_PLAYABLE))
                .filter(streamItem -> (streamItem.attributes.transportProtocol.equals("http") ||
                        streamItem.attributes.transportProtocol.equals("https")))
                .sorted((a, b) -> Integer.compare(a.attributes.bitrate, b.attributes.bitrate));
    }

    /**
     * Loads only while the map is empty, so after the first fill, database changes reach the map
     * only through the download success path.
     */
    private void updateChannelCache() {
        synchronized (cacheChannels) {
            if (cacheChannels.size() == 0) {
                List<Channel> channels = app.database.getChannels();
                HashMap<Integer, Channel> map = new HashMap<>();
                for (Channel channel : channels) {
                    map.put(channel.getId(), channel);
                }
                cacheChannels.putAll(map);
            }
        }
    }
}
