package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stand-in for the store's billing service (version 3; no network, no money). It holds a catalogue
 * of product ids and prices and the items the user owns, as a test gives them, and answers from
 * them. A buy flow ends unpaid unless a test sets userPays; purchase data is signed with the
 * store's own key, not the game's, so the game cannot verify it.
 */
public class BillingStore extends IInAppBillingService.Stub
{
	public static final String PACKAGE = "com.android.vending";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	public boolean userPays;

	private final Context mContext;
	private final KeyPair mKeys;
	private final Map<String, String> mPrices = new LinkedHashMap<String, String>();
	private final Map<String, String[]> mOwned = new LinkedHashMap<String, String[]>();
	private String mBuying;

	public BillingStore(Context context) throws GeneralSecurityException
	{
		mContext = context;
		mKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	public synchronized void addProduct(String sku, String price)
	{
		mPrices.put(sku, price);
	}

	public synchronized boolean owns(String sku)
	{
		return mOwned.containsKey(sku);
	}

	/** Makes the user own the product; returns its purchase data, signature and token. */
	public synchronized String[] own(String sku) throws GeneralSecurityException
	{
		String token = UUID.randomUUID().toString();
		// Unlike the store's purchase data, this JSON has no developerPayload, so the payload
		// given to getBuyIntent never comes back.
		String data = "{\"orderId\":" + JSONObject.quote(UUID.randomUUID().toString())
				+ ",\"packageName\":" + JSONObject.quote(mContext.getPackageName())
				+ ",\"productId\":" + JSONObject.quote(sku)
				+ ",\"purchaseTime\":" + System.currentTimeMillis()
				+ ",\"purchaseState\":0,\"purchaseToken\":" + JSONObject.quote(token) + "}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(mKeys.getPrivate());
		signer.update(data.getBytes());
		String[] purchase = { data, Base64.encodeToString(signer.sign(), Base64.NO_WRAP), token };
		mOwned.put(sku, purchase);
		return purchase;
	}

	/** The user leaves the buy screen; the result intent that the store hands back. */
	public synchronized Intent finishBuyFlow() throws GeneralSecurityException
	{
		Intent result = new Intent();
		if (!userPays || mBuying == null)
			return result.putExtra(RESPONSE_CODE, 1);
		String[] purchase = own(mBuying);
		mBuying = null;
		return result.putExtra(RESPONSE_CODE, 0).putExtra("INAPP_PURCHASE_DATA", purchase[0])
				.putExtra("INAPP_DATA_SIGNATURE", purchase[1]);
	}

	/**
	 * Each entry carries only productId, type and price, without the title, description, price in
	 * micros and currency code the store gives; apiVersion and packageName are not checked.
	 */
	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
	{
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
			if (mPrices.containsKey(sku))
				details.add("{\"productId\":" + JSONObject.quote(sku) + ",\"type\":" + JSONObject.quote(type)
						+ ",\"price\":" + JSONObject.quote(mPrices.get(sku)) + "}");
		Bundle response = response(0);
		response.putStringArrayList("DETAILS_LIST", details);
		return response;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
	{
		Bundle response = response(!mPrices.containsKey(sku) ? 4 : mOwned.containsKey(sku) ? 7 : 0);
		if (response.getInt(RESPONSE_CODE) == 0)
		{
			mBuying = sku;
			Intent buy = new Intent("com.android.vending.billing.PURCHASE").setPackage(PACKAGE).putExtra("sku", sku);
			response.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		}
		return response;
	}

	/**
	 * The type and continuation token are ignored: every owned item comes back in one page, with
	 * no INAPP_CONTINUATION_TOKEN.
	 */
	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
	{
		Bundle response = response(0);
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : mOwned.values())
		{
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		response.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwned.keySet()));
		response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return response;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken)
	{
		for (Map.Entry<String, String[]> owned : mOwned.entrySet())
			if (owned.getValue()[2].equals(purchaseToken))
			{
				mOwned.remove(owned.getKey());
				return 0;
			}
		return 8;
	}

	private static Bundle response(int code)
	{
		Bundle response = new Bundle();
		response.putInt(RESPONSE_CODE, code);
		return response;
	}
}
