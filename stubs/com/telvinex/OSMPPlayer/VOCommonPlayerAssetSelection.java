/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Track lists by asset index; -1 as an index means none. */
public interface VOCommonPlayerAssetSelection {

    interface VOOSMPAssetIndex {
        int getVideoIndex();

        int getAudioIndex();

        int getSubtitleIndex();
    }

    interface VOOSMPAssetProperty {
        int getPropertyCount();

        String getKey(int index);

        Object getValue(int index);
    }

    int getVideoCount();

    int getAudioCount();

    int getSubtitleCount();

    boolean isVideoAvailable(int index);

    boolean isAudioAvailable(int index);

    boolean isSubtitleAvailable(int index);

    VOOSMPAssetIndex getPlayingAsset();

    VOOSMPAssetIndex getCurrentSelection();

    VOOSMPAssetProperty getVideoProperty(int index);

    VOOSMPAssetProperty getAudioProperty(int index);

    VOOSMPAssetProperty getSubtitleProperty(int index);

    VO_OSMP_RETURN_CODE selectVideo(int index);

    VO_OSMP_RETURN_CODE selectAudio(int index);

    VO_OSMP_RETURN_CODE selectSubtitle(int index);

    VO_OSMP_RETURN_CODE commitSelection();

    VO_OSMP_RETURN_CODE clearSelection();

    VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] languages);

    VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] languages);
}
