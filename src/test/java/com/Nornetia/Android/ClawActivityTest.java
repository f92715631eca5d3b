/*
 * Checks the launcher that GameTest starts: it becomes ClawActivityCommon.mActivity, runs full
 * screen with its GLSurfaceView as layout child 0, and hands each activity result to every
 * listener in the order they were added. A second test expects the music volume set before a pause
 * to be back after resume even if it changed while paused.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.opengl.GLSurfaceView;
import android.view.WindowManager;

import com.norlania.GameTest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ClawActivityTest extends GameTest
{
	@Test
	public void startsFullScreenWithTheGlViewAndHandsResultsToEveryListener() throws Exception
	{
		assertSame(activity, ClawActivityCommon.mActivity);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(ClawActivityCommon.mLayout.getChildAt(0) instanceof GLSurfaceView);
		// drainGlThread returns only once the GL thread has run a queued event, so this also shows
		// the view's render thread is running.
		drainGlThread();

		List<String> got = new ArrayList<String>();
		ClawActivityCommon.AddListener((request, result, data) -> got.add("first " + request + " " + data.getAction()));
		ClawActivityCommon.AddListener((request, result, data) -> got.add("second " + request + " " + result));
		// The result goes through ClawActivity.onActivityResult to ClawActivityCommon; the
		// expected list order shows listeners run in the order AddListener got them.
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, new Intent("done"));
		assertEquals(List.of("first 7 done", "second 7 " + Activity.RESULT_OK), got);
	}

	@Test
	public void restoresTheMusicVolumeSavedOnPause()
	{
		AudioManager audio = activity.getSystemService(AudioManager.class);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		// The volume is 5 at pause and 2 while paused; resume must bring back 5, the value held at
		// pause.
		controller.pause();
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);
		controller.resume();
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}
}
