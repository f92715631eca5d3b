package com.Nornetia.Android;

import android.content.Intent;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.norlania.ostools.SystemVolumeManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The game's launcher: a full-screen layout whose child 0 is the GLSurfaceView the native engine
 * draws in, and whose activity results go to every ClawActivityListener.
 */
public class ClawActivity extends SystemVolumeManager
{
	private GLSurfaceView mGLView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		ClawActivityCommon.mActivity = this;

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mGLView = new GLSurfaceView(this);
		// The native engine draws the frames; without it the renderer only clears them.
		mGLView.setRenderer(new GLSurfaceView.Renderer()
		{
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {}
			public void onSurfaceChanged(GL10 gl, int width, int height) { GLES20.glViewport(0, 0, width, height); }
			public void onDrawFrame(GL10 gl) { GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT); }
		});

		ClawActivityCommon.mLayout = new FrameLayout(this);
		ClawActivityCommon.mLayout.addView(mGLView);
		setContentView(ClawActivityCommon.mLayout);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mGLView.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A notification tapped while the game is on top comes here; LocalNotification reads getIntent().
		setIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ClawActivityCommon.onActivityResult(requestCode, resultCode, data);
	}
}
