package com.norlania.localnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Fired by the alarm that LocalNotification.setNotification schedules; hands the title, the text
 * and the alarm id on to LocalNotificationService, which posts the notification.
 */
public class LocalNotificationReciever extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Intent service = new Intent(context, LocalNotificationService.class);
		service.putExtra("LocalNotification_title", intent.getStringExtra("LocalNotification_title"));
		service.putExtra("LocalNotification_text", intent.getStringExtra("LocalNotification_text"));
		service.putExtra("LocalNotification_value", intent.getIntExtra("LocalNotification_alarmID", 0));
		context.startService(service);
	}
}
