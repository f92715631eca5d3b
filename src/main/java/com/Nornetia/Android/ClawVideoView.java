/*
 * Plays the video whose URI comes in the launching intent, full screen and centered, and closes
 * with RESULT_OK when playback completes or the user touches the view. Pausing and resuming depend
 * on two signals held in static flags: the lifecycle pause/resume state and window focus. Playback
 * pauses only once both are lost and restarts only once both are back. Because static flags
 * outlive the activity instance, each exit path resets them to their starting values before
 * finishing.
 */
package com.Nornetia.Android;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.VideoView;

public class ClawVideoView extends Activity implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, View.OnTouchListener
{
	private VideoView 		mVideoView;
	private LinearLayout	mLayout;
	/**
	 * Guards the exit so that a completion and a touch arriving together set the result and finish
	 * only once.
	 */
	private boolean			mFinished = false;

	private static boolean	mStarted = false;
	private static boolean	mPaused	= false;
	/**
	 * True from onPause until onResume.
	 */
	private static boolean	mPauseEvent = false;
	/**
	 * Mirrors window focus and starts true; onStop also clears it.
	 */
	private static boolean	mFocusEvent = true;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// The Android rule that requestWindowFeature comes before setContentView is kept, because
		// the content view is set below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mVideoView = new VideoView(this);
		mLayout = new LinearLayout(this);

		mLayout.setGravity(Gravity.CENTER);
		mLayout.addView(mVideoView);
		setContentView(mLayout);

		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		mVideoView.setOnTouchListener(this);
		// Setting the URI starts preparation, which later calls onPrepared.
		mVideoView.setVideoURI(getIntent().getData());
	}

	public void onPrepared(MediaPlayer mp)
	{
		// If the activity paused before preparation ended, mPaused blocks this start and Resume
		// starts playback later.
		if(!mStarted && !mPaused)
			mVideoView.start();
	}
	public void onCompletion(MediaPlayer mp)
	{
		if(!mFinished)
		{
			setResult(RESULT_OK);
			mFinished = true;

			mStarted = false;
			mPaused	= false;
			mPauseEvent = false;
			mFocusEvent = true;

			finish();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		if(!mFinished)
		{
			setResult(RESULT_OK);
			mFinished = true;

			mStarted = false;
			mPaused	= false;
			mPauseEvent = false;
			mFocusEvent = true;

			finish();

			return true;
		}
		else
			return false;
	}

	private void Pause()
	{
		// Example: onPause sets mPauseEvent while focus is still true, so nothing happens; the
		// focus loss that follows makes this condition true and pauses.
		if(!mPaused && !mFocusEvent && mPauseEvent)
		{
			if (mVideoView.canPause())
			{
		    mVideoView.pause();
			}
			else
			{
		    // When the player cannot pause, playback is stopped and suspended instead, which
		    // releases the player.
		    mVideoView.stopPlayback();
		    mVideoView.pause();
		    mVideoView.suspend();
			}

			mPaused = true;
		}
	}

	private void Resume()
	{
		// Example: onResume clears mPauseEvent while focus is still false, so nothing happens; the
		// focus gain that follows restarts playback.
		if(mPaused && mFocusEvent && !mPauseEvent)
		{
			// Pause() released a player that could not pause; reopen the video before starting it.
			if (!mVideoView.canPause())
				mVideoView.resume();
			mVideoView.start();
			mPaused = false;
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		mPauseEvent = true;

		Pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		mPauseEvent = false;

		Resume();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);

		mFocusEvent = hasFocus;

		if(hasFocus)
			Resume();
		else if(!hasFocus)
			Pause();
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// Once focus is marked lost, a later onResume alone cannot restart playback; a window
		// focus gain must also arrive.
		mFocusEvent = false;
	}
}
