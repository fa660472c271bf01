/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

/** One player seen through all its interfaces. */
public interface VOCommonPlayer extends VOCommonPlayerControl, VOCommonPlayerStatus, VOCommonPlayerConfiguration,
        VOCommonPlayerHTTPConfiguration, VOCommonPlayerRTSPConfiguration, VOCommonPlayerSubtitle,
        VOCommonPlayerAnalytics, VOCommonPlayerAssetSelection {

    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam param);

    /** Asynchronous: OPEN_FINISHED reports the result. */
    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam param);

    VO_OSMP_STATE getPlayerState();

    VO_OSMP_RETURN_CODE setVolume(float volume);

    /** Null when there is nothing to export. */
    String getAnalyticsExportPacket();
}
