/*
 * Integer constants distinguishing channel, video-on-demand and recording media.
 */
package com.valtavo.matkatv.model;

public class MediaType {
    public static final int MEDIA_TYPE_CHANNEL   = 0;
    public static final int MEDIA_TYPE_VOD       = 1;
    public static final int MEDIA_TYPE_RECORDING = 2;
}
