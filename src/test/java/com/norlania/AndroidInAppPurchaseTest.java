/*
 * Checks AndroidInAppPurchase against a BillingStore bound as the billing service. bindTheStore
 * adds two products, routes the billing bind intent to the store and lets the main looper finish
 * binding; finishBuyFlow plays the user's answer on the buy screen. Purchases here are not signed
 * with the game's key, so even a paid one is reported as failed, while the store's own ownership
 * record is checked alongside.
 */
package com.norlania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingStore;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AndroidInAppPurchaseTest extends GameTest
{
	private BillingStore store;
	private AndroidInAppPurchase purchases;

	@Before
	public void bindTheStore() throws Exception
	{
		store = new BillingStore(activity);
		store.addProduct("gems", "$0.99");
		store.addProduct("sword", "$4.99");
		// A bindService with this intent is answered with the store, so Initialize binds to it;
		// idling the main looper delivers the connection.
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage(BillingStore.PACKAGE),
				new ComponentName(BillingStore.PACKAGE, "BillingService"), store);
		purchases = new AndroidInAppPurchase();
		purchases.Initialize();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The user leaves the store's buy screen; its result comes back to ClawActivity. */
	private void finishBuyFlow(int resultCode) throws Exception
	{
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();
		// The buy screen is launched from a PendingIntent whose saved intent carries the PURCHASE
		// action; its result goes to ClawActivity under the same request code and on through
		// ClawActivityCommon to the bridge.
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(((RoboIntentSender) buy.intentSender).getPendingIntent()).getSavedIntent().getAction());
		shadowOf(activity).callOnActivityResult(buy.requestCode, resultCode, store.finishBuyFlow());
	}

	@Test
	public void anUnpaidPurchaseFailsWithTheErrorDialog() throws Exception
	{
		assertEquals("$0.99", purchases.GetPurchasePrice("gems"));
		assertEquals("", purchases.GetPurchasePrice("shield"));

		purchases.SubmitPurchase("gems", false);
		finishBuyFlow(Activity.RESULT_CANCELED);
		assertTrue(NativeEngine.waitFor("nativeOnInAppPurchaseComplete(gems, false)"));
		assertEquals("Failed to complete purchase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A cancelled flow reports failure, shows the error dialog and leaves the product unowned.
		assertFalse(store.owns("gems"));

		purchases.SubmitPurchase("gems", false);
		purchases.SubmitPurchase("sword", false);
		// The sword fails without any buy flow being finished, so a purchase submitted while
		// another is pending fails at once.
		assertTrue(NativeEngine.waitFor("nativeOnInAppPurchaseComplete(sword, false)"));
	}

	@Test
	public void purchasesSignedWithoutTheGameKeyAreRejected() throws Exception
	{
		store.userPays = true;
		purchases.SubmitPurchase("sword", false);
		finishBuyFlow(Activity.RESULT_OK);
		// The user paid and the store owns the sword, yet the bridge reports failure because the
		// signature does not verify.
		assertTrue(NativeEngine.waitFor("nativeOnInAppPurchaseComplete(sword, false)"));
		assertTrue(store.owns("sword"));

		NativeEngine.calls.clear();
		purchases.RestorePurchases();
		purchases.SubmitPurchase("sword", true);
		drainGlThread();
		// Restoring and resubmitting with true give a single failure report; drainGlThread makes
		// sure everything queued on the GL thread has run before the list is compared.
		assertEquals(List.of("nativeOnInAppPurchaseComplete(sword, false)"), NativeEngine.calls);
		assertTrue(store.owns("sword"));

		purchases.SubmitPurchase("sword", false);
		// Submitting the already owned sword with false is reported as success.
		assertTrue(NativeEngine.waitFor("nativeOnInAppPurchaseComplete(sword, true)"));
	}

	@Test
	public void withoutTheServiceThePurchaseFailsAndShutdownUnbinds() throws Exception
	{
		// A bridge never initialized has no service, so the purchase fails with the same dialog.
		new AndroidInAppPurchase().SubmitPurchase("gems", false);
		assertTrue(NativeEngine.waitFor("nativeOnInAppPurchaseComplete(gems, false)"));
		assertEquals("Failed to complete purchase", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		purchases.Shutdown();
		// Shutdown unbinds the one connection Initialize made.
		assertEquals(1, shadowOf(activity.getApplication()).getUnboundServiceConnections().size());
	}
}
