package com.evdelia.webaxn.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

	@Test
	public void aTypedPushReachesTheAppAsANotification() {
		Application app = RuntimeEnvironment.getApplication();
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.mtnstoresa")
				.putExtra("type", "ntf").putExtra("title", "T").putExtra("description", "D");

		// Robolectric registers no receiver from this build's manifest, so the push is delivered
		// by hand, as the system would.
		new GcmBroadcastReceiver().onReceive(app, push);

		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals(1, shown.size());
		assertEquals("T", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("D", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}
}
