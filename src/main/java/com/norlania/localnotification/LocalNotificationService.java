package com.norlania.localnotification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.Nornetia.Android.ClawActivity;

import java.util.Calendar;

/**
 * Posts one notification from the title and text extras on a background task, then stops itself. A
 * partial wake lock keeps the CPU awake in between.
 */
public class LocalNotificationService extends Service {

	// Wakelock used to keep the device awake
	// while the background service is running
	private PowerManager.WakeLock m_wakeLock;
	private String m_text;
	private String m_title;
	private int m_value;

	public static Context m_context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressWarnings("deprecation")
	private void handleIntent(Intent intent, int startId) {
		// Each PollTask copies these fields when it is made, before a later start can overwrite them.
		m_context = getApplicationContext();
		Bundle bundle = intent.getExtras();
		m_title = bundle.getString("LocalNotification_title");
		m_text = bundle.getString("LocalNotification_text");
		m_value = bundle.getInt("LocalNotification_value");

		PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
		// One lock for all starts, held until onDestroy, which comes once the latest start's
		// branch below has called stopSelf with its id.
		if (m_wakeLock == null) {
			m_wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"LocalNotification");
			m_wakeLock.acquire();
		}
		ConnectivityManager cm =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		if (!cm.getBackgroundDataSetting()) {
			// User disabled background data synchronisation. Nothing to do here.
			stopSelf(startId);
		} else {
			new PollTask(startId).execute();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("NotificationService","onStartCommand");  

		handleIntent(intent, startId);
		// If the process dies before the task ends, the service is not restarted and the
		// notification is never shown.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_wakeLock.release();
	}

	private class PollTask extends AsyncTask<Void, Void, Void> {
		private final String m_text = LocalNotificationService.this.m_text;
		private final String m_title = LocalNotificationService.this.m_title;
		private final int m_value = LocalNotificationService.this.m_value;
		private final int m_startId;

		PollTask(int startId) {
			m_startId = startId;
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Void doInBackground(Void... params) {
			Intent notificationIntent = new Intent(m_context, ClawActivity.class);
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// LocalNotification.initialize() reads these from the launching intent.
			notificationIntent.putExtra("localNotificationOpened", "true");
			notificationIntent.putExtra("LocalNotification_value", m_value);

			// Looks up the drawable named "icon" by name. The result is 0 if no such resource
			// exists.
			int iconID = m_context.getResources().getIdentifier("icon", "drawable", m_context.getPackageName());

			// notification init
			int height = (int) m_context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
			int width = (int) m_context.getResources().getDimension(android.R.dimen.notification_large_icon_width);

			// Sets up the icons to use
			Bitmap origIcon = BitmapFactory.decodeResource(m_context.getResources(), iconID);
			// Resizes to the platform's large-icon size. Filtering is off, so pixels are sampled
			// without smoothing.
			Bitmap icon = Bitmap.createScaledBitmap(origIcon, width, height, false);

			NotificationManager notificationManager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notification = null;

			NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(m_context);

			notificationBuilder
			.setWhen(Calendar.getInstance().getTimeInMillis())

			.setContentText(m_text)
			.setContentTitle(m_title)
			.setContentIntent(PendingIntent.getActivity(m_context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT))
			.setAutoCancel(true)
			.setTicker(m_title)
			.setSmallIcon(iconID)
			.setLargeIcon(icon)
			// Default sound, vibration and lights.
			.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

			notification = notificationBuilder.build();

			// The ID is the current millisecond truncated to int, so notifications posted at
			// different moments don't replace each other.
			notificationManager.notify((int)(Calendar.getInstance().getTimeInMillis()), notification);


			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the main thread after doInBackground; once no later start is pending, it leads to
			// onDestroy, which releases the wake lock.
			stopSelf(m_startId);
		}

	}

}
