/*
 * Fixed tag, channel name and channel id strings shared by the local notification code.
 */
package com.obtetro.coloringbynumber.notificationComponent;

public class NotificationConstant {
    public static final String LOCAL_NOTIFICATION_TAG = "local_push";
    public static final String LOCAL_NOTIFICATION_CHANNEL_NAME = "Paint.ly";
    public static final String LOCAL_NOTIFICATION_CHANNEL_ID = "10000";

}
