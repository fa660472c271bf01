/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATUS;

/** Positions and durations in milliseconds. */
public interface VOCommonPlayerStatus {
    VO_OSMP_STATUS getPlayerStatus();

    long getPosition();

    long getMinPosition();

    long getMaxPosition();

    long getDuration();

    boolean isLiveStreaming();
}
