/*
 * Manages PlayHaven content placements and in-app purchase reporting through static methods and
 * one shared delegate. Initialize sets the token and secret and creates the placement map, so it
 * must run before CacheContent, RequestContent or IsContentCached. The map holds at most one
 * request per placement. CacheContent preloads a new request when there is none or the old one is
 * displaying or done; RequestContent sends the preloaded request or a new one; and the delegate
 * calls CacheContent again just before content shows. When content offers a purchase, it is stored
 * and passed to native MakePurchase, and the game reports the outcome through a purchaseResult
 * method. UpdateMoreGamesNotification and HideMoreGamesNotification add and remove a badge view on
 * the shared layout.
 */
package com.norlania.playhaven;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.publishersdk.content.PHContent;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.content.PHReward;
import com.playhaven.src.publishersdk.metadata.PHNotificationView;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.playhaven.src.publishersdk.purchases.PHPublisherIAPTrackingRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import v2.com.playhaven.requests.content.PHContentRequest;

public class GLPlayHaven
{	
	private static final String TAG = "PlayhavenGL";  
	private static final boolean DEBUG = false; 
	/**
	 * Maps each placement to its single current request; created in Initialize and null before it.
	 */
	private static Map<String,PHPublisherContentRequest> contents;
	/**
	 * Created on the first update and kept after hiding, so later updates reuse the same view.
	 */
	private static PHNotificationView mNotifyView = null;
	/**
	 * The pending purchase from shouldMakePurchase; while it is null, every purchaseResult method
	 * does nothing.
	 */
	private static PHPurchase purchase = null;
	/**
	 * A single delegate instance serves all content requests.
	 */
	private static PHDelegate phdelegate = new PHDelegate();
	    
	public GLPlayHaven()
	{
	}

	public static void Initialize(final String token, final String sec)
	{
		// Calling Initialize again drops every stored request.
		contents = new HashMap<String,PHPublisherContentRequest>();
		// The config is set before the open request is posted, so the UI-thread request uses these
		// values.
		PHConfig.token = token;
		PHConfig.secret = sec;
		
		Log.d(TAG, "PHConfig.precache + " + PHConfig.precache);
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{ 	
			public void run()
			{
				PHPublisherOpenRequest request = new PHPublisherOpenRequest(ClawActivityCommon.mActivity);
				request.send();	
			}
		});
	}

	public static void CacheContent(String placement)
	{
	    Log.d(TAG, "CacheContent() + " + placement);
		
		PHPublisherContentRequest req = contents.get(placement);
		// A stored request in any other state, such as still preloading or preloaded, is kept, so
		// repeated calls do not start duplicate preloads.
		if(req==null)
		{
			PutNewContentToCache(placement);	
		}
		else
		{
			// a request that was already shown cannot be reused, so preload a fresh one
			if (req.getCurrentState() == PHContentRequest.PHRequestState.DisplayingContent || req.getCurrentState() == PHContentRequest.PHRequestState.Done) 
            {
            	PutNewContentToCache(placement);
            }
		}
	}
	
	/**
	 * Builds a request, attaches the shared delegate, starts preloading and stores it, replacing
	 * any earlier request for the placement.
	 */
	private static PHPublisherContentRequest PutNewContentToCache(String placement)
	{
		PHPublisherContentRequest req = new PHPublisherContentRequest(ClawActivityCommon.mActivity, placement);	
		req.setDelegates(phdelegate);
		req.preload();
		contents.put(placement, req);
		
		return req;
	}
	
	public static void RequestContent(String placement)
	{
	    Log.d(TAG, "RequestContent() + " + placement);
		
		// Preloaded content is sent as it is; otherwise a new request is preloaded and sent at
		// once, replacing the stored one even if that one was still loading.
		if(IsContentCached(placement))
		{
			PHPublisherContentRequest req = contents.get(placement);
			req.send();	
		}
		else
		{
			PutNewContentToCache(placement).send();			
		}
	}
	
	public static boolean IsContentCached(String placement)
	{
		boolean isContentCached = false;
		PHPublisherContentRequest req = contents.get(placement);
		// Only the Preloaded state counts, so a missing entry or one that is loading, displaying
		// or done reports false.
		if((req!=null) && (req.getCurrentState() == PHContentRequest.PHRequestState.Preloaded))
		{
			isContentCached = true;
			Log.d(TAG, "IsContentCached() + " + placement + "  CACHED");
		}
		else
		{
			Log.d(TAG, "IsContentCached() + " + placement + "  NOT CACHED");
		}
		
		return isContentCached;
	}
	
	public static void UpdateMoreGamesNotification(final int x, final int y)
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
			    // The badge view is made once; each call shows it at (x, y) and refreshes it.
			    if (mNotifyView == null)
			    	mNotifyView = new PHNotificationView(ClawActivityCommon.mActivity, "more_games");
				
			    // The parent check stops the view from being added twice; after Hide removes it,
			    // the next update adds it again.
			    if (mNotifyView.getParent() == null)
			    	ClawActivityCommon.mLayout.addView(mNotifyView);
				mNotifyView.setBackgroundColor(0xff020aff);
				// x and y are passed straight to setX and setY on every call, so the badge moves
				// to the newest position.
				mNotifyView.setX(x);
				mNotifyView.setY(y);
				mNotifyView.refresh();
			}
		});

	}
	
	public static void HideMoreGamesNotification()
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Hiding before any update finds no view and does nothing.
				if (mNotifyView != null)
					ClawActivityCommon.mLayout.removeView(mNotifyView);
			}
		});
	}
	
	public static void ReportGameOpen()
	{
	    Log.d(TAG, "ReportGameOpen()");
		
		// Unlike Initialize, this sends the open request on the calling thread.
		PHPublisherOpenRequest request = new PHPublisherOpenRequest(ClawActivityCommon.mActivity);
		request.send();
	}
	
	public static void purchaseResultCanceled()
	{
		if(purchase!=null)
		{
			Log.d(TAG, "purchaseResultCanceled()");
			reportPurchase(PHPurchase.Resolution.Cancel);
		}
	}
	
	public static void purchaseResultCompleted()
	{
		if(purchase!=null)
		{
			Log.d(TAG, "purchaseResultCompleted()");
			reportPurchase(PHPurchase.Resolution.Buy);
		}
	}
	
	public static void purchaseResultFailed()
	{
		if(purchase!=null)
		{
			Log.d(TAG, "purchaseResultFailed()");
			reportPurchase(PHPurchase.Resolution.Error);
		}	
	}
	
	private static void reportPurchase(PHPurchase.Resolution resolution)
	{
		// Clearing purchase after the report means each purchase is reported at most once; a
		// second result call finds null.
		if(purchase != null)
		{
			purchase.reportResolution(resolution,ClawActivityCommon.mActivity);
			
			PHPublisherIAPTrackingRequest trackingRequest = new PHPublisherIAPTrackingRequest(ClawActivityCommon.mActivity, purchase);
			trackingRequest.send();
		    
		    purchase = null;
		}
	}
	
	/**
	 * Implemented in native code, which receives the product id of the offered purchase.
	 */
	private native static void MakePurchase(final String productID);
	
	private static class PHDelegate implements PHPublisherContentRequest.ContentDelegate, 
		PHPublisherContentRequest.FailureDelegate, 
		PHPublisherContentRequest.PurchaseDelegate, 
		PHPublisherContentRequest.RewardDelegate
	{
		@Override
		public void didDismissContent(PHPublisherContentRequest request, PHPublisherContentRequest.PHDismissType type)	
		{
			Log.d(TAG, "didDismissContent()");
		}
		
		@Override
		public void didFail(PHPublisherContentRequest request, String error) 
		{
			Log.d(TAG, "didFail()");
		}

		@Override
		public void contentDidFail(PHPublisherContentRequest request, Exception e) 
		{
			Log.d(TAG, "contentDidFail()");
		}

		@Override
		public void willGetContent(PHPublisherContentRequest request) 
		{
			Log.d(TAG, "willGetContent()");
		}
		
		@Override
		public void willDisplayContent(PHPublisherContentRequest request,
				PHContent content) 
		{		
			Log.d(TAG, "willDisplayContent()");
			
			// Preloads the next content for this placement while the current one shows;
			// CacheContent replaces the stored request only if it is displaying or done.
			GLPlayHaven.CacheContent(request.placement);	
		}

		@Override
		public void didDisplayContent(PHPublisherContentRequest request,
				PHContent content) 
		{
			Log.d(TAG, "didDisplayContent()");
		}

		@Override
		public void requestSucceeded(PHAPIRequest request, JSONObject responseData) 
		{
			Log.d(TAG, "requestSucceeded()");

		}

		@Override
		public void requestFailed(PHAPIRequest request, Exception exception) 
		{
			Log.d(TAG, "requestFailed()");
		}

		@Override
		public void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase _purchase) 
		{
			Log.d(TAG, "shouldMakePurchase(): " + request);
			
			// Stored before the native call so a later purchaseResult call can report it; a new
			// offer replaces one that has not yet been reported.
			GLPlayHaven.purchase = _purchase;
			MakePurchase(_purchase.product);
		}

		@Override
		public void unlockedReward(PHPublisherContentRequest request, PHReward reward) 
		{
			Log.d(TAG, "unlockedReward(): " + request);
		}		
	}
}
