package com.chartboost.sdk;

/** Stand-in for the Chartboost SDK (ad service): what it asks and tells the game. */
public interface ChartboostDelegate
{
	boolean shouldDisplayInterstitial(String location);
	boolean shouldRequestInterstitial(String location);
	void didCacheInterstitial(String location);
	void didFailToLoadInterstitial(String location);
	void didDismissInterstitial(String location);
	void didCloseInterstitial(String location);
	void didClickInterstitial(String location);
	void didShowInterstitial(String location);
	boolean shouldDisplayLoadingViewForMoreApps();
	boolean shouldRequestMoreApps();
	boolean shouldDisplayMoreApps();
	void didFailToLoadMoreApps();
	void didCacheMoreApps();
	void didDismissMoreApps();
	void didCloseMoreApps();
	void didClickMoreApps();
	void didShowMoreApps();
	boolean shouldRequestInterstitialsInFirstSession();
}
