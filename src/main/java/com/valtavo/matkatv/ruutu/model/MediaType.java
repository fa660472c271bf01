/*
 * Media kinds, each paired with a lowercase key string that toString returns and fromString maps
 * back to the constant.
 */
package com.valtavo.matkatv.ruutu.model;

public enum MediaType {

    Series("series"),
    SportSeries("sport_series"),
    VideoEpisode("video_episode"),
    VideoClip("video_clip"),
    Broadcast("broadcast"),
    LiveStream("live_stream");

    private final String value;

    MediaType(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }

    /**
     * Compares str case-insensitively against each key in declaration order, so "LIVE_STREAM"
     * gives LiveStream. An unknown string gives null, and so does null itself, because
     * equalsIgnoreCase(null) is false.
     */
    public static MediaType fromString(String str) {
        if (Series.toString().equalsIgnoreCase(str)) {
            return Series;
        } else if (SportSeries.toString().equalsIgnoreCase(str)) {
            return SportSeries;
        } else if (VideoEpisode.toString().equalsIgnoreCase(str)) {
            return VideoEpisode;
        } else if (VideoClip.toString().equalsIgnoreCase(str)) {
            return VideoClip;
        } else if (Broadcast.toString().equalsIgnoreCase(str)) {
            return Broadcast;
        } else if (LiveStream.toString().equalsIgnoreCase(str)) {
            return LiveStream;
        }
        return null;
    }
}
