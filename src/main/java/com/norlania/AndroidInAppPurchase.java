/*
 * Connects a native game layer to the Android in-app billing service (AIDL API version 3). It
 * binds to the service, reads prices, launches buy flows, restores and consumes owned items, and
 * reports each outcome to native code. Each outcome goes through nativeOnInAppPurchaseComplete,
 * queued onto the GL thread. Initialize must run first, because m_service is filled in only once
 * the binding connects, and Shutdown unbinds. A launched buy flow is tracked in m_purchasingId and
 * m_purchasingConsumable until onActivityResult delivers its result. Restored and newly bought
 * purchase data is checked with verify against the RSA license key, and a modal progress dialog
 * covers the work until NativeCallback hides it.
 */
package com.norlania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.Nornetia.Android.ClawActivityCommon;
import com.Nornetia.Android.ClawActivityListener;
import com.Nornetia.Android.ClawConfig;
import com.android.vending.billing.IInAppBillingService;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself with ClawActivityCommon as a listener so the activity forwards onActivityResult
 * here; the buy flow's result arrives that way.
 */
public class AndroidInAppPurchase implements ClawActivityListener
{	
	private String m_failedErrorText = "Failed to complete purchase";
	private String m_okButtonText = "Ok";
	private String m_pleaseWaitText = "Please wait...";

	/**
	 * Created on the UI thread by ShowIndicator and set back to null by HideIndicator.
	 */
	private ProgressDialog m_progressDialog;
	/**
	 * Stays null until onServiceConnected runs and becomes null again on disconnect; calls made
	 * meanwhile throw, and the surrounding catch blocks turn that into a failure.
	 */
	private IInAppBillingService m_service;
	private ServiceConnection m_serviceConn;
	/**
	 * Non-null only between launching a buy intent and the NativeCallback that ends it;
	 * SubmitPurchase refuses new requests while it is set.
	 */
	private String m_purchasingId;
	private boolean m_purchasingConsumable;
	/**
	 * Marks the buy flow's result so onActivityResult can tell it apart from other activity
	 * results.
	 */
	private int REQUEST_CODE = 1001;
	
	    // Billing response codes returned by InAppBillingService
	    private static final int BILLING_RESPONSE_RESULT_OK = 0;
	    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	    private static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
	    private static final int BILLING_RESPONSE_RESULT_DEVELOPER_ERROR = 5;
	    private static final int BILLING_RESPONSE_RESULT_ERROR = 6;
	    private static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
	    private static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	    // Keys for the responses from InAppBillingService
	    private static final String RESPONSE_CODE = "RESPONSE_CODE";
	    private static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
	    private static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
	    private static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	    private static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
	    private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	    private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	    private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	    private static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
		
    /**
     * verify expects the license key to be an X.509-encoded RSA public key and each signature to
     * be SHA1withRSA over the purchase data.
     */
    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	public AndroidInAppPurchase()
	{
		ClawActivityCommon.AddListener(this);
	}

	/**
	 * Binding is asynchronous, so the service may not be usable right after this returns; any
	 * billing call before the connection completes fails.
	 */
	public void Initialize()
	{		
		// create app-api service and connection object
		m_serviceConn = new ServiceConnection() {
			@Override
			   public void onServiceDisconnected(ComponentName name) {
			       // Dropping the reference makes later billing calls fail inside their try blocks
			       // instead of using a dead binder.
			       m_service = null;
			}
	
			@Override
			   public void onServiceConnected(ComponentName name, 
			      IBinder service) {
				  m_service = IInAppBillingService.Stub.asInterface(service);
			}
		};
		
		// Bind to service; Android only binds an intent that names the store's package
		ClawActivityCommon.mActivity.bindService(new 
				 Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),m_serviceConn, Context.BIND_AUTO_CREATE);
	}
	
	public void Shutdown()
	{
		// Skips unbinding when Initialize never ran, because there is no connection object to
		// pass.
		if (m_serviceConn != null)
		{
			ClawActivityCommon.mActivity.unbindService(m_serviceConn);
		}
	}
	
	public void RestorePurchases()
	{
		ShowIndicator();

		// The work is posted to the UI thread. A failure shows the error dialog, which also hides
		// the indicator, but sends no native callback.
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            public void run() {	
        		try
        		{
            		// null requests the first page; each page may return a token for the next, and
            		// the loop ends when none is returned.
            		String continueToken = null;
            		
            		do
            		{
	        			Bundle ownedItems = m_service.getPurchases(3, ClawActivityCommon.mActivity.getPackageName(), "inapp", continueToken);
	
	        			int response = ownedItems.getInt("RESPONSE_CODE");
	        			// Only a zero response code is read; any other code skips the page without
	        			// touching the token.
	        			if (response == 0) 
	        			{
	        			   ArrayList<String> ownedSkus =
	        			      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        			   ArrayList<String>  purchaseDataList =
	        			      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        			   ArrayList<String>  signatureList =
	        			      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	        			   continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	        			   for (int i = 0; i < purchaseDataList.size(); ++i) 
	        			   {
	        			      final String sku = ownedSkus.get(i);
	        			      String purchaseData = purchaseDataList.get(i);
	        			      // The signature list may be missing or shorter than the data list; a
	        			      // missing signature leaves the item unverified, so it is skipped.
	        			      String signature = ((signatureList != null) && (i < signatureList.size())) ? signatureList.get(i) : null;

	        			      if ((purchaseData != null) && (signature != null) && verify(purchaseData, signature))
	        			      {
	        				// Each verified item produces its own success callback; items that
	        				// fail verification produce no callback at all.
	        				NativeCallback(sku, true);
	        			      }
	        			   }
	        			}
            		} 
            		while ((continueToken != null));
            		
            		HideIndicator();
        		}
        		catch (Exception e)
        		{
        			e.printStackTrace();
        			
        			ShowError();
        		}
            } 
		});
	}
	
	/**
	 * Runs synchronously on the caller's thread. It returns the price string of the first detail
	 * entry whose productId equals purchaseID, and the empty string on a non-zero response, no
	 * match, or any exception. Example: asking for "coins100" returns the price field of the entry
	 * whose productId is "coins100".
	 */
	public String GetPurchasePrice(String purchaseID)
	{
		String price = "";
		
		try
		{
			ArrayList<String> skuList = new ArrayList<String> ();
			skuList.add(purchaseID);
			Bundle querySkus = new Bundle();
		    // getSkuDetails reads the requested ids from the "ITEM_ID_LIST" key.
		    querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
		    
		    Bundle skuDetails = m_service.getSkuDetails(3, ClawActivityCommon.mActivity.getPackageName(), "inapp", querySkus);
		    int response = skuDetails.getInt("RESPONSE_CODE");
		    if (response == 0) 
		    {
		       ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
		      
		       for (int i = 0; i < responseList.size(); ++i) 
		       {
		          JSONObject object = new JSONObject(responseList.get(i));
		          String sku = object.getString("productId");
		          String skuPrice = object.getString("price");
		          if (sku.equals(purchaseID))
		          {
		        	  return skuPrice;
		          }
		        }
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return price;
	}
	
	public void SubmitPurchase(String purchaseID, boolean consumable)
	{
		// Only one buy flow may be open; a second request fails immediately with a false callback.
		if (m_purchasingId != null)
		{
			NativeCallback(purchaseID, false);
		}
		else
		{
			ShowIndicator();
			
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
	            public void run() {	
	        		try
	        		{	      		  
	        		  Bundle buyIntentBundle = m_service.getBuyIntent(3, ClawActivityCommon.mActivity.getPackageName(), 
	        				  purchaseID, "inapp", null);	
	        		  
	        		  // The helper accepts Integer or Long codes and treats a missing code as OK.
	        		  int responseCode = getResponseCodeFromBundle(buyIntentBundle);
	        		  
	        		  // For an owned consumable, the code finds that purchase's token and consumes
	        		  // it, and the consume result becomes the callback. For an owned
	        		  // non-consumable, ownership itself counts as success.
	        		  if (responseCode == BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED)
	        		  {
	        			  if (consumable)
	        			  {
	        				  String continueToken = null;
	        				  
	        			      do
	        			      {
	        				      // retrieve an inventory for the user so we can find the token	    
	        					  Bundle ownedItems = m_service.getPurchases(3, ClawActivityCommon.mActivity.getPackageName(), "inapp", continueToken);
	        		      		
	        					  int response = ownedItems.getInt("RESPONSE_CODE");
	        					  if (response == 0)
	        					  {
	        						   ArrayList<String> ownedSkus =
	        						      ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	        						   ArrayList<String>  purchaseDataList =
	        						      ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	        						   ArrayList<String>  signatureList =
	        						      ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	        						   continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
	        						   for (int i = 0; i < purchaseDataList.size(); ++i) 
	        						   {
	        						      String purchaseData = purchaseDataList.get(i);
	        						      String sku = ownedSkus.get(i);
	        						      String signature = ((signatureList != null) && (i < signatureList.size())) ? signatureList.get(i) : null;
	        						      if (sku.equals(purchaseID) && (purchaseData != null) && (signature != null) && verify(purchaseData, signature))
	        						      {
	            						      final JSONObject o = new JSONObject(purchaseData);
	            						      // Reads the "token" field, falling back to
	            						      // "purchaseToken", or an empty string when neither
	            						      // exists.
	            						      final String token = o.optString("token", o.optString("purchaseToken"));
	            						      consume(purchaseID, token);
	            						      // Leaves the runnable with the indicator still
	            						      // showing; the consume thread delivers the callback.
	            						      return;	 
	        						      }
	        						   }     		      		
	        					   }
	        			      } 
	        		      	  while ((continueToken != null));
	        			      
	        	      		  // No verified purchase of this id was found in any page, so the
	        	      		  // request fails.
	        	      		  NativeCallback(purchaseID, false);
	        			  }
	        			  else
	        			  {
	        				  NativeCallback(purchaseID, true);
	        			  }
	        		  }
	        		  else if (responseCode == BILLING_RESPONSE_RESULT_OK)
	        		  {		 
	        			final PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
	        		    // Opens the store's purchase screen; the result comes back to
	        		    // onActivityResult under REQUEST_CODE.
	        		    ClawActivityCommon.mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
	        		       REQUEST_CODE, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
	        		       Integer.valueOf(0));
	        		    				
						HideIndicator();		
						
						// Recorded so onActivityResult can match the returned productId and decide
						// whether to consume.
						m_purchasingId = purchaseID;
						m_purchasingConsumable = consumable;
	        		  }
	        		  else
	        		  {
	        			  // Any other code, such as 1 for user cancel or 3 for billing
	        			  // unavailable, shows the error dialog and reports failure.
	        			  ShowError();
	        			  NativeCallback(purchaseID, false);
	        		  }	        		  
        		}
          		catch (Exception e)
        		{
        			e.printStackTrace();
        			ShowError();
        			NativeCallback(purchaseID, false);
        		}
	        }
	    });
		}
	}
	
	/**
	 * Hides the indicator first, then posts a non-cancelable alert whose Ok button only dismisses
	 * it.
	 */
	private void ShowError()
	{
		HideIndicator();
		
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
				AlertDialog.Builder builder = new AlertDialog.Builder(ClawActivityCommon.mActivity);
				builder.setMessage(m_failedErrorText);
				builder.setCancelable(false);
				builder.setPositiveButton(m_okButtonText, null);					
				builder.create().show();
            }
		});		
	}

	/**
	 * Each call builds a new dialog on the UI thread and replaces the stored reference.
	 */
	private void ShowIndicator()
	{
		ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
            public void run() 
            {
            	m_progressDialog = new ProgressDialog(ClawActivityCommon.mActivity);
				m_progressDialog.setMessage(m_pleaseWaitText);
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();
            }
		});
	}

	private void HideIndicator()
	{
		// The check runs on the caller's thread while the hide is posted, so it follows any
		// ShowIndicator already queued on the UI thread. Exceptions from hiding are ignored.
		if (m_progressDialog != null)
		{
			ClawActivityCommon.mActivity.runOnUiThread(new Runnable() {
	            public void run() 
	            {
					try
					{
						m_progressDialog.hide();
						m_progressDialog = null;
					}
					catch (Exception e)
					{					
					}
	            }
			});	
		}
	}
	
    /**
     * A missing code counts as OK and a Long is narrowed to int. Any other type throws, and the
     * caller's catch turns that into a failure.
     */
    int getResponseCodeFromBundle(Bundle bundle) 
    {
        Object code = bundle.get(RESPONSE_CODE);
        if (code == null) 
        {
            return BILLING_RESPONSE_RESULT_OK;
        } 
        else if (code instanceof Integer) 
        {
            return ((Integer) code).intValue();
        } 
        else if (code instanceof Long) 
        {
            return (int)((Long) code).longValue();
        } 
        else 
        {
            throw new RuntimeException("Unexpected type for bundle response code: " + code.getClass().getName());
        }
    }
    
    int getResponseCodeFromIntent(Intent response) 
    {
        // getExtras() returning null throws here, and onActivityResult's catch reports that as a
        // failure.
        Object code = response.getExtras().get(RESPONSE_CODE);
        if (code == null) {
            return BILLING_RESPONSE_RESULT_OK;
        } else if (code instanceof Integer) {
            return ((Integer) code).intValue();
        } else if (code instanceof Long) {
            return (int)((Long) code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }            
    }
	
    /**
     * Implemented in the native library; NativeCallback invokes it only from the GL thread.
     */
    private static native void nativeOnInAppPurchaseComplete(String id, boolean success);

	/**
	 * Ends any purchase in progress. It hides the indicator, clears the in-flight state so
	 * SubmitPurchase accepts new requests, and queues the result onto the GLSurfaceView's render
	 * thread.
	 */
	private void NativeCallback(String purchaseID, boolean success)
	{
		HideIndicator();
		
		m_purchasingId = null;
		m_purchasingConsumable = false;
		
		// Assumes the first child of the activity layout is the GLSurfaceView; any other view
		// makes this cast throw.
		final GLSurfaceView glView = (GLSurfaceView) ClawActivityCommon.mLayout.getChildAt(0);
        
        glView.queueEvent(new Runnable()
        {
        	public void run()
        	{
        		nativeOnInAppPurchaseComplete(purchaseID, success);
        	}
        });		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
      // Results for other request codes are ignored.
      if (requestCode == REQUEST_CODE) 
      {
    	try
    	{
        	if (data == null)
        	{
    			ShowError();
    			NativeCallback(m_purchasingId, false);
        	}
        	else
        	{
        		int responseCode = getResponseCodeFromIntent(data);
                String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
                String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        		// Success requires all of the following: RESULT_OK, response code 0, both purchase
        		// data and signature present, a productId equal to m_purchasingId, and a passing
        		// verify. Anything else reports failure for the recorded id.
        		if ((resultCode == Activity.RESULT_OK) && (responseCode == BILLING_RESPONSE_RESULT_OK))
        		{                	              
        			if ((purchaseData == null) || (dataSignature == null))
        			{
            			ShowError();
            			NativeCallback(m_purchasingId, false);
        			}
        			else
        			{        			
            			JSONObject o = new JSONObject(purchaseData);
            			// optString returns an empty string when the field is absent, so a missing
            			// productId fails the comparison instead of throwing.
            			final String purchaseID = o.optString("productId");
            			
            			if ((!purchaseID.equals(m_purchasingId)) || (!verify(purchaseData, dataSignature)))
            			{
                			ShowError();
                			NativeCallback(m_purchasingId, false);
            			}
            			else
            			{
                			if (m_purchasingConsumable)
                			{
                				String token = o.optString("token", o.optString("purchaseToken"));
                				// The indicator was hidden when the buy flow launched, so it is
                				// shown again while the asynchronous consume runs.
                				ShowIndicator();
                				consume(purchaseID, token);
                			}
                			else
                			{
                    			NativeCallback(purchaseID, true);
                			}
            			}
            		}
        		}
        		else
        		{
                	ShowError();
                	NativeCallback(m_purchasingId, false);
        		}
        	}
    	}
        catch (Exception e)
        {
        	e.printStackTrace();

        	ShowError();
        	NativeCallback(m_purchasingId, false);
        }

      }
	}
	
	/**
	 * Runs the blocking consumePurchase binder call on a new background thread. Success is
	 * reported only when it returns 0, and ShowError and NativeCallback post their work to the UI
	 * and GL threads.
	 */
	private void consume(final String purchaseID, final String token)
	{
    	final Thread thread = new Thread(new Runnable() {
    		  public void run() {
    			  try
    			  {
			    	  int response = m_service.consumePurchase(3, ClawActivityCommon.mActivity.getPackageName(), token);  
			    	  if (response != BILLING_RESPONSE_RESULT_OK)
			    	  {
        		  		ShowError();
            			NativeCallback(purchaseID, false);
			    	  }
			    	  else
			    	  {
	        			NativeCallback(purchaseID, true);
			    	  }
                }
                catch (Exception e)
                {
                  e.printStackTrace();
                  
                  ShowError();
        		  NativeCallback(purchaseID, false);
                }
    		  }});
    	thread.start();
	}
	
	/**
	 * Decodes the base64 license key on every call, builds the RSA public key from it, and checks
	 * the base64 signature over the data's bytes in the default charset. Any exception, such as a
	 * malformed key or a malformed signature, yields false.
	 */
	private boolean verify(String signedData, String signature)
	{
		boolean success = false;
		
		try
		{
	        byte[] decodedKey = Base64.decode(ClawConfig.getLicenseKey(), Base64.DEFAULT);
			KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
			PublicKey key = keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));

	        Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
	        sig.initVerify(key);
	        sig.update(signedData.getBytes());
	        if (sig.verify(Base64.decode(signature, Base64.DEFAULT))) {
	            success = true;
	        }
		}
		catch (Exception e)
		{
        	e.printStackTrace();
		}
		
		return success;
	}
}
