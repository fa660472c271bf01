package com.valtavo.matkatv.ruutu.model.domain;

/**
 * What a link opens: a page (navigation entries), or a series or a video (promo links). Ids the
 * JSON omits stay 0.
 */
public class BaseActionDomain {
    private long pageId;
    private int seriesId;
    private int mediaId;

    public long getPageId() {
        return pageId;
    }

    public int getSeriesId() {
        return seriesId;
    }

    public int getMediaId() {
        return mediaId;
    }
}
