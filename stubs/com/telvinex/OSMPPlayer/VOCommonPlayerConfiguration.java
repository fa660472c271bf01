/* Stand-in for a video-player SDK interface (the SDK is a closed native renderer that is not here): only the members the app calls. */
package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HDCP_POLICY;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

public interface VOCommonPlayerConfiguration {
    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filename);

    VO_OSMP_RETURN_CODE setLicenseContent(byte[] data);

    VO_OSMP_RETURN_CODE addConfiguration(String json);

    VO_OSMP_RETURN_CODE setDRMFilePath(String path);

    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);

    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String libApiName);

    VO_OSMP_RETURN_CODE setRenderType(VO_OSMP_RENDER_TYPE type);

    VO_OSMP_RETURN_CODE setHWDecoderMaxResolution(int maxWidth, int maxHeight);

    VO_OSMP_RETURN_CODE enableDeblock(boolean enable);

    VO_OSMP_RETURN_CODE enableCPUAdaptation(boolean enable);

    VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable);

    VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower);

    VO_OSMP_RETURN_CODE setMaxBufferingTime(int time);

    VO_OSMP_RETURN_CODE setInitialBufferingTime(int time);

    VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time);

    VO_OSMP_RETURN_CODE setPresentationDelay(int time);

    VO_OSMP_RETURN_CODE setHDCPPolicy(VO_OSMP_HDCP_POLICY policy);

    VO_OSMP_RETURN_CODE enableAntiMirror(boolean enable);

    VO_OSMP_RETURN_CODE setPDConnectionRetryCount(int times);

    VO_OSMP_RETURN_CODE setURLQueryString(String query);

    VO_OSMP_RETURN_CODE enableLowLatencyVideo(boolean enable);

    VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable);

    VO_OSMP_RETURN_CODE setAudioEffectEndpointType(VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE type);

    VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enable);
}
