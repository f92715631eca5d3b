/*
 * Keeps sessions and events in memory instead of sending them to Flurry's servers as the real
 * agent does; the context argument is ignored throughout.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Flurry's analytics agent (no network): it keeps the session and every event it is
 * given, with its parameters, where a test can read them.
 */
public final class FlurryAgent
{
	public static final class Event
	{
		public final String name;
		public final Map<String, String> parameters;
		public final boolean timed;
		public boolean ended;

		Event(String name, Map<String, String> parameters, boolean timed)
		{
			this.name = name;
			this.parameters = parameters;
			this.timed = timed;
		}
	}

	public static String sessionKey;
	public static boolean sessionOpen;
	public static final List<Event> events = new ArrayList<Event>();

	public static void onStartSession(Context context, String apiKey)
	{
		sessionKey = apiKey;
		sessionOpen = true;
	}

	public static void onEndSession(Context context)
	{
		sessionOpen = false;
	}

	public static void logEvent(String eventId)
	{
		log(eventId, null, false);
	}

	public static void logEvent(String eventId, boolean timed)
	{
		log(eventId, null, timed);
	}

	public static void logEvent(String eventId, Map<String, String> parameters)
	{
		log(eventId, parameters, false);
	}

	public static synchronized void endTimedEvent(String eventId)
	{
		for (int i = events.size() - 1; i >= 0; --i)
		{
			Event event = events.get(i);
			if (event.timed && !event.ended && event.name.equals(eventId))
			{
				event.ended = true;
				return;
			}
		}
	}

	private static synchronized void log(String eventId, Map<String, String> parameters, boolean timed)
	{
		events.add(new Event(eventId, parameters, timed));
	}
}
