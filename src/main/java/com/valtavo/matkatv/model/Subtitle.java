package com.valtavo.matkatv.model;

/**
 * A subtitle choice: the language code and the name shown. The code "no_subtitles" marks the
 * entry that turns subtitles off.
 */
public class Subtitle {
    private final String code;
    private final String language;

    public Subtitle(String code, String language) {
        this.code = code;
        this.language = language;
    }

    public String getCode() {
        return code;
    }

    public String getLanguage() {
        return language;
    }
}
