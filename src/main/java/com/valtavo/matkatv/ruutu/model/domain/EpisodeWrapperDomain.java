/*
 * Parsed episode list response, with a hit count next to the episodes array.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

import java.util.List;

public class EpisodeWrapperDomain {
    @Expose public int hits;
    @Expose public List<EpisodesItem> episodes;
}
