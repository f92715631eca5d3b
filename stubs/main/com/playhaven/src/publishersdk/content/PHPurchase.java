package com.playhaven.src.publishersdk.content;

import android.app.Activity;

/** Stand-in for the PlayHaven SDK (ad service): a purchase offered in content, and its outcome. */
public class PHPurchase
{
	public enum Resolution { Buy, Cancel, Error }

	public String product;
	public Resolution resolution;

	public PHPurchase(String product)
	{
		this.product = product;
	}

	public void reportResolution(Resolution resolution, Activity activity)
	{
		this.resolution = resolution;
	}
}
