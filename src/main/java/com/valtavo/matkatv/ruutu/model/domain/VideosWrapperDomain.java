package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

/**
 * Top-level response object of the video calls.
 */
public class VideosWrapperDomain {
    private List<VideosDomain> videos;

    public List<VideosDomain> getVideos() {
        return videos;
    }
}
