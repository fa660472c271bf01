package com.telvinex.AppPlayerCommonFeatures;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType;

/**
 * The functions in this class are simple wrapper of the functions in CommonPlayerAssetSelection.
 * Application can use these functions if the application can only support limited asset count.
 */
public class APPCommonPlayerAssetHelper {

    /**
     * Chooses whether a helper call goes to the video, audio or subtitle method of the player.
     */
    public enum AssetType {
        Asset_Video,
        Asset_Audio,
        Asset_Subtitle
    }

    /**
     * In getAssetIndex, Asset_Playing reads getPlayingAsset and Asset_Selected reads
     * getCurrentSelection.
     */
    public enum AssetStatus {
        Asset_Playing,
        Asset_Selected
    }

    /**
     * Null until setPlayer is called. Every method checks it first and returns -1, false, null or
     * VO_OSMP_ERR_STATUS instead of calling through.
     */
    protected VOCommonPlayerAssetSelection m_osmpAsset;

    public APPCommonPlayerAssetHelper() {
    }

    /**
     * Set the player for the assetHelper to use for query and select asset.
     *
     * @param asset
     *      The player which can return the asset for tracks query, select, etc. operation.
     */
    public void setPlayer(VOCommonPlayer asset) {
        // Passing null puts the helper back into the no-player state.
        m_osmpAsset = asset;
    }

    /**
     * Get asset count of the specified track type. If the specified track type is invalid, it will return 0.
     *
     * @param type
     *      The track type by which the asset count will be returned.
     * @return count
     *      If succeeded, the available asset count is returned, 0 means no assets, if -1, means no player.
     */
    public int getAssetCount(AssetType type) {
        if(null == m_osmpAsset) {
            return -1;
        }
        // Stays 0 when the type matches no branch, for example a null type.
        int count = 0;
        if (type == AssetType.Asset_Video) {
            count = m_osmpAsset.getVideoCount();
        }
        if (type == AssetType.Asset_Audio) {
            count = m_osmpAsset.getAudioCount();
        }
        if (type == AssetType.Asset_Subtitle) {
            count = m_osmpAsset.getSubtitleCount();
        }

        return count;
    }

    /**
     * Check the specified track is available for selection.
     *
     * @param type
     *      The track type by which the availability will be checked.
     * @param index
     *      The track index.
     * @return true if the specified track is available for selection, otherwise
     *      return false in case of failure like no player.
     */
    public boolean isTrackAvailable(AssetType type, int index) {
        if(null == m_osmpAsset) {
            return false;
        }

        // Also stays false when the type matches no branch.
        boolean result = false;
        if (type == AssetType.Asset_Video) {
            result = m_osmpAsset.isVideoAvailable(index);
        }

        if (type == AssetType.Asset_Audio) {
            result = m_osmpAsset.isAudioAvailable(index);
        }

        if (type == AssetType.Asset_Subtitle) {
            result = m_osmpAsset.isSubtitleAvailable(index);
        }

        return result;
    }

    /**
     * Get asset indexes of playing/selected of the available tracks.
     *
     * @param type
     *      The desired track type.
     * @param status
     *      Playing/selected status.
     * @return track index
     *      If succeeded, the track index is returned.
     */
    public int getAssetIndex(AssetType type, AssetStatus status) {
        if(null == m_osmpAsset) {
            return -1;
        }

        // Stays null when the status matches neither branch, which leads to the -1 below.
        VOCommonPlayerAssetSelection.VOOSMPAssetIndex assetIndex = null;
        if (status == AssetStatus.Asset_Playing) {
            assetIndex = m_osmpAsset.getPlayingAsset();
        }

        if (status == AssetStatus.Asset_Selected) {
            assetIndex = m_osmpAsset.getCurrentSelection();
        }

        if (null == assetIndex) {
            return -1;
        }

        // -1 covers three cases: no player, no index object and an unmatched type. Callers cannot
        // tell them apart from the return value.
        int result = -1;
        if (type == AssetType.Asset_Video) {
            result = assetIndex.getVideoIndex();
        }
        if (type == AssetType.Asset_Audio) {
            result = assetIndex.getAudioIndex();
        }
        if (type == AssetType.Asset_Subtitle) {
            result = assetIndex.getSubtitleIndex();
        }

        return result;
    }

    /**
     * Get the Property for the track of the specified type and index.
     *
     * @param type
     *      The desired track type.
     * @param index
     *      The desired track index.
     * @return property
     *      If succeeded, the asset property is returned, otherwise return null.
     */
    public VOCommonPlayerAssetSelection.VOOSMPAssetProperty getAssetProperty(AssetType type, int index) {
        if(null == m_osmpAsset) {
            return null;
        }

        // Also stays null when the type matches no branch.
        VOCommonPlayerAssetSelection.VOOSMPAssetProperty property = null;
        if (type == AssetType.Asset_Video) {
            property = m_osmpAsset.getVideoProperty(index);
        }
        if (type == AssetType.Asset_Audio) {
            property = m_osmpAsset.getAudioProperty(index);
        }
        if (type == AssetType.Asset_Subtitle) {
            property = m_osmpAsset.getSubtitleProperty(index);
        }

        return property;
    }

    /**
     *  Select the track of the specified type and index.
     *
     * @param type
     *      The specify track type.
     * @param index
     *      The specify track index.
     * @return VOOSMPReturnCode
     *      If succeeded, the return code is VO_OSMP_ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE selectAsset(AssetType type, int index) {
        if(null == m_osmpAsset) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }

        // An unmatched type returns VO_OSMP_ERR_IMPLEMENT, which differs from the
        // VO_OSMP_ERR_STATUS used when no player is set.
        VOOSMPType.VO_OSMP_RETURN_CODE result = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (type == AssetType.Asset_Video) {
            result = m_osmpAsset.selectVideo(index);
        }

        if (type == AssetType.Asset_Audio) {
            result = m_osmpAsset.selectAudio(index);
        }

        if (type == AssetType.Asset_Subtitle) {
            result = m_osmpAsset.selectSubtitle(index);
        }

        return result;
    }

    /**
     * Configure track selection.
     *
     * @return VOOSMPReturnCode
     *      If succeeded, the return code is VO_OSMP_ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE commitSelection() {
        if(null == m_osmpAsset) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        // Selections made through selectAsset are passed on here as one commit. clearSelection
        // discards the ones that have not been committed.
        return m_osmpAsset.commitSelection();
    }

    /**
     * Clear all selected assets that have not been committed.
     *
     * @return VOOSMPReturnCode
     *      If succeeded, the return code is VO_OSMP_ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE clearSelection() {
        if(null == m_osmpAsset) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        return m_osmpAsset.clearSelection();
    }

    /**
     * Configure player to prefer the audio language according to the specified language,
     * when a preference on audio selection is needed, player will select asset whose language is highest ranked in the list.
     *
     * @param audioLang
     *      Array of preferred audio language, in the format of ISO 639-3 codes as defined in SMIL 3.0 system-language.
     * @return VOOSMPReturnCode
     *      If succeeded, the return code is VO_OSMP_ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setPreferredAudioLanguage(String[] audioLang) {
        if(null == m_osmpAsset) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        // Order in the array is the ranking: the first entry is preferred most.
        return m_osmpAsset.setPreferredAudioLanguage(audioLang);
    }

    /**
     * Configure player to prefer the subtitle language according to the specified language.
     * when a preference on subtitle selection is needed, player will select asset whose language is highest ranked in the list.
     *
     * @param subtitleLang
     *      Array of preferred subtitle language, in the format of ISO 639-3 codes as defined in SMIL 3.0 system-language.
     * @return VOOSMPReturnCode
     *      If succeeded, the return code is VO_OSMP_ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setPreferredSubtitleLanguage(String[] subtitleLang) {
        if(null == m_osmpAsset) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        return m_osmpAsset.setPreferredSubtitleLanguage(subtitleLang);
    }
}
