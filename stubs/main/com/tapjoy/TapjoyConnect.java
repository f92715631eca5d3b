package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

/**
 * Stand-in for the Tapjoy SDK (ad service, no network). It keeps the user's points balance; points
 * are earned only from offers, which here only a test's call to awardPoints gives.
 */
public class TapjoyConnect
{
	public static final String CURRENCY = "points";

	private static TapjoyConnect sInstance;

	public int offerWallShown;
	private int mBalance;

	public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags)
	{
		sInstance = new TapjoyConnect();
	}

	public static TapjoyConnect getTapjoyConnectInstance()
	{
		return sInstance;
	}

	public void showOffers()
	{
		offerWallShown++;
	}

	public synchronized void awardPoints(int points)
	{
		mBalance += points;
	}

	public synchronized void getTapPoints(TapjoyNotifier notifier)
	{
		notifier.getUpdatePoints(CURRENCY, mBalance);
	}

	public synchronized void spendTapPoints(int points, TapjoySpendPointsNotifier notifier)
	{
		if (points < 0 || points > mBalance)
		{
			notifier.getSpendPointsResponseFailed("Cannot spend " + points + " of " + mBalance + " " + CURRENCY);
			return;
		}
		mBalance -= points;
		notifier.getSpendPointsResponse(CURRENCY, mBalance);
	}
}
