/*
 * Pairs a live service id with the description of its stream.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class LiveService
{
    @Expose
    public int id;

    @Expose
    public LiveStream stream;

}
