/* Stand-in for the video-player SDK's analytics export callback (the SDK is not here). */
package com.telvinex.OSMPPlayer;

public interface VOOSMPAnalyticsExportListener {
    void onVOAnalyticsEvent();
}
