/*
 * Groups the live services under one flag that marks them commercial or not.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class LiveServices
{
    @Expose
    public boolean commercial;

    @Expose
    public LiveService[] services;


}
