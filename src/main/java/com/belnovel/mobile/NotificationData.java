package com.belnovel.mobile;

import android.app.Notification;

/**
 * Notification data object used to construct the desired notification
 */
public class NotificationData {

    private Notification notification;
    private int code;

    /**
     * Constructor for notification data object
     * @param code the notification code
     * @param notification cannot be null
     */
    public NotificationData(int code, Notification notification) {
        // Rejecting null here means getNotification never returns null. The code is stored as
        // given, without a range check.
        if (notification == null) {
            throw new IllegalArgumentException("Notification cannot be null");
        }

        this.code = code;
        this.notification = notification;
    }

    /**
     * Gets the code for the notification
     * @return int
     */
    public int getCode() {
        return this.code;
    }

    /**
     * Gets the notification
     * @return Notification
     */
    public Notification getNotification() {
        return this.notification;
    }


}
