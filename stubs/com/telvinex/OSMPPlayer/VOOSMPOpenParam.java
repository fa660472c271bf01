/* Stand-in for the video-player SDK's open parameters (the SDK is not here). */
package com.telvinex.OSMPPlayer;

public class VOOSMPOpenParam {
    private int decoderType;
    private long duration = -1;

    public void setDecoderType(int decoderType) {
        this.decoderType = decoderType;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
