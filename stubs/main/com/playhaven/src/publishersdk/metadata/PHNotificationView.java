package com.playhaven.src.publishersdk.metadata;

import android.app.Activity;
import android.view.View;

/** Stand-in for the PlayHaven SDK (ad service, no network): the badge of a placement. */
public class PHNotificationView extends View
{
	public int refreshes;

	public PHNotificationView(Activity activity, String placement)
	{
		super(activity);
	}

	public void refresh()
	{
		refreshes++;
		invalidate();
	}
}
