package com.Nornetia.Android;

import android.content.Intent;

/**
 * Receives the activity results of ClawActivity; register with ClawActivityCommon.AddListener.
 */
public interface ClawActivityListener
{
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
