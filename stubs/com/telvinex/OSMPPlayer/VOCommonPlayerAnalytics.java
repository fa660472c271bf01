/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerAnalytics {
    VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable);

    VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid);

    VO_OSMP_RETURN_CODE addAnalyticsInfo(String key, String value);

    VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appId);

    VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener);
}
