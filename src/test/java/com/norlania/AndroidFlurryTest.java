/*
 * Checks AndroidFlurry's session, plain events, timed events and parameter events against what
 * FlurryAgent records. Parameters accumulate across SendEventWithParameters calls until
 * ClearParameters.
 */
package com.norlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Map;

import org.junit.Test;

public class AndroidFlurryTest extends GameTest
{
	@Test
	public void sessionsEventsAndParameters()
	{
		FlurryAgent.events.clear();
		AndroidFlurry flurry = new AndroidFlurry();
		flurry.Initialize("flurry-key");
		assertEquals("flurry-key", FlurryAgent.sessionKey);
		assertTrue(FlurryAgent.sessionOpen);

		flurry.SendEvent("opened");
		flurry.StartTimedEvent("level");
		flurry.AddParameter("level", "3");
		flurry.SendEventWithParameters("won");
		flurry.AddParameter("stars", "2");
		flurry.SendEventWithParameters("won");
		flurry.ClearParameters();
		flurry.SendEventWithParameters("lost");
		flurry.EndTimedEvent("level");
		flurry.Shutdown();
		assertFalse(FlurryAgent.sessionOpen);

		List<FlurryAgent.Event> events = FlurryAgent.events;
		assertEquals("opened", events.get(0).name);
		// A plain event carries no parameter map at all, unlike the event sent after
		// ClearParameters, which carries an empty one.
		assertNull(events.get(0).parameters);
		// Event 1 is the timed "level" event, started and later ended.
		assertTrue(events.get(1).timed);
		assertTrue(events.get(1).ended);
		assertEquals(Map.of("level", "3", "stars", "2"), events.get(2).parameters);
		// Event 2 was sent with only "level" yet holds "stars" too: the first two parameter events
		// share one map, which ClearParameters replaces rather than empties, or they would both be
		// empty.
		assertEquals(Map.of("level", "3", "stars", "2"), events.get(3).parameters);
		assertEquals(Map.of(), events.get(4).parameters);
	}
}
