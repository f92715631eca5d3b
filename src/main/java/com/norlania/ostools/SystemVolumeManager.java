/*
 * Activity that keeps the music stream volume across pause and resume.
 */
package com.norlania.ostools;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class SystemVolumeManager extends Activity{
	private int audioVolume;
	private AudioManager audio;
	
	private boolean hasStarted = false;
	
	

	// Remembers the music volume on pause and restores it on resume.
	
	@Override
	protected void onPause() {
		super.onPause();

		Log.i("SystemVolumeManager","onPause");
		audioVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("SystemVolumeManager","onResume");
		if(!hasStarted)
		{
			hasStarted = true;
			// The first onResume comes before any onPause, so audio is set before onPause reads
			// it.
			audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		else
		{
			// Flags 0 sets the saved level without showing the volume UI or playing a sound.
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, audioVolume, 0);
		}
	}
	
}
