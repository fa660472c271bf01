/* Stand-in for the video-player SDK's HTTP proxy setting (the SDK is not here). */
package com.telvinex.OSMPPlayer;

public class VOOSMPHTTPProxy {
    private final String proxyHost;
    private final int proxyPort;

    public VOOSMPHTTPProxy(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }
}
