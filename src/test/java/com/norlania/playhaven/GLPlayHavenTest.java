/*
 * Checks GLPlayHaven through PHAPIRequest's list of sent requests: the open request Initialize
 * sends with its token and secret, caching and showing content, the More Games badge added to the
 * shared layout beside the GL view, and a purchase made from content, which goes to NativeEngine
 * and whose result the engine reports back once. Each test clears the list and initializes anew.
 */
package com.norlania.playhaven;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.Nornetia.Android.ClawActivityCommon;
import com.norlania.GameTest;
import com.norlania.NativeEngine;
import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.metadata.PHNotificationView;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.playhaven.src.publishersdk.purchases.PHPublisherIAPTrackingRequest;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import v2.com.playhaven.requests.content.PHContentRequest.PHRequestState;

public class GLPlayHavenTest extends GameTest
{
	/**
	 * The list every request is appended to; clearing it before Initialize makes index 0 the open
	 * request.
	 */
	private final List<PHAPIRequest> sent = PHAPIRequest.sent;

	@Before
	public void initialize()
	{
		sent.clear();
		GLPlayHaven.Initialize("ph-token", "ph-secret");
	}

	private PHAPIRequest lastSent()
	{
		return sent.get(sent.size() - 1);
	}

	@Test
	public void opensCachesAndShowsContent()
	{
		assertTrue(sent.get(0) instanceof PHPublisherOpenRequest);
		assertEquals("ph-token", sent.get(0).token);
		assertEquals("ph-secret", sent.get(0).secret);

		assertFalse(GLPlayHaven.IsContentCached("level_end"));
		GLPlayHaven.CacheContent("level_end");
		// CacheContent marks the placement cached; RequestContent then displays it.
		assertTrue(GLPlayHaven.IsContentCached("level_end"));
		GLPlayHaven.RequestContent("level_end");
		PHPublisherContentRequest shown = (PHPublisherContentRequest) lastSent();
		assertEquals(PHRequestState.DisplayingContent, shown.getCurrentState());
		// Showing it cached a fresh one for the next time.
		assertTrue(GLPlayHaven.IsContentCached("level_end"));

		GLPlayHaven.RequestContent("pause");
		assertEquals("pause", ((PHPublisherContentRequest) lastSent()).placement);
		// ReportGameOpen sends another open request.
		GLPlayHaven.ReportGameOpen();
		assertTrue(lastSent() instanceof PHPublisherOpenRequest);
	}

	@Test
	public void theMoreGamesBadgeShowsAtItsPlaceAndHides()
	{
		GLPlayHaven.UpdateMoreGamesNotification(40, 60);
		// Two updates at x 40, with y 60 then 80: one badge stays in the layout at the last
		// position, refreshed once per update.
		GLPlayHaven.UpdateMoreGamesNotification(40, 80);
		// The GL view at child 0 and the badge at child 1.
		assertEquals(2, ClawActivityCommon.mLayout.getChildCount());
		PHNotificationView badge = (PHNotificationView) ClawActivityCommon.mLayout.getChildAt(1);
		assertEquals(40, badge.getX(), 0);
		assertEquals(80, badge.getY(), 0);
		assertEquals(2, badge.refreshes);

		GLPlayHaven.HideMoreGamesNotification();
		// Hiding removes the badge, leaving only the GL view.
		assertEquals(1, ClawActivityCommon.mLayout.getChildCount());
	}

	@Test
	public void aPurchaseFromContentReachesTheEngineAndIsReportedOnce()
	{
		GLPlayHaven.RequestContent("store");
		PHPurchase purchase = new PHPurchase("gems");
		((PHPublisherContentRequest) lastSent()).makePurchase(purchase);
		// A purchase from content goes to the engine as MakePurchase with the product id.
		assertEquals(List.of("MakePurchase(gems)"), NativeEngine.calls);

		// The engine's success resolves the purchase as Buy and sends a tracking request carrying
		// it.
		GLPlayHaven.purchaseResultCompleted();
		assertEquals(PHPurchase.Resolution.Buy, purchase.resolution);
		assertSame(purchase, ((PHPublisherIAPTrackingRequest) lastSent()).purchase);
		int count = sent.size();
		// A later failure changes nothing, neither the resolution nor the requests sent, so only
		// the first report counts.
		GLPlayHaven.purchaseResultFailed();
		assertEquals(PHPurchase.Resolution.Buy, purchase.resolution);
		assertEquals(count, sent.size());
	}
}
