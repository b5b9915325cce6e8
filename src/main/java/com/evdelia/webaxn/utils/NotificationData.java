/*
 * Holds strings only. ViewUtils.handlePushMessage reads type "dlg" to show a dialog instead of a
 * notification, and pairs lsk with lskAction and rsk with rskAction.
 */
package com.evdelia.webaxn.utils;

/**
 * A push message's fields as GcmBroadcastReceiver reads them from the intent: kind, texts, port,
 * badge, and the labels and actions of the left and right soft keys of a dialog push.
 */
public class NotificationData {
    public String type;
    public String title;
    public String description;
    public String port;
    public String badge;
    public String lsk;
    public String rsk;
    public String lskAction;
    public String rskAction;
}
