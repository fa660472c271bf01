/*
 * Channel model built from a ChannelDomain. It copies the id, name, weight and live stream id, and
 * derives the live-stream preference from the channel mode. The logo comes from the first media
 * image, and the premium tier comes from matching the channel's product ids against PremiumPackage
 * constants.
 */
package com.valtavo.matkatv.ruutu.model;

import com.valtavo.matkatv.ruutu.model.domain.ChannelDomain;

import java.util.List;

public class RuutuChannel {
    /**
     * The mode value is compared to this case-insensitively to set isPreferLiveStream.
     */
    private final static String LIVE_STREAM_MODE = "channel_simulcast_video_node";

    private long id;
    private String logo;
    private String title;
    private int weight;
    /**
     * Stays null when no product id matches a paid package.
     */
    private PremiumPackage premiumPackage;
    private List<RuutuBroadcast> broadcasts;
    private boolean isPreferLiveStream;
    /**
     * isPlayable treats any value above -1 as playable, so 0 counts, unlike
     * RuutuProgram.isPlayable, which needs above 0.
     */
    private int liveStreamId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public PremiumPackage getPremiumPackage() {
        return premiumPackage;
    }

    public void setPremiumPackage(PremiumPackage premiumPackage) {
        this.premiumPackage = premiumPackage;
    }

    public List<RuutuBroadcast> getBroadcasts() {
        return broadcasts;
    }

    public void setBroadcasts(List<RuutuBroadcast> broadcasts) {
        this.broadcasts = broadcasts;
    }

    public boolean isPreferLiveStream() {
        return isPreferLiveStream;
    }

    public void setPreferLiveStream(boolean preferLiveStream) {
        isPreferLiveStream = preferLiveStream;
    }

    public int getLiveStreamId() {
        return liveStreamId;
    }

    public void setLiveStreamId(int liveStreamId) {
        this.liveStreamId = liveStreamId;
    }

    public boolean isPlayable() {
        return liveStreamId > -1;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public static RuutuChannel convertFromDomainModel(ChannelDomain item) {
        RuutuChannel channel = new RuutuChannel();
        channel.setId(item.id);
        channel.setTitle(item.name);
        channel.setWeight(item.weight);
        channel.setPreferLiveStream(LIVE_STREAM_MODE.equalsIgnoreCase(item.mode));
        channel.setLiveStreamId(item.liveStreamId);
        // The logo is set only when media exists and has at least one image; otherwise it stays
        // null.
        if(item.media != null && item.media.getImages().size() > 0){
            channel.setLogo(item.media.getImages().get(0).getSize640x360());
        }
        // Each matching product overwrites the tier set before it, so products [PRO,
        // ENTERTAINMENT] end as Entertainment. The sport id also maps to Entertainment, and
        // unknown ids leave the tier unchanged.
        if(item.products != null) {
            for(String product : item.products){
                switch (product) {
                    case PremiumPackage.ENTERTAINMENT_PACKAGE_ID:
                    case PremiumPackage.SPORT_PACKAGE_ID:
                        channel.setPremiumPackage(PremiumPackage.Entertainment);
                        break;
                    case PremiumPackage.PRO_PACKAGE_ID:
                        channel.setPremiumPackage(PremiumPackage.Pro);
                        break;
                }
            }
        }
        return channel;
    }

    /**
     * Lists only the id, title and live-stream preference.
     */
    @Override
    public String toString() {
        return "RuutuChannel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", isPreferLiveStream='" + isPreferLiveStream + '\'' +
                '}';
    }
}
