package com.playhaven.src.publishersdk.open;

import android.content.Context;

import com.playhaven.src.common.PHAPIRequest;

/** Stand-in for the PlayHaven SDK (ad service): reports that the game was opened. */
public class PHPublisherOpenRequest extends PHAPIRequest
{
	public PHPublisherOpenRequest(Context context)
	{
		super(context);
	}
}
