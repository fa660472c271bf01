/*
 * Java side of the native player bridge, built around a VOCommonPlayerImpl that receives native
 * events through osmpCallBack while calls go down through the protected native methods. loadJNI
 * must succeed once per process before any native method is used; it records success in the static
 * mJNILoaded flag, which setSubtitlePath checks first. setSubtitlePath sends two parameters in
 * order: a scratch directory taken from the system temp location, then the normalized subtitle
 * path. destroy only drops the back-reference to the player.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.OSMPUtils.voLog;

import java.io.File;
import java.io.IOException;

public class VOCommonPlayerJNI {
    private static final String TAG = "@@@VOCommonPlayerJNI";
    /**
     * Library name used only for the fallback load in loadJNI.
     */
    private final static String LIB_NAME = "voOSPlayer";
    /**
     * Shared by every instance and written only by loadJNI; it becomes true once a load succeeds
     * and stays false after a failure, so a later loadJNI call tries again.
     */
    public static boolean mJNILoaded;
    /**
     * Target of native events; cleared by destroy, after which osmpCallBack would throw
     * NullPointerException.
     */
    private VOCommonPlayerImpl mPlayerImpl = null;
    /**
     * Nothing in this class assigns it, so it starts and stays at zero here; isAvailable treats
     * any nonzero value as a live native context.
     */
    private long nativeContext_ = 0;

    public VOCommonPlayerJNI(VOCommonPlayerImpl playerImpl) {
        mPlayerImpl = playerImpl;
    }

    /**
     * Only the Java back-reference is dropped; no native method is called here.
     */
    public void destroy() {
        mPlayerImpl = null;
    }

    /**
     * Reports whether a native context exists, which is separate from whether the library is
     * loaded; mJNILoaded tracks that.
     */
    public boolean isAvailable() {
        return 0 != nativeContext_;
    }

    /**
     * Hands the event ID, two numeric parameters and an object unchanged to the player
     * implementation; it must not run after destroy.
     */
    private void osmpCallBack(int nID, long param1, long param2, Object param3) {
        mPlayerImpl.onVOEventInternal(nID, param1, param2, param3);
    }

    /**
     * Returns the native result of setting the subtitle path. It returns 0 for an empty url
     * without touching native state, or a fixed error code when the library is not loaded. A null
     * url throws NullPointerException at toLowerCase.
     */
    public int setSubtitlePath(String url) {
        if (!mJNILoaded) {
            // The library check comes first, so without a loaded library even an empty url gets
            // this error rather than 0.
            return -2147483633;
        }

        int vndIndex;
        // The lowercased copy is used only for the case-insensitive prefix test; the path itself
        // is cut from the original url so its case is kept.
        String localUrl = url.toLowerCase();
        if (url.length() <= 0) {
            return 0;
        }

        if (localUrl.startsWith("file:///")) {
            localUrl = url.substring(7);
        }
        else {
            localUrl = url;
        }

        try {
            // The temp file is created only to learn the system temp directory and is deleted at
            // once. For a path such as /cache/subtitle_downloaded123.sdld, the cut at the last
            // slash leaves /cache.
            File tempFile = File.createTempFile("subtitle_downloaded", ".sdld");
            tempFile.delete();
            String localFilePath = tempFile.getPath();
            vndIndex = localFilePath.lastIndexOf("/");
            // When the last slash is absent or at index 0, the full file path is sent as the
            // directory unchanged.
            if (vndIndex > 0) {
                localFilePath = localFilePath.substring(0, vndIndex);
            }
            // subtitle download directory
            nativeSetParam(110L, localFilePath);
        } catch (IOException e) {
            // On failure the directory parameter is skipped, but the subtitle path below is still
            // set.
            e.printStackTrace();
        }
        // subtitle file path
        return nativeSetParam(111L, localUrl);
    }

    /**
     * Passes the event subtype's numeric value and the three objects straight to native code and
     * returns its code unchanged.
     */
    public int reportAnalyticsData(VOOSAnalytics.VOAC_EVENT_SUBTYPE eType, Object voaToken, Object reportSource, Object sourceParam) {
        return native_Analytics_Report(eType.getValue(), voaToken, reportSource, sourceParam);
    }

    /**
     * Tries the library at libPath first, then falls back to loadProductLib with libPath and
     * LIB_NAME. Once a load has succeeded, every later call returns at once without loading again.
     */
    public static boolean loadJNI(String libPath) {
        if (mJNILoaded) {
            return mJNILoaded;
        }
        mJNILoaded = voLoadJNI.loadOneLibInPath(libPath);
        if (mJNILoaded) {
            return mJNILoaded;
        }
        mJNILoaded = voLoadJNI.loadProductLib(libPath, LIB_NAME);
        // A failure is logged only when both load attempts fail.
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
        }
        return mJNILoaded;
    }

    /**
     * The bodies of these declarations live in the native library, so calling one before loadJNI
     * succeeds throws UnsatisfiedLinkError. They are protected, so only this class, its subclasses
     * and package code reach them.
     */
    protected native int nativeInit(int playerType, Object initParam);

    protected native int nativeDestroy();

    protected native boolean nativeHasNeon();

    protected native int nativeGetNumberOfCores();

    protected native long nativeGetMaxCPUFrequency();

    protected native String nativeGetVersion(int versionType);

    protected native void nativeOnLog(int level, String tag, String msg);

    protected native Object nativeGetParam(long level, Object param);

    /**
     * Generic parameter setter keyed by a numeric ID; setSubtitlePath calls it with two such IDs,
     * each with a String value.
     */
    protected native int nativeSetParam(long nivoParamID, Object param);

    protected native int nativeSetHTTPRetryTimeout(int seconds);

    protected native int nativeSetHTTPProxy(Object proxyURL);

    protected native int nativeSetHTTPVerificationInfo(Object generalHTTPVerifyInfo);

    protected native int nativeSetHTTPHeader(String headerField, String headerValue);

    protected native int nativeSetPDConnectionRetryCount(int count);

    protected native int nativePreloadSource();

    protected native int nativeUpdateSourceURL(String url);

    protected native int nativeSetPreference(int preference);

    protected native int nativeOpenSource(long startTime, int launchFlags);

    protected native int nativeOpen(String sourceURL, int sourceType, int launchFlags, Object voSourceParser, Object voDRMInfo);

    protected native int nativeSetLicenseContent(byte[] licenseContent);

    protected native int nativeSetLicenseFilePath(String licenseFilePath);

    protected native int nativeSetDRMUniqueIdentifier(String identifier);

    protected native int nativeSetDRMFilePath(String DRMFilePath);

    protected native int nativeSetPreAgreedLicense(String preAgreedLicense);

    protected native String nativeGetDRMUniqueIdentifier();

    protected native int nativeSetDRMLibrary(String DRMLibraryPath, String APIName);

    protected native int nativePrepare(String sourceUrl, Object drmInfo);

    protected native int nativeStart();

    protected native int nativeStop();

    protected native int nativeClose();

    protected native int nativePause();

    protected native int nativeResume();

    protected native int nativeSuspend(boolean bFromUser);

    protected native int nativeResetSubtitleParameter();

    protected native int nativePreviewSubtitle(String subPath, Object langStr);

    protected native boolean nativeCanPlayIframeOnly();

    protected native int nativeSetPlayIFrameOnly(boolean bSet, float secInterval);

    protected native int nativeMute();

    protected native int nativeUnmute();

    protected native int nativeSetURLQueryString(String queryString);

    protected native int nativeSetSegmentDownloadRetryCount(int retryCount);

    protected native int nativeSetRTSPOverHTTPConnectionPort(int portNum);

    protected native int nativeSetRTSPConnectionType(int type);

    protected native int nativeSetRTSPConnectionPort(Object portNumRange);

    protected native int nativeSetRTSPConnectionTimeout(int RTPConnectionTimeout);

    protected native int nativeSetRTSPMaxSocketErrorCount(int socketErrorCount);

    protected native Object nativeGetPlayingAsset();

    protected native Object nativeGetCurrentSelection();

    protected native Object nativeGetVideoProperty(int index);

    protected native Object nativeGetAudioProperty(int index);

    protected native Object nativeGetSubtitleProperty(int index);

    protected native int nativeSelectVideo(int index);

    protected native int nativeSelectAudio(int index);

    protected native int nativeSelectSubtitle(int index);

    protected native int nativeCommitSelection();

    protected native int nativeClearSelection();

    protected native int nativeGetVideoCount();

    protected native int nativeGetAudioCount();

    protected native int nativeGetSubtitleCount();

    protected native boolean nativeIsVideoAvailable(int index);

    protected native boolean nativeIsAudioAvailable(int index);

    protected native boolean nativeIsSubtitleAvailable(int index);

    protected native int nativeGetPlayerState();

    protected native int nativeGetPlayerStatus();

    protected native long nativeGetPosition();

    protected native long nativeSetPosition(long position);

    protected native int nativeSetHWDecoderMaxResolution(int width, int height);

    protected native boolean nativeIsOutputControlActive(int protocol);

    protected native boolean nativeIsOutputControlEnforce(int protocol);

    protected native int nativeSetViewSize(int width, int height);

    protected native int nativeSetView(Object videoView);

    protected native Object nativeGetRTSPStatistics();

    protected native int nativeSetHDCPPolicy(int minLevel);

    protected native int nativeSetInitialBufferingTime(int milliseconds);

    protected native int nativeSetPlaybackBufferingTime(int milliseconds);

    protected native int nativeSetMaxBufferingTime(int milliseconds);

    protected native int nativeGetValidBufferDuration();

    protected native long nativeSetMinPosition(long msec);

    protected native long nativeGetMinPosition();

    protected native long nativeSetMaxPosition(long msec);

    protected native long nativeGetMaxPosition();

    protected native boolean nativeIsLiveStreaming();

    protected native long nativeGetUTCPosition();

    protected native long nativeSetUTCPosition(long seconds);

    protected native long nativeGetDuration();

    protected native boolean nativeIsThumbnailAvailable();

    protected native int nativeSetThumbnailMaxHeight(int height);

    protected native int nativeSetThumbnailURI(String uri);

    protected native int nativeRequestThumbnails(long start, long end, int count, long mode);

    protected native int nativeGetDownloadStatus(int downloadStrategy);

    protected native int nativeAddConfiguration(String config);

    protected native float nativeGetAnalyticsFPS();

    protected native String nativeGetAnalyticsExportPacket();

    protected native int nativeEnableAnalyticsExportEvent();

    protected native int nativeEnableAnalyticsDisplay(int text);

    protected native Object nativeGetAnalytics(Object voParamId);

    protected native int nativeEnableAnalytics(int bEnable);

    protected native int nativeAddAnalyticsInfo(String szKey, String szValue);

    protected native int nativeStartAnalyticsNotification(int intervalMsec, Object nofity);

    protected native int nativeStopAnalyticsNotification();

    protected native int nativeSetAudioEffectEndpointType(int endPointType);

    protected native int nativeEnableAudioEffect(boolean bEnable);

    protected native int nativeSetDeviceCapabilityByFile(String outputControlCapablityXML);

    protected native int nativeEnableAudioStream(boolean bEnable);

    protected native int nativeEnableVideoStream(boolean bEnable);

    protected native int nativeEnableSubtitle(boolean bEnable);

    protected native int nativeEnablePCMOutput(boolean bEnable);

    protected native int nativeEnableSubtitleAutoAdjustment(boolean bEnable);

    protected native int nativeSetSubtitleTrim(String trim);

    protected native int nativeSetSubtitleFontName(String fontName);

    protected native int nativeSetSubtitleFontSizeScale(int scaleFactor);

    protected native int nativeSetSubtitleFontColor(int fontColor);

    protected native int nativeSetSubtitleFontOpacity(int opacity);

    protected native int nativeSetSubtitleFontBackgroundColor(int bgDFontColor);

    protected native int nativeSetSubtitleFontBackgroundOpacity(int bgOpacity);

    protected native int nativeSetSubtitleWindowBackgroundColor(int windowBgColor);

    protected native int nativeSetSubtitleWindowBackgroundOpacity(int windowBgOpacity);

    protected native int nativeSetSubtitleFontEdgeColor(int fontEdgeColor);

    protected native int nativeSetSubtitleFontEdgeType(int fontEdgeType);

    protected native int nativeSetSubtitleImageSizeScale(int imageSizeScale);

    protected native int nativeSetSubtitleGravity(int gravityX, int gravityY);

    protected native int nativeSetSubtitleBoundingBox(int x, int y, int cx, int cy);

    protected native int nativeStSubtitleFontBold(boolean bold);

    protected native int nativeSetSubtitleFontEdgeOpacity(int fontEdgeOpacity);

    protected native int nativeSetSubtitleFontUnderline(boolean underline);

    protected native int nativeSetSubtitleFontItalic(boolean italic);

    protected native int nativeSetAudioPlaybackSpeed(float speed);

    protected native int nativeSetBitrateThreshold(int minThreshold, int maxThreshold);

    protected native int nativeSetInitialBitrate(int initialBitrate);

    protected native int nativeSetSphericalVideoView(float yaw, float pitch, float roll);

    protected native int nativeSetPresentationDelay(int delay);

    protected native int nativeEnableCPUAdaptation(boolean bEnable);

    protected native int nativeEnableAudioDecoderLibrary(int decoderType, boolean bEnable);

    protected native int nativeEnableDeblock(boolean bEnable);

    protected native int nativeEnableCubemapVideo(boolean bEnable);

    protected native int nativeEnableSphericalVideo(boolean bEnable);

    protected native int nativeEnableAntiMirror(boolean bEnable);

    protected native int nativeEnableDolbyLibrary(boolean bEnable);

    protected native int nativeEnableLiveStreamingDVRPosition(boolean bEnable);

    protected native int nativeEnableClientDVR(long startTime, long duration);

    protected native int nativeDisableClientDVR();

    protected native int nativeEnableHTTPGzipRequest(boolean bEnable);

    protected native int nativeEnableDRMOfflineMode(boolean bEnable);

    protected native int nativeEnableRTSPOverHTTP(boolean bEnable);

    protected native int nativeEnableCardBoardVideo(boolean bEnable);

    protected native int nativeEnableSEI(int voOSMPSEIType);

    protected native int nativeEnableLowLatencyVideo(boolean bEnable);

    protected native Object nativeGetSEIInfo(long startTime, int voOSMPSEIType);

    protected native int nativeStartSEINotification(int intervalMSec);

    protected native int nativeStopSEINotification();

    protected native int nativeSetZoomMode(int iZoomMode, int lSize[]);

    /**
     * Reached from reportAnalyticsData, which supplies reportType from the event subtype's
     * getValue.
     */
    protected native int native_Analytics_Report(int reportType, Object playerHandle, Object param1, Object param2);

    protected native int nativeSetDRMVerificationInfo(Object drmVerificationInfo);

    protected native int nativeEnableAnalyticsFoundation(boolean enable);

    protected native int nativeEnableAnalyticsAgent(boolean enable);

    protected native int nativeSetAnalyticsAgentAppID(String appID);

    protected native int nativeSetAnalyticsAgentCUID(String customUserID);

    protected native int nativeSetAnalyticsFoundationCUID(String customUserID);

    protected native int nativeSetAnalyticsDisplayType(int displayType);

}
