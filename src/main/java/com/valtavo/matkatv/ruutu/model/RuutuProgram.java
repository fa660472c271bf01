/*
 * Program model shared by series, promos, videos and live streams, filled by one static converter
 * per domain type. Each converter sets only the fields its source carries and leaves the rest null
 * or 0. Only series get a premium mode and seasons, only streams get a stream start time and live
 * video id, and series get no premium package. isPremiumProgram and isPlayable read the package
 * and the live video id, so their results depend on which converter built the object.
 */
package com.valtavo.matkatv.ruutu.model;

import com.valtavo.matkatv.ruutu.model.domain.PromoDomain;
import com.valtavo.matkatv.ruutu.model.domain.SeriesDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideoStreamDomain;
import com.valtavo.matkatv.ruutu.model.domain.VideosDomain;
import com.valtavo.matkatv.util.RuutuUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RuutuProgram {
    /**
     * Series whose internal class equals 3 are typed SportSeries; every other value gives Series.
     */
    private static final int INTERNAL_CLASS_SPORT_SERIES = 3;

    private int id;
    private String title;
    private String thumbnailUrl;
    private String description;
    private String descriptionShort;
    private Date startTime;
    private Date endTime;
    /**
     * Set only by convertVideoStreamFromDomainModel, from the content start.
     */
    private Date streamStartTime;
    private MediaType type;
    private List<RuutuSeason> seasons;
    private PremiumPackage premiumPackage;
    private PremiumMode premiumMode;
    /**
     * Stays 0 unless a stream's ready video id parses as an integer.
     */
    private int liveVideoId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public void setDescriptionShort(String descriptionShort) {
        this.descriptionShort = descriptionShort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getStreamStartTime() {
        return streamStartTime;
    }

    public void setStreamStartTime(Date streamStartTime) {
        this.streamStartTime = streamStartTime;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public MediaType getType() {
        return type;
    }

    public void setType(MediaType type) {
        this.type = type;
    }

    public List<RuutuSeason> getSeasons() {
        return seasons;
    }

    public void setSeasons(List<RuutuSeason> seasons) {
        this.seasons = seasons;
    }

    public PremiumPackage getPremiumPackage() {
        return premiumPackage;
    }

    public void setPremiumPackage(PremiumPackage premiumPackage) {
        this.premiumPackage = premiumPackage;
    }

    public PremiumMode getPremiumMode() {
        return premiumMode;
    }

    public void setPremiumMode(PremiumMode premiumMode) {
        this.premiumMode = premiumMode;
    }

    /**
     * False for Free and for a null package, which is what series always have.
     */
    public boolean isPremiumProgram() {
        return (premiumPackage == PremiumPackage.Entertainment || premiumPackage == PremiumPackage.Pro);
    }

    public int getLiveVideoId() {
        return liveVideoId;
    }

    public void setLiveVideoId(int liveVideoId) {
        this.liveVideoId = liveVideoId;
    }

    /**
     * Requires a positive id, so the 0 that convertVideoStreamFromDomainModel stores on a parse
     * failure counts as not playable.
     */
    public boolean isPlayable() {
        return liveVideoId > 0;
    }

    /**
     * Uses a new empty season list, so getSeasons is non-null.
     */
    public static RuutuProgram convertSeriesFromDomainModel(SeriesDomain series) {
        return convertSeriesFromDomainModel(series, new ArrayList<RuutuSeason>());
    }

    /**
     * The thumbnail is the first image at 640x360 when media has any images, and otherwise an
     * empty string rather than null.
     */
    public static RuutuProgram convertSeriesFromDomainModel(SeriesDomain series, List<RuutuSeason> seasons) {
        RuutuProgram program = new RuutuProgram();
        String imageUrl = "";
        if(series.getMedia() != null && series.getMedia().getImages().size() > 0){
            imageUrl = series.getMedia().getImages().get(0).getSize640x360();
        }
        program.setId(series.getId());
        program.setTitle(series.getTitle());
        program.setThumbnailUrl(imageUrl);
        program.setDescription(series.getDescription());
        if (series.getInternalclass() == INTERNAL_CLASS_SPORT_SERIES) {
            program.setType(MediaType.SportSeries);
        } else {
            program.setType(MediaType.Series);
        }
        program.setSeasons(seasons);
        // Maps the series premium code through PremiumMode.parse, so an unknown code becomes
        // AllFree.
        program.setPremiumMode(PremiumMode.parse(series.getPremium()));
        return program;
    }

    /**
     * Reads promo.media and the default link's action without null checks, so these must be
     * present. The id from promo.id is then replaced by a link target. A non-zero seriesId gives
     * that id with type Series. Otherwise the media id is used with type VideoEpisode, so seriesId
     * 0 and mediaId 42 give id 42 and type VideoEpisode.
     */
    public static RuutuProgram convertPromoFromDomainModel(PromoDomain promo) {
        RuutuProgram program = new RuutuProgram();
        program.setId(promo.id);
        program.setTitle(promo.title);
        program.setThumbnailUrl(RuutuUtil.getPromoImageUrl(promo.media.getImages().getImageList()));
        program.setDescription(promo.descriptionLong);
        program.setDescriptionShort(promo.descriptionShort);
        program.setPremiumPackage(RuutuUtil.productToPremiumPackage(promo.product));
        if (promo.links.getPromoLinksDefault().getAction().getSeriesId() != 0){
            program.setId(promo.links.getPromoLinksDefault().getAction().getSeriesId());
            program.setType(MediaType.Series);
        }else{
            program.setId(promo.links.getPromoLinksDefault().getAction().getMediaId());
            program.setType(MediaType.VideoEpisode);
        }
        return program;
    }

    /**
     * The type comes from MediaType.fromString, so an unrecognised mediaType leaves it null. The
     * package is derived by RuutuUtil from both onlineRights and premium.
     */
    public static RuutuProgram convertVideosFromDomainModel(VideosDomain video) {
        RuutuProgram program = new RuutuProgram();
        program.setId(video.id);
        program.setTitle(video.name);
        program.setThumbnailUrl(RuutuUtil.getImageUrl(video.media.getImages()));
        program.setDescription(video.description);
        program.setType(MediaType.fromString(video.mediaType));
        program.setPremiumPackage(RuutuUtil.onlineRightsToPremiumPackage(video.onlineRights, video.premium));
        return program;
    }

    /**
     * Always typed LiveStream. Integer.parseInt throws NumberFormatException for null as well as
     * for non-numeric text, so either case stores 0 and isPlayable returns false.
     */
    public static RuutuProgram convertVideoStreamFromDomainModel(VideoStreamDomain video) {
        RuutuProgram program = new RuutuProgram();
        program.setId(video.getId());
        program.setTitle(video.getTitle());
        program.setThumbnailUrl(RuutuUtil.getImageUrl(video.getImages()));
        program.setDescription(video.getDescription());
        program.setStreamStartTime(video.getContentStart());
        program.setType(MediaType.LiveStream);
        try {
            program.setLiveVideoId(Integer.parseInt(video.getReadyVideoId()));
        } catch (NumberFormatException e) {
            program.setLiveVideoId(0);
        }
        return program;
    }
}
