package com.valtavo.matkatv.ruutu.model.domain;

/**
 * The title a component shows above its row.
 */
public class ComponentLabelDomain {
    private String text;

    public String getText() {
        return text;
    }
}
