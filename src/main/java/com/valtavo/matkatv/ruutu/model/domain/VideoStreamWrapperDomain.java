package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

/**
 * Top-level response object of the video stream calls.
 */
public class VideoStreamWrapperDomain {
    private List<VideoStreamDomain> videoStreams;

    public List<VideoStreamDomain> getVideoStreams() {
        return videoStreams;
    }
}
