/*
 * Carries only the license status string as read from JSON.
 */
package com.valtavo.matkatv.service.model;

import com.google.gson.annotations.Expose;

public class License {

    @Expose
    public String status;
}
