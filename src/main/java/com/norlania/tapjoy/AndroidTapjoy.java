/*
 * Bridges native game code to the Tapjoy SDK: Initialize connects with SDK logging turned on, and
 * later calls for offers, balance checks and spends go through the shared connect instance.
 * Results arrive on the notifier callbacks, and only a successful balance update is passed on to
 * native code.
 */
package com.norlania.tapjoy;

import com.Nornetia.Android.ClawActivityCommon;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import java.util.Hashtable;

public class AndroidTapjoy implements TapjoyNotifier, TapjoySpendPointsNotifier
{
	public AndroidTapjoy()
    {
    	System.out.println("Android flurry java");
    }
    
    public void Initialize(String developerKey, String appKey)
    {
        Hashtable<String, String> connectFlags = new Hashtable<String, String>(); 
        connectFlags.put("enable_logging", "true");

        TapjoyConnect.requestTapjoyConnect(ClawActivityCommon.mActivity, developerKey, appKey, connectFlags );
    }

    public void ShowOffers()
    {
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }
    
	public void RequestCheckPointsStatus() 
	{
		// The balance arrives asynchronously through getUpdatePoints or getUpdatePointsFailed on
		// this object.
		TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
	}
	
    public void SpendPoints(int points)
    {
    	TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(points, this);
    }
    
    // TapjoyNotifier callbacks
	public void getUpdatePoints(String currencyName, int pointTotal)
	{
		// The currency name is dropped, so native code receives only the total.
		nativeOnPointsUpdate(pointTotal);
	}

	public void getUpdatePointsFailed(String errorResponse)
	{
	}

	// TapjoySpendPointsNotifier API
	@Override
	public void getSpendPointsResponse(String currencyName, int pointTotal)
	{
	}

	@Override
	public void getSpendPointsResponseFailed(String errorResponse) 
	{
	}
    
	/**
	 * Implemented in native code, which must be loaded before a callback reaches it.
	 */
	private static native void nativeOnPointsUpdate(int pointTotal);
}
