/*
 * Holds only whether the recording service is commercial.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class RecordingService
{
    @Expose
    public boolean commercial;
}
