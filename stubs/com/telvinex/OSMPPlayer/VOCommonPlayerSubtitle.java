/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;

public interface VOCommonPlayerSubtitle {
    VO_OSMP_RETURN_CODE enableSubtitle(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitlePath(String path);

    VO_OSMP_RETURN_CODE resetSubtitleParameter();

    VO_OSMP_RETURN_CODE setSubtitleBoundingBox(int topPercent, int leftPercent, int bottomPercent, int rightPercent);

    VO_OSMP_RETURN_CODE setSubtitleTrim(String trim);

    VO_OSMP_RETURN_CODE enableSubtitleAutoAdjustment(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitleGravity(VO_OSMP_HORIZONTAL horizontal, VO_OSMP_VERTICAL vertical);

    VO_OSMP_RETURN_CODE setSubtitleFontSizeScale(int scale);

    VO_OSMP_RETURN_CODE setSubtitleFontOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleFontColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleFontBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontEdgeType(int type);

    VO_OSMP_RETURN_CODE setSubtitleFontName(String name);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundOpacity(int alpha);

    VO_OSMP_RETURN_CODE setSubtitleWindowBackgroundColor(int color);

    VO_OSMP_RETURN_CODE setSubtitleFontUnderline(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitleFontBold(boolean enable);

    VO_OSMP_RETURN_CODE setSubtitleFontItalic(boolean enable);
}
