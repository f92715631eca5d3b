/*
 * Drives ClawVideoView, an activity that plays the video at its intent's data URI. play() builds a
 * fresh activity, finds its VideoView and fires the prepared callback. The tests check that
 * completion or the first touch finishes it with RESULT_OK and that later touches are no longer
 * consumed, and that playback pauses only once the activity is both paused and unfocused,
 * restarting only when both are undone.
 */
package com.Nornetia.Android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ClawVideoViewTest
{
	private ActivityController<ClawVideoView> controller;
	private VideoView video;

	private void play()
	{
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClawVideoView.class).setData(Uri.parse("file:///sdcard/intro.mp4"));
		controller = Robolectric.buildActivity(ClawVideoView.class, intent).setup();
		ViewGroup content = controller.get().findViewById(android.R.id.content);
		// The VideoView is taken as the first child of the content view's first child, so the test
		// relies on that layout.
		video = (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// No media is decoded here, so the prepared callback is fired by hand before any playback
		// state is checked.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
	}

	private boolean touch()
	{
		long now = SystemClock.uptimeMillis();
		// One ACTION_DOWN at (1,1); dispatchTouchEvent returns whether the view consumed it, which
		// tells the finishing touch from later ones.
		return video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	@Test
	public void playsTheUriAndFinishesOnceOnCompletionOrFirstTouch()
	{
		play();
		assertEquals("file:///sdcard/intro.mp4", shadowOf(video).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		// Once completion has finished the activity, a touch is no longer consumed, so finishing
		// cannot run a second time.
		assertFalse(touch());

		play();
		// A fresh activity: here the first touch, not completion, finishes it with RESULT_OK.
		assertTrue(touch());
		assertTrue(controller.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
		assertFalse(touch());
	}

	@Test
	public void pausesOnlyWhenPausedAndUnfocusedAndResumesWhenBothAreBack()
	{
		play();
		// Pausing alone leaves the video playing; it pauses only when focus is lost as well.
		controller.pause();
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		controller.windowFocusChanged(false);
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		// Resuming alone keeps it paused; playback restarts only once focus is back too.
		controller.resume();
		assertEquals(ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		controller.windowFocusChanged(true);
		assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
	}
}
