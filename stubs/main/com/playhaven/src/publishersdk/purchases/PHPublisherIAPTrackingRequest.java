package com.playhaven.src.publishersdk.purchases;

import android.content.Context;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;

/** Stand-in for the PlayHaven SDK (ad service): reports a purchase's outcome. */
public class PHPublisherIAPTrackingRequest extends PHAPIRequest
{
	public final PHPurchase purchase;

	public PHPublisherIAPTrackingRequest(Context context, PHPurchase purchase)
	{
		super(context);
		this.purchase = purchase;
	}
}
