package com.norlania;

import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.Nornetia.Android.ClawActivity;
import com.Nornetia.Android.ClawActivityCommon;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as the launcher does; the tests then do the native engine's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
	protected ActivityController<ClawActivity> controller;
	protected ClawActivity activity;

	@Before
	public void startGame()
	{
		NativeEngine.calls.clear();
		// A new process: the bridges of earlier tests no longer listen.
		ClawActivityCommon.mListeners.clear();
		controller = Robolectric.buildActivity(ClawActivity.class).setup();
		activity = controller.get();
	}

	/** Waits until everything queued on the GL thread so far has run. */
	protected static void drainGlThread() throws InterruptedException
	{
		CountDownLatch done = new CountDownLatch(1);
		((GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0)).queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}
}
