/*
 * Turns a push broadcast into a NotificationData and hands it to ViewUtils.handlePushMessage. A
 * non-empty "message" extra is passed with an empty data object. Otherwise the individual extras
 * are copied when "type" is set, and broadcasts with neither are dropped.
 */
package com.evdelia.webaxn.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evdelia.webaxn.utils.NotificationData;
import com.evdelia.webaxn.utils.ViewUtils;

public class GcmBroadcastReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    String message = intent.getStringExtra("message");

    NotificationData pushData = new NotificationData();
    if (!TextUtils.isEmpty(message)) {
      ViewUtils.handlePushMessage(context, message, pushData);
    } else {
      pushData.type = intent.getStringExtra("type");
      // Any extra that is absent becomes null in the copied fields.
      if (!TextUtils.isEmpty(pushData.type)) {
        pushData.title = intent.getStringExtra("title");
        pushData.description = intent.getStringExtra("description");
        pushData.port = intent.getStringExtra("port");
        pushData.badge = intent.getStringExtra("badge");
        if (pushData.type.equals("dlg")) {

        }
        // Soft-key labels and actions are copied for every type, "dlg" included.
        pushData.lsk = intent.getStringExtra("lsk");
        pushData.rsk = intent.getStringExtra("rsk");
        pushData.lskAction = intent.getStringExtra("lskaction");
        pushData.rskAction = intent.getStringExtra("rskaction");

       ViewUtils.handlePushMessage(context, message, pushData);
      }
    }
  }
}
