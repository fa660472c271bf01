package com.valtavo.matkatv.ruutu.model.domain;

import java.util.List;

/**
 * Top-level response object of the series calls.
 */
public class SeriesWrapperDomain {
    private List<SeriesDomain> series;

    public List<SeriesDomain> getSeries() {
        return series;
    }
}
