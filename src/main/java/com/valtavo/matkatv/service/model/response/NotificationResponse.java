/*
 * Holds the array of notifications, each of which parses its own time on demand.
 */
package com.valtavo.matkatv.service.model.response;

import com.valtavo.matkatv.service.model.Notification;
import com.google.gson.annotations.Expose;

public class NotificationResponse
{
    @Expose
    public Notification[] notifications;
}
