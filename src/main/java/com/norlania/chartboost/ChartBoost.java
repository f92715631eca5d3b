/*
 * Drives the Chartboost interstitial SDK from static methods that each post their work to the
 * activity's UI thread. initialize creates the shared Chartboost instance, starts its session and
 * registers the delegate below. A cacheInterstitial request made before that has finished is saved
 * in a flag and replayed at the end of initialize. The delegate updates hasCashedInterstitial as
 * loads succeed or fail, and it asks for a new interstitial whenever one is dismissed. requestAd
 * uses cb directly, so initialize must have run first.
 */
package com.norlania.chartboost;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ChartBoost 
{
	public static final String TAG = "ChartBoostGL";
	/**
	 * Set only inside initialize's UI-thread runnable and null until then.
	 */
	private static Chartboost cb;
	private static boolean isInitialized = false;
	/**
	 * Set when cacheInterstitial runs before initialize has finished; initialize reads it and
	 * resets it once.
	 */
	private static boolean cacheInterstitialAfterInitialize = false;
	/**
	 * Written only by delegate callbacks: true after a successful cache and false after a failed
	 * load; hasCachedInterstitial reads it.
	 */
	public static boolean hasCashedInterstitial = false;
	
	public static void initialize(final String appId, final String appSignature)
	{
		try 
		{
			// When called off the UI thread, run executes later and outside this try, so its
			// exceptions are not caught here.
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					Log.i(TAG, "initialize(): appId: "+appId);
					
		    		cb = Chartboost.sharedChartboost();
					cb.onCreate( ClawActivityCommon.mActivity, appId,appSignature, chartBoostDelegate );
					cb.startSession();
					// Set before the deferred cache is replayed, so the runnable that
					// cacheInterstitial posts finds it true and caches directly instead of
					// deferring again.
					isInitialized = true;
					
					if(cacheInterstitialAfterInitialize)
					{
						// Reset first, so a deferred request is replayed only once.
						cacheInterstitialAfterInitialize = false;
						cacheInterstitial();
					}
				}
			});
		}
		catch (Exception e) {
			Log.i(TAG, "in chartboost Exception: ");
		}
	}
	
	public static void requestAd()
	{
	   ClawActivityCommon.mActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				Log.i(TAG, "requestAd()");
				// cb is dereferenced without a check, so initialize's runnable must already have
				// run.
				cb.showInterstitial();
			}
		});
	}
	
	public static void cacheInterstitial()
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// This check, the flag write and initialize's runnable all run on the UI thread,
				// so they stay ordered. For example, a call before initialize sets the flag;
				// initialize then sets isInitialized, clears the flag and calls back here, and the
				// cache now goes ahead.
				if(isInitialized)
				{
					Log.i(TAG, "cacheInterstitial()");
					cb.cacheInterstitial();
				}
				else
					// deferred until initialize() has run
					cacheInterstitialAfterInitialize = true;
			}
		});
	}
	
	public static boolean hasCachedInterstitial()
	{
		// Reads only the flag the delegate keeps and does not query the SDK.
		boolean result = hasCashedInterstitial;
		Log.i(TAG, "hasCachedInterstitial(): " + result);
		return result;
	}
	
	/**
	 * Every should callback returns true, so the SDK may request and show interstitials and
	 * more-apps at every location, including in the first session.
	 */
	private static ChartboostDelegate chartBoostDelegate = new ChartboostDelegate()
	  {
			@Override
			public boolean shouldDisplayInterstitial(String location) 
			{
	            Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + location + "'?");
	            return true;
			}

	        @Override
	        public boolean shouldRequestInterstitial(String location)
	        {
	            Log.i(TAG, "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
	            return true;
	        }
	 
			@Override
			public void didCacheInterstitial(String location) 
			{
				Log.i(TAG, "INTERSTITIAL '" + location + "' CACHED");
				// Only this callback sets the flag to true.
				hasCashedInterstitial = true;
			}

			@Override
			public void didFailToLoadInterstitial(String location) 
			{
	            Log.i(TAG, "INTERSTITIAL '" + location + "' REQUEST FAILED");
	            // A failed load clears the flag, even if an earlier load succeeded.
	            hasCashedInterstitial = false;
			}

			@Override
			public void didDismissInterstitial(String location)
			{
				// cache the next interstitial for this location
				cb.cacheInterstitial(location);
				// Logged after the next cache request has been issued.
				Log.i(TAG, "INTERSTITIAL '" + location + "' DISMISSED");
			}

			@Override
			public void didCloseInterstitial(String location) 
			{
	            Log.i(TAG, "INSTERSTITIAL '" + location + "' CLOSED");
			}

			@Override
			public void didClickInterstitial(String location) {
	            Log.i(TAG, "DID CLICK INTERSTITIAL '" + location + "'");
			}

			@Override
			public void didShowInterstitial(String location) 
			{
	            Log.i(TAG, "INTERSTITIAL '" + location + "' SHOWN");
			}
	 
			@Override
			public boolean shouldDisplayLoadingViewForMoreApps() 
			{
				return true;
			}
	 
			@Override
			public boolean shouldRequestMoreApps() 
			{
				return true;
			}
	 
	        @Override
	        public boolean shouldDisplayMoreApps()
	        {
	            Log.i(TAG, "SHOULD DISPLAY MORE APPS?");
	            return true;
	        }
	        
			@Override
			public void didFailToLoadMoreApps()
			{
	            Log.i(TAG, "MORE APPS REQUEST FAILED");
			}
	 
			@Override
			public void didCacheMoreApps() 
			{
	            Log.i(TAG, "MORE APPS CACHED");
			}
	 
			@Override
			public void didDismissMoreApps() 
			{
	            Log.i(TAG, "MORE APPS DISMISSED");
			}
	 
			@Override
			public void didCloseMoreApps() 
			{
	            Log.i(TAG, "MORE APPS CLOSED");
			}
	 
			@Override
			public void didClickMoreApps() 
			{
	            Log.i(TAG, "MORE APPS CLICKED");
			}

	        @Override
	        public void didShowMoreApps()
	        {
	            Log.i(TAG, "MORE APPS SHOWED");
	        }
	 
	        @Override
	        public boolean shouldRequestInterstitialsInFirstSession() 
	        {
	            return true;
	        }
	        
	  };

}
