/*
 * Decodes a channel list reply into Channel objects and collects the VOD products listed under
 * each channel's categories. Gson maps the JSON into ChannelsResponse. Each channel item becomes a
 * Channel with one ChannelStream per live service, and its categories become VodProduct entries
 * keyed by service id, plus a per-channel list of those ids. Both collections are written to
 * DatabaseHelper before onResult receives the channels; any exception along the way, or a failed
 * request, goes to onError instead.
 */
package com.valtavo.matkatv.service.parser;

import android.util.Log;
import android.util.SparseArray;

import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.ChannelStream;
import com.valtavo.matkatv.data.VodProduct;
import com.valtavo.matkatv.db.DatabaseHelper;
import com.valtavo.matkatv.service.model.CategoryItem;
import com.valtavo.matkatv.service.model.ChannelItem;
import com.valtavo.matkatv.service.model.LiveService;
import com.valtavo.matkatv.service.model.response.ChannelsResponse;
import com.valtavo.matkatv.service.network.HttpJSONListener;
import com.valtavo.matkatv.service.network.QvikException;
import com.valtavo.matkatv.util.DateUtil;
import com.valtavo.matkatv.util.Func1;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ChannelParser implements HttpJSONListener {

    private static final String LOG_TAG = ChannelParser.class.getSimpleName();
    private final Func1<List<Channel>, Void> onResult;
    private final Func1<Exception, Void> onError;
    private DatabaseHelper database;

    public ChannelParser(Func1<List<Channel>, Void> onResult,
                         Func1<Exception, Void> onError,
                         DatabaseHelper dbHelper) {
        this.onResult = onResult;
        this.onError = onError;
        this.database = dbHelper;
    }

    @Override
    public void handleSuccessJsonResponse(JSONObject json) {
        Log.d(LOG_TAG, "Channels parsing started");

        try {
            Gson gson = new GsonBuilder().setDateFormat(DateUtil.RFC822_DATE_FORMAT.toPattern())
                                         .create();
            ChannelsResponse channelsResponse =
                    gson.fromJson(json.toString(), ChannelsResponse.class);
            List<Channel> channels = new ArrayList<>();
            // Keyed by product service id. SparseArray.append replaces an existing key, so a
            // category listed under two channels is stored once, as the object built last.
            SparseArray<VodProduct> productsById = new SparseArray<>();
            // Maps a channel id to the service ids of its categories, in response order; channels
            // without categories get no entry.
            SparseArray<List<Integer>> channelToProductMapping = new SparseArray<>();

            for (ChannelItem channelItem : channelsResponse.channelList.channels) {
                Channel channel = new Channel(channelItem.id);
                channel.setName(channelItem.title);
                channel.setIconUrl(channelItem.thumbnailUrl);
                // Playable is set from the same authorization flag as isUserAuthorized, so an
                // unauthorized channel is never marked playable here.
                channel.setPlayable(channelItem.isUserAuthorized);
                channel.setIsUserAuthorized(channelItem.isUserAuthorized);
                channel.setRank(channelItem.rank);
                channel.setFavorite(channelItem.favorite);

                if (channelItem.liveService != null) {
                    channel.setCommercial(channelItem.liveService.commercial);
                    // Each live service adds a stream; a null services list or stream throws and
                    // sends the whole parse to onError.
                    for (LiveService service : channelItem.liveService.services) {
                        ChannelStream channelStream = new ChannelStream();
                        channelStream.setChannelId(channelItem.id);
                        channelStream.setServiceId(service.id);
                        channelStream.setBitrate(service.stream.bitrate);
                        channelStream.setStreamType(service.stream.type);
                        channelStream.setProtocol(service.stream.protocol);
                        channelStream.setStreamUrl(service.stream.streamUrl);
                        channelStream.setProtection(service.stream.streamProtection);
                        channel.addChannelStream(channelStream);
                    }
                }

                if (channelItem.recordingService != null) {
                    channel.setRecordingCommercial(channelItem.recordingService.commercial);
                }

                channels.add(channel);

                List<Integer> mapping = new ArrayList<>();
                if (channelItem.categories != null) {
                    for (CategoryItem categoryItem : channelItem.categories) {
                        VodProduct product = new VodProduct();
                        product.setServiceId(categoryItem.id);
                        product.setTitle(categoryItem.title);
                        product.setProductType(categoryItem.type);
                        product.setUserAuthorized(categoryItem.isUserAuthorized);
                        product.setVisible(categoryItem.visible);
                        product.setHybrisId(categoryItem.hybrisId);
                        // Example: channel 5 with categories 12 and 30 adds products 12 and 30 and
                        // the mapping 5 -> [12, 30].
                        productsById.append(product.getServiceId(), product);
                        mapping.add(product.getServiceId());
                    }
                }

                if (mapping.size() > 0) {
                    channelToProductMapping.append(channel.getId(), mapping);
                }
            }
            // Products are written before the mapping, and onResult runs only after both calls
            // return without throwing.
            database.updateProducts(productsById);
            database.updateProductsMapping(channelToProductMapping);
            Log.d(LOG_TAG, "Channels parsing done");
            onResult.call(channels);
        } catch (Exception e) {
            Log.e(LOG_TAG, "Failed to parse channels", e);
            onError.call(e);
        }
    }

    @Override
    public void handleErrorResponse(QvikException e) {
        Log.e(LOG_TAG, "Failed to load channels", e);
        onError.call(e);
    }
}
