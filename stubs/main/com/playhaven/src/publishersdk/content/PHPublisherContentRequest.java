package com.playhaven.src.publishersdk.content;

import android.app.Activity;

import com.playhaven.src.common.PHAPIRequest;

import v2.com.playhaven.requests.content.PHContentRequest.PHRequestState;

/**
 * Stand-in for the PlayHaven SDK's content request (ad service, no network): preload() makes the
 * placement's content ready, send() shows it; dismiss() and makePurchase() stand for the user
 * closing it and tapping a purchase in it.
 */
public class PHPublisherContentRequest extends PHAPIRequest
{
	public enum PHDismissType { CloseButtonTriggered, ApplicationTriggered }

	public interface ContentDelegate extends PHAPIRequest.Delegate
	{
		void willGetContent(PHPublisherContentRequest request);
		void willDisplayContent(PHPublisherContentRequest request, PHContent content);
		void didDisplayContent(PHPublisherContentRequest request, PHContent content);
		void didDismissContent(PHPublisherContentRequest request, PHDismissType type);
	}

	public interface FailureDelegate
	{
		void didFail(PHPublisherContentRequest request, String error);
		void contentDidFail(PHPublisherContentRequest request, Exception e);
	}

	public interface PurchaseDelegate
	{
		void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase purchase);
	}

	public interface RewardDelegate
	{
		void unlockedReward(PHPublisherContentRequest request, PHReward reward);
	}

	public String placement;
	private ContentDelegate mContentDelegate;
	private PurchaseDelegate mPurchaseDelegate;
	private PHContent mContent;
	private PHRequestState mState = PHRequestState.Initialized;

	public PHPublisherContentRequest(Activity activity, String placement)
	{
		super(activity);
		this.placement = placement;
	}

	/**
	 * The SDK also keeps the object as FailureDelegate and RewardDelegate when it implements them;
	 * this stub keeps only the content and purchase delegates, so those two are never called.
	 */
	public void setDelegates(Object delegate)
	{
		if (delegate instanceof ContentDelegate)
			mContentDelegate = (ContentDelegate) delegate;
		if (delegate instanceof PurchaseDelegate)
			mPurchaseDelegate = (PurchaseDelegate) delegate;
	}

	public PHRequestState getCurrentState()
	{
		return mState;
	}

	public void preload()
	{
		mState = PHRequestState.Preloading;
		if (mContentDelegate != null)
			mContentDelegate.willGetContent(this);
		mContent = new PHContent();
		mState = PHRequestState.Preloaded;
	}

	@Override
	public void send()
	{
		super.send();
		if (mContent == null)
			preload();
		mState = PHRequestState.DisplayingContent;
		if (mContentDelegate != null)
		{
			mContentDelegate.willDisplayContent(this, mContent);
			mContentDelegate.didDisplayContent(this, mContent);
		}
	}

	public void makePurchase(PHPurchase purchase)
	{
		if (mState == PHRequestState.DisplayingContent && mPurchaseDelegate != null)
			mPurchaseDelegate.shouldMakePurchase(this, purchase);
	}

	public void dismiss(PHDismissType type)
	{
		mState = PHRequestState.Done;
		if (mContentDelegate != null)
			mContentDelegate.didDismissContent(this, type);
	}
}
