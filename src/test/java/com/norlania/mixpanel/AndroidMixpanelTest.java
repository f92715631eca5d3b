/*
 * Checks AndroidMixpanel by reading back the events Mixpanel stores in its local "mixpanel" SQLite
 * database while offline. It expects calls before Initialize to be dropped, parameters to persist
 * across TrackWithParameters until cleared, integer strings to be stored as numbers, and super
 * properties to apply only to events tracked after registering them.
 */
package com.norlania.mixpanel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.ConnectivityManager;

import com.norlania.GameTest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

public class AndroidMixpanelTest extends GameTest
{
	/** The events Mixpanel has stored, by name, once all of the expected count are written. */
	private Map<String, JSONObject> storedEvents(int count) throws Exception
	{
		Map<String, JSONObject> events = new HashMap<String, JSONObject>();
		// Up to 100 tries 50 ms apart, about five seconds, since the rows may not be written yet;
		// a missing file is skipped and a missing table is caught. Each pass rereads every row, so
		// later rows overwrite earlier ones of the same name, and whatever was found is returned
		// if the count is never reached.
		for (int tries = 0; tries < 100 && events.size() < count; ++tries)
		{
			Thread.sleep(50);
			if (!activity.getDatabasePath("mixpanel").exists())
				continue;
			try (SQLiteDatabase db = SQLiteDatabase.openDatabase(activity.getDatabasePath("mixpanel").getPath(), null, SQLiteDatabase.OPEN_READONLY);
				 Cursor rows = db.rawQuery("SELECT data FROM events", null))
			{
				while (rows.moveToNext())
				{
					JSONObject event = new JSONObject(rows.getString(0));
					events.put(event.getString("event"), event.getJSONObject("properties"));
				}
			}
			catch (SQLiteException notCreatedYet)
			{
			}
		}
		return events;
	}

	@Test
	public void tracksEventsWithParametersAndSuperProperties() throws Exception
	{
		// Offline: the events stay on this machine.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		// Tracked before Initialize, so it must not be stored.
		AndroidMixpanel.Track("too early");
		AndroidMixpanel.Initialize("mixpanel-token");

		AndroidMixpanel.Track("opened");
		AndroidMixpanel.AddParameter("level", "42");
		AndroidMixpanel.AddParameter("ratio", "4.2");
		AndroidMixpanel.AddParameter("name", "abc");
		AndroidMixpanel.TrackWithParameters("won");
		AndroidMixpanel.TrackWithParameters("won again");
		AndroidMixpanel.ClearParameters();
		AndroidMixpanel.RegisterSuperProperties("tier", "gold");
		AndroidMixpanel.TrackWithParameters("lost");
		AndroidMixpanel.Flush();

		// Five names: opened, won, won again, lost and Mixpanel's own event.
		Map<String, JSONObject> events = storedEvents(5); // with Mixpanel's own "Integration" event
		assertFalse(events.containsKey("too early"));
		assertFalse(events.get("opened").has("level"));
		// "42" is stored as the integer 42, while "4.2" and "abc" stay strings.
		assertEquals(42, events.get("won").get("level"));
		assertEquals("4.2", events.get("won").get("ratio"));
		assertEquals("abc", events.get("won").get("name"));
		assertEquals(42, events.get("won again").get("level"));
		assertFalse(events.get("lost").has("level"));
		assertEquals("gold", events.get("lost").get("tier"));
		// "won" was tracked before the super property was registered, so it lacks it.
		assertFalse(events.get("won").has("tier"));
	}
}
