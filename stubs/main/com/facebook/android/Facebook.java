package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's dialogs (sign-in service, no network): a dialog completes only
 * while an unexpired access token is set, else it reports an error. Completed dialogs are kept.
 */
public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	public static final java.util.List<Bundle> sentDialogs = new java.util.ArrayList<Bundle>();

	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId)
	{
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public void setAccessExpires(long timeInMillis)
	{
		mAccessExpires = timeInMillis;
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		if (mAccessToken == null || mAccessExpires < System.currentTimeMillis())
		{
			listener.onFacebookError(new FacebookError("The " + action + " dialog needs a valid access token"));
			return;
		}
		Bundle values = new Bundle(parameters);
		values.putString("action", action);
		sentDialogs.add(values);
		listener.onComplete(values);
	}
}
