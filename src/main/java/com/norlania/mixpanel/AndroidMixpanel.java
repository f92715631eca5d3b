/*
 * Static wrapper over one MixpanelAPI instance. Initialize has to run first; until then mMixpanel
 * is null and each call that uses it throws, which the catch blocks only log. Event parameters
 * build up in the shared properties object through AddParameter until ClearParameters replaces it,
 * and TrackWithParameters sends whatever is there at that moment.
 */
package com.norlania.mixpanel;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidMixpanel
{
	final static String TAG = "GlMixpanel";
	static MixpanelAPI mMixpanel;
	static JSONObject properties = new JSONObject();

	public static void Initialize( String token)
	{
		try
		{						
			mMixpanel = MixpanelAPI.getInstance(ClawActivityCommon.mActivity, token);
			Log.d(TAG,"Initialize: " + token);
		}
		catch( Exception e )
		{
			Log.d(TAG,"Initialize: " + e.toString() );
		}
	}

	public static void Flush()
	{
		try
		{			
			mMixpanel.flush();
			Log.d(TAG,"Flush");
		}
		catch( Exception e )
		{
			Log.d(TAG,"Flush: " + e.toString() );
		}
	}

	public static void RegisterSuperProperties( String paramName, String paramValue)
	{
		try
		{	
			// This local object shadows the static properties field, so registering a super
			// property leaves pending event parameters untouched.
			JSONObject properties = new JSONObject();
			properties.put(paramName, paramValue);
			mMixpanel.registerSuperProperties(properties);
			Log.d(TAG,"RegisterSuperProperties: "+paramName+"   paramVal: "+paramValue);
		}
		catch( JSONException je )
		{
			Log.d(TAG,je.toString() );
		}
		catch( Exception e )
		{
			Log.d(TAG,"Register: " + e.toString() );
		}
	}


	public static void Track(String eventName)
	{
		try
		{			
			// Passing null sends the event without per-event properties; parameters collected with
			// AddParameter are not included.
			mMixpanel.track(eventName, null);
			Log.d(TAG,"Track: " + eventName);	
		}
		catch( Exception e )
		{
			Log.d(TAG,"Track: " + e.toString() );
		}
	}


	public static void ClearParameters()
	{
		try
		{
			// A fresh object is assigned rather than emptied, so later AddParameter calls start
			// from no keys.
			properties = new JSONObject();
			Log.d(TAG,"ClearParameters");
		}
		catch( Exception e )
		{
			Log.d(TAG,"ClearParameters: " + e.toString() );
		}
	}

	public static void AddParameter(String paramName,  String paramVal)
	{
		// Numeric values are stored as integers, everything else as strings
		boolean isnum = false;
		int anInt = 0;
		// For example "42" is stored as 42, while "4.5", "abc", "" or "3000000000" fail parseInt
		// and stay strings; a repeated paramName overwrites its earlier value.
		try { anInt = Integer.parseInt(paramVal); isnum = true;} catch(Exception e) {isnum = false;}

		try
		{
			if ( isnum )
			{
				properties.put(paramName, anInt);
			}
			else
			{
				properties.put(paramName, paramVal);
			}
			Log.d(TAG,"Add param event: "+paramName+"   paramVal: "+paramVal);
		}
		catch( JSONException je )
		{
			Log.d(TAG,je.toString() );
		}
		catch( Exception e )
		{
			Log.d(TAG,"Add param event: " + e.toString() );
		}
	}

	public static void TrackWithParameters( String eventName)
	{
		try
		{			
			// properties is not cleared after sending, so the same parameters go with every later
			// TrackWithParameters call until ClearParameters.
			mMixpanel.track(eventName, properties);
			Log.d(TAG,"TrackWithParameters: " + eventName+"   paramVal: "+properties);			
		}
		catch( Exception e )
		{
			Log.d(TAG,"TrackWithParameters: " + e.toString() );
		}
	}
}
