/*
 * Schedules and cancels local notification alarms by alarmID, and reports whether the activity in
 * ClawActivityCommon.mActivity was opened from a notification. initialize copies the launch
 * intent's extras into static fields that isLaunchedFromNotification and getValue return, so it
 * has to run first or those give false and 0.
 */
package com.norlania.localnotification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;

import java.util.Calendar;

public class LocalNotification {
	static final boolean DEBUG = true;
	static final String TAG = "LocalNotificationGL";

	public static void initialize()
	{
		Intent intent = ClawActivityCommon.mActivity.getIntent();
		Bundle b = intent.getExtras();


		if ( b != null )
		{
			String localNotificationOpened = b.getString("localNotificationOpened");
			// Bundle.getInt gives 0 when the key is absent.
			value = b.getInt("LocalNotification_value");
			Log.i(TAG,"LocalNotification_value: " + value);
			if ( localNotificationOpened != null )
			{
				Log.i(TAG,localNotificationOpened);
				// Boolean.valueOf is true only for the text "true" in any case, which
				// LocalNotificationService puts here.
				createdFromNotification = Boolean.valueOf(localNotificationOpened);
			}
			else 
			{
				Log.i(TAG,"localNotificationOpened is null");
			}
		}
		else
		{
			Log.i(TAG,"extras is null");
		}
	}
	
	public static void clearNotification(int alarmID)
	{
		AlarmManager am = (AlarmManager)ClawActivityCommon.mActivity.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ClawActivityCommon.mActivity, LocalNotificationReciever.class);
		// Intent matching ignores extras, so this matches setNotification's intent by component
		// and request code alarmID.
		PendingIntent sender = PendingIntent.getBroadcast(ClawActivityCommon.mActivity, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(sender);			
	}
	
	public static void setNotification(String title, String text, int secondsDelay, int alarmID)
	{
		Calendar cal = Calendar.getInstance();
		// If now is t ms, secondsDelay 60 sets the trigger at t + 60000 wall-clock time.
		cal.add(Calendar.SECOND, secondsDelay);		

		Intent intent = new Intent(ClawActivityCommon.mActivity, LocalNotificationReciever.class);
		intent.putExtra("LocalNotification_title", title);
		intent.putExtra("LocalNotification_text", text);
		intent.putExtra("LocalNotification_alarmID", alarmID);
		// Reusing an alarmID replaces the pending title and text, and am.set then replaces that
		// alarm.
		PendingIntent sender = PendingIntent.getBroadcast(ClawActivityCommon.mActivity, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager)ClawActivityCommon.mActivity.getSystemService(Context.ALARM_SERVICE);
		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);		
	}
	
	static boolean createdFromNotification = false;
	static int value = 0;
	static public boolean isLaunchedFromNotification()
	{
		Log.i(TAG,"isLaunchedFromNotification: " + createdFromNotification);
		return createdFromNotification;
	}

	static public int getValue()
	{
		return value;
	}
	
	

}
