/*
 * Error payload parsed from JSON: a numeric code and its text.
 */
package com.valtavo.matkatv.ruutu.model.domain;

import com.google.gson.annotations.Expose;

public class ErrorDomain {
    @Expose public int code;
    @Expose public String text;
}
