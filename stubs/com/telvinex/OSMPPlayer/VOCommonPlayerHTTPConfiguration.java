/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerHTTPConfiguration {
    VO_OSMP_RETURN_CODE setHTTPVerificationInfo(VOOSMPVerificationInfo info);

    VO_OSMP_RETURN_CODE setHTTPRetryTimeout(int time);

    VO_OSMP_RETURN_CODE enableHTTPGzipRequest(boolean enable);

    VO_OSMP_RETURN_CODE setHTTPProxy(VOOSMPHTTPProxy proxy);

    VO_OSMP_RETURN_CODE setHTTPHeader(String headerName, String headerValue);
}
