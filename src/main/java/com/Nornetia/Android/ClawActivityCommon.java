package com.Nornetia.Android;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import java.util.ArrayList;

/**
 * What the bridges share: the running game activity, its layout (child 0 is the game's
 * GLSurfaceView) and the listeners that get its activity results.
 */
public class ClawActivityCommon
{
	public static Activity mActivity;
	public static FrameLayout mLayout;

	public static final ArrayList<ClawActivityListener> mListeners = new ArrayList<ClawActivityListener>();

	public static void AddListener(ClawActivityListener listener)
	{
		mListeners.add(listener);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		for (ClawActivityListener listener : new ArrayList<ClawActivityListener>(mListeners))
			listener.onActivityResult(requestCode, resultCode, data);
	}
}
