/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE;

public interface VOCommonPlayerRTSPConfiguration {
    VO_OSMP_RETURN_CODE setRTSPConnectionType(VO_OSMP_RTSP_CONNECTION_TYPE type);

    VO_OSMP_RETURN_CODE enableRTSPOverHTTP(boolean enable);

    VO_OSMP_RETURN_CODE setRTSPOverHTTPConnectionPort(int port);

    VO_OSMP_RETURN_CODE setRTSPMaxSocketErrorCount(int count);

    VO_OSMP_RETURN_CODE setRTSPConnectionTimeout(int time);
}
