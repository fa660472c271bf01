package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

/**
 * Top-level response object of the season call.
 */
public class SeasonWrapperDomain {
    private List<SeasonDomain> seasons;

    public List<SeasonDomain> getSeasons() {
        return seasons;
    }
}
