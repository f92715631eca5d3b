/*
 * Wraps the Flurry analytics agent: Initialize opens a session on the shared activity and Shutdown
 * ends it, events are logged by name or timed between start and end calls, and parameters gathered
 * with AddParameter go out with SendEventWithParameters.
 */
package com.norlania;

import android.util.Log;

import com.Nornetia.Android.ClawActivityCommon;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class AndroidFlurry
{
   static final String TAG = "GlFlurry";

   /**
    * Pending event parameters, kept across sends until ClearParameters replaces the map; adding an
    * existing name overwrites its earlier value.
    */
   private HashMap<String,String> m_parameters = new HashMap<String,String>();

   public void Initialize(String apiKey)
   {
	   FlurryAgent.onStartSession(ClawActivityCommon.mActivity, apiKey);
	   Log.d(TAG, "Start session: " + apiKey);
   }

	public void Shutdown()
	{
		FlurryAgent.onEndSession(ClawActivityCommon.mActivity);
		Log.d(TAG, "End session");
	}

	public void SendEvent(String eventName)
	{
		FlurryAgent.logEvent(eventName);
		Log.d(TAG, "Send event: " + eventName);

		System.out.println("SendEvent - " + eventName);
	}

	public void StartTimedEvent(String eventName)
	{
		// The true flag makes the event timed, so EndTimedEvent with the same name closes it.
		FlurryAgent.logEvent(eventName, true);
		Log.d(TAG, "Start timed event: " + eventName);
	}

	public void EndTimedEvent(String eventName)
	{
		FlurryAgent.endTimedEvent(eventName);
		Log.d(TAG, "End timed event: " + eventName);

		System.out.println("EndTimedEvent - " + eventName);
	}

	public void ClearParameters()
	{
		m_parameters = new HashMap<String,String>();
		Log.d(TAG, "ClearParameters");
	}

	public void AddParameter(String paramName, String paramVal)
	{
		m_parameters.put(paramName, paramVal);
		Log.d(TAG, "Add param event: " + paramName + " " + "  paramVal: " + paramVal);
	}

	public void SendEventWithParameters(String eventName)
	{
		// Sends everything the map holds, including parameters from earlier events, since sending
		// does not empty it.
		FlurryAgent.logEvent(eventName, m_parameters);
		Log.d(TAG, "Send event: " + eventName + " " + "  paramVal: " + m_parameters);
	}
}
