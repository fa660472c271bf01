/*
 * Holds a server notification whose time stays a raw string until getTime parses it.
 */
package com.valtavo.matkatv.service.model;

import android.util.Log;

import com.valtavo.matkatv.util.DateUtil;
import com.google.gson.annotations.Expose;

import java.text.ParseException;
import java.util.Date;

public class Notification {
    @Expose
    public String id;

    @Expose
    public String language;

    @Expose
    public String category;

    @Expose
    public String message;

    @Expose
    public String time;

    private final String LOG_TAG = Notification.class.getSimpleName();

    /**
     * Parses time with DateUtil.RFC822_DATE_FORMAT on every call. If that throws ParseException,
     * the failure is logged at debug level and the current time is returned, so the caller gets no
     * exception for an unparsable value.
     */
    public Date getTime()
    {
        try
        {
            return DateUtil.RFC822_DATE_FORMAT.parse(time);
        }
        catch(ParseException e)
        {
            Log.d(LOG_TAG, "Failed to parse time", e);
            return new Date();
        }
    }
}
