/*
 * Builds the query string for a component request from optional filters, all held as strings.
 * asUrl appends a key=value& pair for each non-null field in a fixed order, writing camel-case
 * field names as snake_case keys and leaving null fields out. The two time filters work
 * differently from the rest: when switched on, they insert the device's current time or date, not
 * a stored value. Inside asUrl, TimeLimitDomain and TimeLimitParamsDomain are only checked for
 * null.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ComponentParamsDomain {
    private String orderby; //[], // Series sort order (format: [sort field][sort direction])
    private String orderDirection; //asc/desc, // ["asc", "desc"];
    private String hasEpisodeVideos; //boolean, // [true, false];
    private String internalclass; //string,
    private String internalsubclass; //string,
    private String themes; //[], // Series themes (optional)
    private String feed; //boolean, // boolean [true, false];
    private String limit; //int, // Limit elements to count
    private String hasVideos; //boolean, // boolean [true, false];
    private String agegroup; //[], // Series age group (optional)
    private String drm; //boolean,
    private String hasEpisodesOrUpcomingEpisodes; //boolean,
    /**
     * For asUrl, only the presence of this object together with a non-null params format matters;
     * the format text itself is not applied.
     */
    private TimeLimitDomain endGt;
    private String publishingChannel; //string, // Publishing channel (optional)
    private String isSecondaryStream; //boolean, // true or false
    /**
     * asUrl only checks that this has a non-null function; the function's text is not used.
     */
    private TimeLimitDomain tvdate;
    private String mediaType; //video/stream,
    private String hasNonDrmEpisodes;
    private String distinct;

    public String getHasNonDrmEpisodes() {
        return hasNonDrmEpisodes;
    }

    public void setHasNonDrmEpisodes(String hasNonDrmEpisodes) {
        this.hasNonDrmEpisodes = hasNonDrmEpisodes;
    }

    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(String orderDirection) {
        this.orderDirection = orderDirection;
    }

    public String getHasEpisodeVideos() {
        return hasEpisodeVideos;
    }

    public void setHasEpisodeVideos(String hasEpisodeVideos) {
        this.hasEpisodeVideos = hasEpisodeVideos;
    }

    public String getInternalclass() {
        return internalclass;
    }

    public void setInternalclass(String internalclass) {
        this.internalclass = internalclass;
    }

    public String getInternalsubclass() {
        return internalsubclass;
    }

    public void setInternalsubclass(String internalsubclass) {
        this.internalsubclass = internalsubclass;
    }

    public String getThemes() {
        return themes;
    }

    public void setThemes(String themes) {
        this.themes = themes;
    }

    public String getFeed() {
        return feed;
    }

    public void setFeed(String feed) {
        this.feed = feed;
    }

    public String getLimit() {
        return limit;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }

    public String getHasVideos() {
        return hasVideos;
    }

    public void setHasVideos(String hasVideos) {
        this.hasVideos = hasVideos;
    }

    public String getAgegroup() {
        return agegroup;
    }

    public void setAgegroup(String agegroup) {
        this.agegroup = agegroup;
    }

    public String getDrm() {
        return drm;
    }

    public void setDrm(String drm) {
        this.drm = drm;
    }

    public String getHasEpisodesOrUpcomingEpisodes() {
        return hasEpisodesOrUpcomingEpisodes;
    }

    public void setHasEpisodesOrUpcomingEpisodes(String hasEpisodesOrUpcomingEpisodes) {
        this.hasEpisodesOrUpcomingEpisodes = hasEpisodesOrUpcomingEpisodes;
    }

    public TimeLimitDomain getEndGt() {
        return endGt;
    }

    public void setEndGt(TimeLimitDomain endGt) {
        this.endGt = endGt;
    }

    public String getPublishingChannel() {
        return publishingChannel;
    }

    public void setPublishingChannel(String publishingChannel) {
        this.publishingChannel = publishingChannel;
    }

    public String getIsSecondaryStream() {
        return isSecondaryStream;
    }

    public void setIsSecondaryStream(String isSecondaryStream) {
        this.isSecondaryStream = isSecondaryStream;
    }

    public TimeLimitDomain getTvdate() {
        return tvdate;
    }

    public void setTvdate(TimeLimitDomain tvdate) {
        this.tvdate = tvdate;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getDistinct() {
        return distinct;
    }

    public void setDistinct(String distinct) {
        this.distinct = distinct;
    }

    /**
     * Values are appended exactly as stored, with no conversion. For example, with only limit "10"
     * and drm "false" set, the result is "limit=10&drm=false&" because limit's block comes first.
     */
    public String asUrl() {
        StringBuilder sb = new StringBuilder();

        // Each present field adds one pair, and the order of these blocks sets the parameter order
        // in the output.
        if (hasNonDrmEpisodes != null) {
            sb.append("has_non_drm_episodes=").append(hasNonDrmEpisodes).append("&");
        }

        if (orderby != null) {
            sb.append("orderby=").append(orderby).append("&");
        }

        if (orderDirection != null) {
            sb.append("order_direction=").append(orderDirection).append("&");
        }
        if (hasEpisodeVideos != null) {
            sb.append("has_episode_videos=").append(hasEpisodeVideos).append("&");
        }
        if (internalclass != null) {
            sb.append("internalclass=").append(internalclass).append("&");
        }
        if (internalsubclass != null) {
            sb.append("internalsubclass=").append(internalsubclass).append("&");
        }
        if (themes != null) {
            sb.append("themes=").append(themes).append("&");
        }
        if (feed != null) {
            sb.append("feed=").append(feed).append("&");
        }
        if (limit != null) {
            sb.append("limit=").append(limit).append("&");
        }
        if (agegroup != null) {
            sb.append("agegroup=").append(agegroup).append("&");
        }
        if (hasVideos != null) {
            sb.append("has_videos=").append(hasVideos).append("&");
        }
        if (drm != null) {
            sb.append("drm=").append(drm).append("&");
        }
        if (hasEpisodesOrUpcomingEpisodes != null) {
            sb.append("has_episodes_or_upcoming_episodes=").append(hasEpisodesOrUpcomingEpisodes).append("&");
        }
        // Time limits are sent as the current time, not a configured value
        if (endGt != null && endGt.getParams().getFormat() != null) {
            // Formats the device's local clock at call time, to the second and with no zone
            // offset, so two calls can produce different strings.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            Calendar cal = Calendar.getInstance();

            String end_gt = sdf.format(cal.getTime());
            sb.append("end_gt=").append(end_gt).append("&");
        }
        if (isSecondaryStream != null) {
            sb.append("is_secondary_stream=").append(isSecondaryStream).append("&");
        }
        if (publishingChannel != null) {
            sb.append("publishing_channel=").append(publishingChannel).append("&");
        }
        // Same approach as end_gt but date only: the value is today's local date as yyyy-MM-dd, so
        // calls on either side of local midnight send different dates.
        if (tvdate != null && tvdate.getFunction() != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();

            String calDate = sdf.format(cal.getTime());
            sb.append("tvdate=").append(calDate).append("&");
        }
        if (mediaType != null) {
            sb.append("media_type=").append(mediaType).append("&");
        }
        if (distinct != null) {
            sb.append("distinct=").append(distinct).append("&");
        }

        // The trailing '&' is kept, and a result with no fields set is an empty string.
        return sb.toString();
    }

    /**
     * Parsed shape of a time filter. asUrl tests function for null on tvdate, and params with its
     * format for null on endGt.
     */
    private static class TimeLimitDomain {
        private String function;
        private TimeLimitParamsDomain params;

        public TimeLimitParamsDomain getParams() {
            return params;
        }

        public void setParams(TimeLimitParamsDomain params) {
            this.params = params;
        }

        public String getFunction() {
            return function;
        }

        public void setFunction(String function) {
            this.function = function;
        }
    }

    /**
     * Holds the format string whose presence, when non-null, switches the end_gt parameter on.
     */
    private static class TimeLimitParamsDomain {
        private String format;

        public String getFormat() {
            return format;
        }

        public void setFormat(String format) {
            this.format = format;
        }
    }
}
