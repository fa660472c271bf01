/*
 * Builds the list-row view of a live channel from its program list: which program is on air, how
 * far it has run as a percentage, a time-and-title label for the next one, and a thumbnail. It
 * also builds the player Intent for a channel, whose analytics extra comes from getAnalyticsInfo.
 */
package com.valtavo.matkatv.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.valtavo.matkatv.activity.TelviNexPlayerActivity;
import com.valtavo.matkatv.data.Channel;
import com.valtavo.matkatv.data.ChannelStream;
import com.valtavo.matkatv.data.LiveChannel;
import com.valtavo.matkatv.data.Program;
import com.valtavo.matkatv.model.MediaType;
import com.valtavo.matkatv.model.StreamSelector;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class ChannelUtil {

    /**
     * Both formats use the default locale and time zone; the first is for programs airing today,
     * the second adds day and month.
     */
    public static final SimpleDateFormat CHANNEL_PROGRAM_TODAY = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat CHANNEL_PROGRAM_OTHER_DAY = new SimpleDateFormat("dd.MM HH:mm");

    /**
     * Only the first two programs are looked at, and the first is treated as the earliest.
     */
    public static LiveChannel getLiveChannel(Channel channel, List<Program> programs) {
        LiveChannel liveChannel = new LiveChannel();
        liveChannel.setChannel(channel);

        String nextProgram = "";
        String thumbnailUrl = "";
        Program current = null;
        float currentProgress = 0;

        // A null or empty list leaves current null, progress 0 and both strings empty.
        if (!ListUtil.isEmpty(programs)) {
            Calendar dateNow = Calendar.getInstance();

            Program firstProgram = programs.get(0);

            // A first program that started before now is treated as on air, with the second as
            // next; one that has not started yet becomes the next program and nothing is current.
            if (firstProgram.getAirDate().getTime() < dateNow.getTime().getTime()) {
                current = firstProgram;
                currentProgress = getCurrentProgramProgress(current);

                if (programs.size() > 1) {
                    Program secondProgram = programs.get(1);
                    nextProgram = getFormattedTitle(secondProgram);
                }
            } else {
                nextProgram = getFormattedTitle(firstProgram);
            }

            // The thumbnail comes from the first program whether or not it is on air.
            if (firstProgram.getThumbnailURL() != null) {
                thumbnailUrl = firstProgram.getThumbnailURL();
            }
        }

        liveChannel.setCurrentProgram(current);
        liveChannel.setNextProgram(nextProgram);
        liveChannel.setCurrentProgramProgress(currentProgress);
        liveChannel.setThumbnailUrl(thumbnailUrl);

        return liveChannel;
    }

    /**
     * Prefixes the title with its air time, e.g. "20:00 News" for today; the dd.MM HH:mm form is
     * used when the air date's day of month, month or year is greater than today's.
     */
    private static String getFormattedTitle(Program program) {

        Calendar dateNow = Calendar.getInstance();
        Calendar dateCheck = Calendar.getInstance();

        dateCheck.setTime(program.getAirDate());

        SimpleDateFormat channelProgramFormat = CHANNEL_PROGRAM_TODAY;
        if (dateCheck.get(Calendar.DAY_OF_MONTH) > dateNow.get(Calendar.DAY_OF_MONTH) || dateCheck.get(Calendar.MONTH) > dateNow.get(Calendar.MONTH) || dateCheck.get(Calendar.YEAR) > dateNow.get(Calendar.YEAR)) {
            channelProgramFormat = CHANNEL_PROGRAM_OTHER_DAY;
        }

        return channelProgramFormat.format(program.getAirDate().getTime()) + ' ' + program.getTitle();
    }

    /**
     * Duration is in seconds, so it is scaled to milliseconds before dividing the elapsed time;
     * e.g. 3600 s with 900 s elapsed gives 0.25, returned as 25. A zero duration, or a fraction
     * outside 0 to 1, gives 0.
     */
    private static float getCurrentProgramProgress(Program program) {
        float duration = program.getDuration();
        float durationinMillis = duration * 1000;
        float currentProgress = 0;
        if (durationinMillis != 0) {
            long timeNow = System.currentTimeMillis();
            currentProgress = (float) (timeNow - program.getAirDate().getTime()) / durationinMillis;
        }

        return currentProgress < 0 || currentProgress > 1 ? 0 : currentProgress * 100;
    }

    @NonNull
    public static Intent getChannelPlayerIntent(Context context, LiveChannel liveChannel) {
        Channel channel = liveChannel.getChannel();

        Intent playerIntent = new Intent(context, TelviNexPlayerActivity.class);
        playerIntent.putExtra("playbackDuration", 0L);
        playerIntent.putExtra("media_type", MediaType.MEDIA_TYPE_CHANNEL);
        playerIntent.putExtra("title", channel.getName());
        playerIntent.putExtra("channel_id", channel.getId());
        ChannelStream stream = StreamSelector.getStream(channel.getStreams());
        // A channel with no selectable stream counts as not DRM-protected.
        playerIntent.putExtra("is_drm", stream != null && stream.isProtected());
        playerIntent.putExtra("analytics_info", ChannelUtil.getAnalyticsInfo(liveChannel));

        return playerIntent;
    }

    /**
     * Gives channel name and current program title separated by " - ", or the channel name alone
     * when nothing is on air. Returns an empty string for a null live channel or one without a
     * channel.
     */
    public static String getAnalyticsInfo(LiveChannel liveChannel) {
        String analyticsInfo = "";
        if (liveChannel != null) {
            Channel channel = liveChannel.getChannel();
            if (channel != null && liveChannel.getCurrentProgram() != null) {
                analyticsInfo = channel.getName() + " - " + liveChannel.getCurrentProgram().getTitle();
            } else if (channel != null) {
                analyticsInfo = channel.getName();
            }
        }
        return analyticsInfo;
    }
}
