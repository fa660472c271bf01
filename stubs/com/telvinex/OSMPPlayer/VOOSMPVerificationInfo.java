/* Stand-in for the video-player SDK's DRM/HTTP verification info (the SDK is not here). */
package com.telvinex.OSMPPlayer;

public class VOOSMPVerificationInfo {
    private int dataFlag;
    private String verificationString;

    public void setDataFlag(int dataFlag) {
        this.dataFlag = dataFlag;
    }

    public void setVerificationString(String verificationString) {
        this.verificationString = verificationString;
    }
}
