/*
 * Stand-in for the video-player SDK's type holder (the SDK is a closed native renderer that is not
 * here). Only the enums and constants that the app's code uses, with the values it relies on.
 */
package com.telvinex.OSMPPlayer;

public class VOOSMPType {

    public enum VO_OSMP_RETURN_CODE {
        VO_OSMP_ERR_NONE(0),
        VO_OSMP_ERR_STATUS(0x80000002),
        VO_OSMP_ERR_IMPLEMENT(0x80000004);

        private final int value;

        VO_OSMP_RETURN_CODE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum VO_OSMP_PLAYER_ENGINE {
        VO_OSMP_VOME2_PLAYER(0),
        VO_OSMP_PLAYER_ENGINE_MAX(-1);

        private final int value;

        VO_OSMP_PLAYER_ENGINE(int value) {
            this.value = value;
        }

        /** An unknown value gives the MAX sentinel. */
        public static VO_OSMP_PLAYER_ENGINE valueOf(int value) {
            for (VO_OSMP_PLAYER_ENGINE e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            return VO_OSMP_PLAYER_ENGINE_MAX;
        }
    }

    public enum VO_OSMP_STATE {
        VO_OSMP_STATE_UNINITIALIZED,
        VO_OSMP_STATE_OPENED
    }

    public enum VO_OSMP_STATUS {
        VO_OSMP_STATUS_LOADING,
        VO_OSMP_STATUS_PLAYING,
        VO_OSMP_STATUS_PAUSED,
        VO_OSMP_STATUS_STOPPED
    }

    public enum VO_OSMP_SRC_FLAG {
        VO_OSMP_FLAG_SRC_OPEN_ASYNC
    }

    public enum VO_OSMP_SRC_FORMAT {
        VO_OSMP_SRC_AUTO_DETECT,
        VO_OSMP_SRC_FFSTREAMING_PUSHPD
    }

    /** Bit flags: one video and one audio decoder are OR-ed into the open parameters. */
    public enum VO_OSMP_DECODER_TYPE {
        VO_OSMP_DEC_VIDEO_SW(0x00000001),
        VO_OSMP_DEC_VIDEO_MEDIACODEC(0x00000008),
        VO_OSMP_DEC_AUDIO_SW(0x00010000);

        private final int value;

        VO_OSMP_DECODER_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_DECODER_TYPE valueOf(int value) {
            for (VO_OSMP_DECODER_TYPE e : values()) {
                if (e.value == value) {
                    return e;
                }
            }
            throw new IllegalArgumentException("Unknown decoder type " + value);
        }
    }

    public enum VO_OSMP_PREFERENCE {
        VO_OSMP_PREF_BA_START_FAST,
        VO_OSMP_PREF_BA_START_DEFAULT,
        VO_OSMP_PREF_STOP_KEEP_LAST_FRAME,
        VO_OSMP_PREF_NO_STOP_KEEP_LAST_FRAME,
        VO_OSMP_PREF_SEEK_PRECISE,
        VO_OSMP_PREF_NO_SEEK_PRECISE,
        VO_OSMP_PREF_SELECT_AUDIO_SWITCH_IMMEDIATELY,
        VO_OSMP_PREF_NO_SELECT_AUDIO_SWITCH_IMMEDIATELY,
        VO_OSMP_PREF_DECODE_1ST_FRAME_ASAP,
        VO_OSMP_PREF_DECODE_1ST_FRAME_NORMAL,
        VO_OSMP_PREF_CONNECTION_IPV4_PRIOR,
        VO_OSMP_PREF_CONNECTION_IPV6_PRIOR,
        VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_ON,
        VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_OFF
    }

    /** Option selections map to these by ordinal. */
    public enum VO_OSMP_RENDER_TYPE {
        VO_OSMP_RENDER_TYPE_NATIVE_WINDOW;

        public static VO_OSMP_RENDER_TYPE valueOf(int value) {
            return values()[Math.max(0, Math.min(value, values().length - 1))];
        }
    }

    public enum VO_OSMP_HDCP_POLICY {
        VO_OSMP_HDCP_POLICY_NONE;

        public static VO_OSMP_HDCP_POLICY valueOf(int value) {
            return values()[Math.max(0, Math.min(value, values().length - 1))];
        }
    }

    public enum VO_OSMP_RTSP_CONNECTION_TYPE {
        VO_OSMP_RTSP_CONNECTION_AUTOMATIC;

        public static VO_OSMP_RTSP_CONNECTION_TYPE valueOf(int value) {
            return values()[Math.max(0, Math.min(value, values().length - 1))];
        }
    }

    public enum VO_OSMP_HORIZONTAL {
        VO_OSMP_CENTER;

        public static VO_OSMP_HORIZONTAL valueOf(int value) {
            return values()[Math.max(0, Math.min(value, values().length - 1))];
        }
    }

    public enum VO_OSMP_VERTICAL {
        VO_OSMP_BOTTOM;

        public static VO_OSMP_VERTICAL valueOf(int value) {
            return values()[Math.max(0, Math.min(value, values().length - 1))];
        }
    }

    public enum VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE {
        VO_OSMP_AUDIO_EFFECT_ENDPOINT_HEADPHONE
    }
}
