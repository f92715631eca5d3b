/*
 * Follows a local notification from scheduling to the tap that opens the game. setNotification
 * sets an alarm; fireAlarm sends its broadcast to LocalNotificationReciever, which starts
 * LocalNotificationService, and then runs that service. The first test checks the posted
 * notification and that its content intent, delivered as a new intent to the running ClawActivity
 * or as the starting intent of a fresh one, makes LocalNotification.initialize report the launch
 * and the alarm id. The second checks that nothing is posted without background data.
 */
package com.norlania.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.Nornetia.Android.ClawActivity;
import com.norlania.GameTest;
import com.norlania.rog.free.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class LocalNotificationTest extends GameTest
{
	/** The alarm's broadcast goes to the receiver, which starts the service; runs that service. */
	private ServiceController<LocalNotificationService> fireAlarm(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception
	{
		// The broadcast is delivered when the main looper idles; the receiver then starts the
		// service with the title, the text and the alarm id as LocalNotification_value.
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(LocalNotificationService.class.getName(), started.getComponent().getClassName());
		// AsyncTasks run inline from here, so any background work the service starts is done
		// before its results are checked.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// create, then startCommand with flags 0 and start id 1, as the system would after
		// startService.
		ServiceController<LocalNotificationService> service = Robolectric.buildService(LocalNotificationService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	@Test
	public void alarmPostsTheNotificationWhoseIntentOpensTheGame() throws Exception
	{
		LocalNotification.initialize();
		assertFalse(LocalNotification.isLaunchedFromNotification());
		// With no tap, initialize reports no launch and a value of 0.
		assertEquals(0, LocalNotification.getValue());

		long now = Calendar.getInstance().getTimeInMillis();
		LocalNotification.setNotification("Old", "Old text", 3600, 7);
		// Both calls use id 7 and only one alarm remains, so the second replaces the first.
		LocalNotification.setNotification("Come back", "Your castle waits", 60, 7);
		ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
		assertEquals(1, alarms.getScheduledAlarms().size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		// The delay is in seconds: 60 gives now + 60000 ms, with 5000 ms allowed for time spent in
		// the test.
		assertEquals(now + 60000, alarm.triggerAtTime, 5000);

		// Background data is switched on so the service posts; the second test leaves it alone and
		// nothing is posted.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setBackgroundDataSetting(true);
		ServiceController<LocalNotificationService> service = fireAlarm(alarm);
		// The service stops itself once it has posted.
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		List<Notification> posted = shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals("Come back", shadowOf(notification).getContentTitle());
		assertEquals("Your castle waits", shadowOf(notification).getContentText());
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());

		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(ClawActivity.class.getName(), open.getComponent().getClassName());
		// Tapped while the game is still on top: the tap comes to it as a new intent.
		controller.newIntent(open);
		// onNewIntent replaced the activity's intent with setIntent, so initialize now sees the
		// tap and id 7.
		LocalNotification.initialize();
		assertTrue(LocalNotification.isLaunchedFromNotification());
		assertEquals(7, LocalNotification.getValue());

		// Tapped once the game has gone: a new process starts it with the tap's intent.
		LocalNotification.createdFromNotification = false;
		// With both static results reset, the next initialize can only get them from the new
		// activity's starting intent.
		LocalNotification.value = 0;
		// The new ClawActivity sets itself as ClawActivityCommon.mActivity in onCreate, so its
		// intent is the one read.
		Robolectric.buildActivity(ClawActivity.class, open).setup();
		LocalNotification.initialize();
		assertTrue(LocalNotification.isLaunchedFromNotification());
		assertEquals(7, LocalNotification.getValue());

		// Clearing id 7 cancels its alarm.
		LocalNotification.clearNotification(7);
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void postsNothingWithBackgroundDataOff() throws Exception
	{
		// Background data is not switched on here, so the service stops itself without posting.
		LocalNotification.setNotification("Come back", "Your castle waits", 60, 3);
		ServiceController<LocalNotificationService> service = fireAlarm(shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
	}
}
