/*
 * Fakes Chartboost interstitials from an ad counter, reporting each result to the delegate.
 */
package com.chartboost.sdk;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Chartboost SDK (ad service, no network). It serves interstitials only from the
 * ads a test's call to addAds gives it; the user closing a shown one is closeInterstitial.
 */
public class Chartboost
{
	public static final String DEFAULT_LOCATION = "Default";

	private static final Chartboost sInstance = new Chartboost();

	private ChartboostDelegate mDelegate;
	private int mAdsToServe;
	private final Set<String> mCached = new HashSet<String>();
	private String mShowing;
	public boolean sessionStarted;

	public static Chartboost sharedChartboost()
	{
		return sInstance;
	}

	/**
	 * Only stores the delegate; the activity, app id and signature, which the real SDK uses, are
	 * ignored.
	 */
	public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate)
	{
		mDelegate = delegate;
	}

	public void startSession()
	{
		sessionStarted = true;
	}

	public void addAds(int count)
	{
		mAdsToServe += count;
	}

	public void cacheInterstitial()
	{
		cacheInterstitial(DEFAULT_LOCATION);
	}

	public void cacheInterstitial(String location)
	{
		if (!mDelegate.shouldRequestInterstitial(location))
			return;
		if (mAdsToServe > 0)
		{
			mAdsToServe--;
			mCached.add(location);
			mDelegate.didCacheInterstitial(location);
		}
		else
			mDelegate.didFailToLoadInterstitial(location);
	}

	public void showInterstitial()
	{
		String location = DEFAULT_LOCATION;
		if (!mCached.contains(location))
			cacheInterstitial(location);
		if (mCached.contains(location) && mDelegate.shouldDisplayInterstitial(location))
		{
			mCached.remove(location);
			mShowing = location;
			mDelegate.didShowInterstitial(location);
		}
	}

	public String getShowingInterstitial()
	{
		return mShowing;
	}

	public void closeInterstitial()
	{
		String location = mShowing;
		mShowing = null;
		mDelegate.didCloseInterstitial(location);
		mDelegate.didDismissInterstitial(location);
	}
}
