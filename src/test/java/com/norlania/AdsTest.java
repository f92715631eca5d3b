/*
 * Checks the ChartBoost and AndroidTapjoy bridges against their SDKs. The ChartBoost test gives
 * the SDK two ads and walks caching, showing and recaching until they run out. The Tapjoy test
 * awards points, spends them and compares the balances the bridge reports to NativeEngine.
 */
package com.norlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.norlania.chartboost.ChartBoost;
import com.norlania.tapjoy.AndroidTapjoy;
import com.tapjoy.TapjoyConnect;

import java.util.List;

import org.junit.Test;

public class AdsTest extends GameTest
{
	@Test
	public void chartboostCachesAfterInitializeShowsAndCachesTheNextOnDismiss()
	{
		Chartboost chartboost = Chartboost.sharedChartboost();
		chartboost.addAds(2);
		ChartBoost.cacheInterstitial();
		// Caching before initialize leaves nothing cached; initialize starts the session and
		// caches an ad.
		assertFalse(ChartBoost.hasCachedInterstitial());
		ChartBoost.initialize("app-id", "app-signature");
		assertTrue(chartboost.sessionStarted);
		assertTrue(ChartBoost.hasCachedInterstitial());

		ChartBoost.requestAd();
		assertEquals(Chartboost.DEFAULT_LOCATION, chartboost.getShowingInterstitial());
		// Closing a shown ad makes the bridge cache the next one; with only two ads, the second
		// close finds none left.
		chartboost.closeInterstitial();
		ChartBoost.requestAd();
		assertEquals(Chartboost.DEFAULT_LOCATION, chartboost.getShowingInterstitial());
		chartboost.closeInterstitial();
		// The ads ran out: caching the next one failed.
		assertFalse(ChartBoost.hasCachedInterstitial());
	}

	@Test
	public void tapjoyReportsAndSpendsPoints() throws Exception
	{
		AndroidTapjoy tapjoy = new AndroidTapjoy();
		tapjoy.Initialize("developer-key", "app-key");
		TapjoyConnect.getTapjoyConnectInstance().awardPoints(50);
		tapjoy.RequestCheckPointsStatus();
		// From 50 points, spending 20 leaves 30; spending 100, more than the balance, changes
		// nothing, as the second report of 30 shows.
		tapjoy.SpendPoints(20);
		tapjoy.SpendPoints(100);
		tapjoy.RequestCheckPointsStatus();
		assertEquals(List.of("nativeOnPointsUpdate(50)", "nativeOnPointsUpdate(30)"), NativeEngine.calls);

		tapjoy.ShowOffers();
		assertEquals(1, TapjoyConnect.getTapjoyConnectInstance().offerWallShown);
	}
}
