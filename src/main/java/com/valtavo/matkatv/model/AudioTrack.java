package com.valtavo.matkatv.model;

/**
 * An audio track offered by the player. The id is the track's asset index in the player.
 */
public class AudioTrack {
    private int id;
    private String languageCode;
    private String languageName;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }
}
