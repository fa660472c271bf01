package com.valtavo.matkatv.ruutu.model.domain;

/**
 * A component's content: its type (series, video, video_stream or promo_item) and where its items
 * are fetched from.
 */
public class ComponentContentDomain {
    private String type;
    private Source source;

    public String getType() {
        return type;
    }

    public Source getSource() {
        return source;
    }

    public static class Source {
        private String contentUrl;

        public String getContentUrl() {
            return contentUrl;
        }
    }
}
