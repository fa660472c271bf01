/*
 * Channel id and program id, both marked @Expose so Gson includes them.
 */
package com.valtavo.matkatv.model;

import com.google.gson.annotations.Expose;

public class ChromeCastMetadata {

    @Expose
    public int channelId;

    @Expose
    public String programId;
}
