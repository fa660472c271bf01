/*
 * Stand-in for the video-player SDK's analytics agent types (the SDK is not here). No event
 * subtype is reported by the stand-in player, so the enum has no constants.
 */
package com.telvinex.OSMPPlayerImpl;

public class VOOSAnalytics {

    public enum VOAC_EVENT_SUBTYPE {
        ;

        private int value;

        public int getValue() {
            return value;
        }
    }
}
