/*
 * Stand-in for the video-player SDK's event listener (the SDK is a closed native renderer that is
 * not here). The event ids forwarded to the app's UI carry the values that
 * TelviNexPlayer.APP_UI_EVENT_ID expects; the others only need to be distinct.
 */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_PLAY_COMPLETE(0x00000001),
        VO_OSMP_CB_VIDEO_START_BUFFER(0x00000003),
        VO_OSMP_CB_VIDEO_STOP_BUFFER(0x00000004),
        VO_OSMP_CB_AUDIO_START_BUFFER(0x00000005),
        VO_OSMP_CB_AUDIO_STOP_BUFFER(0x00000006),
        VO_OSMP_CB_VIDEO_ASPECT_RATIO(0x0000000E),
        VO_OSMP_CB_VIDEO_SIZE_CHANGED(0x0000000F),
        VO_OSMP_CB_CODEC_NOT_SUPPORT(0x00000011),
        VO_OSMP_CB_VIDEO_RENDER_START(0x00000016),
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x02000010),
        VO_OSMP_SRC_CB_SEEK_COMPLETE(0x02000011),
        VO_OSMP_SRC_CB_DRM_FAIL(0x02000050),
        VO_OSMP_SRC_CB_DRM_WARNING(0x02000051),
        VO_OSMP_SRC_CB_PROGRAM_CHANGED(0x02000071),
        VO_OSMP_SRC_CB_PROGRAM_RESET(0x02000072),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_SEEK2LASTCHUNK(0x02000073),
        VO_OSMP_SRC_CB_PD_DOWNLOAD_POSITION(0x02000075),
        VO_OSMP_SRC_CB_PD_BUFFERING_PERCENT(0x02000076),
        VO_OSMP_SRC_CB_PREFERRED_AUDIO_LANGUAGE(0x02000077),
        VO_OSMP_SRC_CB_PREFERRED_SUBTITLE_LANGUAGE(0x02000078),
        VO_OSMP_AD_CB_AD_START(0x03000005),
        VO_OSMP_AD_CB_AD_END(0x03000006),
        VO_OSMP_AD_CB_VIDEO_PROGRESS(0x03000007),
        VO_OSMP_AD_CB_PLAYBACKINFO(0x0300000A),
        VO_OSMP_AD_CB_SKIPPABLE(0x83000010);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Null for an id the app does not know. */
        public static VO_OSMP_CB_EVENT_ID valueOf(int value) {
            for (VO_OSMP_CB_EVENT_ID e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
    }

    VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int nParam1, int nParam2, Object param3);

    VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int nParam1, int nParam2, Object param3);
}
