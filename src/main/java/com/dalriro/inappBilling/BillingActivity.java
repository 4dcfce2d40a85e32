/*
 * Connects a Unity game to in-app billing for four consumable coin products through IabHelper.
 * Init runs on the UI thread and creates the helper and the three listeners, then starts setup.
 * When setup succeeds, it queries the inventory and consumes the first coin the user owns. BuyCoin
 * maps an index to a product and launches the purchase flow. A successful purchase is consumed,
 * and a successful consumption sends CallbackBuyCoin with the matching index to the Unity object
 * BillingManager. Listeners hand their results to UI-thread Runnables through shared static
 * fields, so Init must run before BuyCoin, and Destroy releases the helper.
 */
package com.dalriro.inappBilling;

import android.app.AlertDialog;
import android.util.Log;

import com.dalriro.inappBilling.util.IabHelper;
import com.dalriro.inappBilling.util.IabResult;
import com.dalriro.inappBilling.util.Inventory;
import com.dalriro.inappBilling.util.Purchase;
import com.unity3d.player.UnityPlayer;

public class BillingActivity {
	
	static final String TAG = "AquamanInappBilling";
	static final String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	/**
	 * Request code that tags the purchase flow started in BuyCoin.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * The product order here (10, 20, 40, 100) defines the indices 0 to 3 used both by BuyCoin and
	 * by the CallbackBuyCoin message sent to Unity.
	 */
	static final String COIN_10 = "aquaman_coin10";
    static final String COIN_20 = "aquaman_coin20";
    static final String COIN_40 = "aquaman_coin40";
    static final String COIN_100 = "aquaman_coin100";
	
    public static	IabHelper mHelper;
	static 			String CurrItemName;
	static 			IabHelper.QueryInventoryFinishedListener mGotInventoryListener;
    static 			IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;
	static 			IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	/**
	 * Both the purchase and consume listeners write these two fields just before posting a
	 * Runnable, which reads them later on the UI thread.
	 */
	static 			IabResult m_result;
	static 			Purchase  m_purchase;
	
	/**
	 * Lets alert pass its text to the Runnable it posts.
	 */
	static String Message;
	
	public static void Init()
	{
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable()
				{
				    public void run()
				    {
				    	// compute your public key and store it in base64EncodedPublicKey
				        Log.d(TAG, "Creating IAB helper.");
				        // mHelper stays null until this Runnable runs, so BuyCoin cannot work
				        // before Init has taken effect.
				        mHelper = new IabHelper(UnityPlayer.currentActivity, base64EncodedPublicKey);
				        
				        // enable debug logging (for a production application, you should set this to false).
				        mHelper.enableDebugLogging(false);
				        
				        // Init Listener
				        InitInventoryListener();
				    	// Every listener is created before startSetup, so the inventory callback
				    	// fired by setup already has a non-null consume listener to pass to
				    	// consumeAsync.
				    	InitPurchaseFinishedListener();
				    	InitConsumeFinishedListener();
				    	
				        // Start setup. This is asynchronous and the specified listener
				        // will be called once setup completes.
				        Log.d(TAG, "Starting setup.");
				        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				            public void onIabSetupFinished(IabResult result) {
				                Log.d(TAG, "Setup finished.");

				                // On failure this only logs, and no inventory query follows, so
				                // owned coins stay unconsumed until Init succeeds later.
				                if (!result.isSuccess()) {
				                    // Oh noes, there was a problem.
				                    complain("Problem setting up in-app billing: " + result);
				                    return;
				                }

				                // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
				                Log.d(TAG, "Setup successful. Querying inventory.");
				                mHelper.queryInventoryAsync(mGotInventoryListener);
				            }
				        });
				    }
				});
	}
	
	static void InitInventoryListener()
	{
		// Listener that's called when we finish querying the items and subscriptions we own
	    mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
	        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
	            Log.d(TAG, "Query inventory finished.");

	            // Is it a failure?
	            if (result.isFailure()) {
	                complain("Failed to query inventory: " + result);
	                return;
	            }

	            Log.d(TAG, "Query inventory was successful.");
	            
				// Consume the first owned coin item, if any
	            if (inventory.hasPurchase(COIN_10)) {
	    			Log.d(TAG, "We have Coin_10. Consuming it.");
	    			mHelper.consumeAsync(inventory.getPurchase(COIN_10), mConsumeFinishedListener);
	    		}
	    		else if (inventory.hasPurchase(COIN_20)) {
	    			Log.d(TAG, "We have Coin_20. Consuming it.");
	    			mHelper.consumeAsync(inventory.getPurchase(COIN_20), mConsumeFinishedListener);
	    		}
	    		else if (inventory.hasPurchase(COIN_40)) {
	    			Log.d(TAG, "We have Coin_40. Consuming it.");
	    			mHelper.consumeAsync(inventory.getPurchase(COIN_40), mConsumeFinishedListener);
	    		}
	    		else if (inventory.hasPurchase(COIN_100)) {
	    			Log.d(TAG, "We have Coin_100. Consuming it.");
	    			mHelper.consumeAsync(inventory.getPurchase(COIN_100), mConsumeFinishedListener);
	    		}
	    		else{
	                // No coin items left to consume
	                Log.d(TAG, "Initial inventory query finished; enabling main UI.");
	            }
	        }
	    };
	}
	
	/**
	 * Maps 0 to 3 onto a product ID. For example, BuyCoin(2) selects aquaman_coin40. If no valid
	 * index has ever been passed, CurrItemName stays null.
	 */
	public static void BuyCoin(int _index){
		// Unknown indices keep the previously selected item
		switch(_index)
		{
			case 0:
				CurrItemName = COIN_10;
				break;
			case 1:
				CurrItemName = COIN_20;
				break;
			case 2:
				CurrItemName = COIN_40;
				break;
			case 3:
				CurrItemName = COIN_100;
				break;
		}
		
		UnityPlayer.currentActivity.runOnUiThread(
			new Runnable()
			{
			    public void run()
			    {
					// CurrItemName is read here on the UI thread, after the switch above has set
					// it.
					Log.d(TAG, "Launching purchase Buy Coin : " + CurrItemName);
					// The outcome is delivered to mPurchaseFinishedListener.
					mHelper.launchPurchaseFlow(
						UnityPlayer.currentActivity, 
						CurrItemName, 
						RC_REQUEST, 
						mPurchaseFinishedListener);
				}
			});
	}
	
	static void InitPurchaseFinishedListener()
	{
		// Callback for when a purchase is finished
	    mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

		        m_purchase = purchase;
		        m_result = result;
	            UnityPlayer.currentActivity.runOnUiThread(
            		new Runnable(){
		            	public void run(){
	        	            // A failed or cancelled purchase is only logged, and Unity receives no
	        	            // callback.
	        	            if (m_result.isFailure()) {
	        	                complain("Error purchasing: " + m_result);
	        	                return;
	        	            }

	        	            Log.d(TAG, "Purchase successful.");
	        	            // Only the four known products are consumed. A purchase of any other
	        	            // product ID falls through with no consume and no message to Unity.
	        	            if(m_purchase.getSku().equals(COIN_10)){
	        	            	Log.d(TAG, "Purchase is Coin10.");
	        	                mHelper.consumeAsync(m_purchase, mConsumeFinishedListener);
	        	            }
	        	            else if(m_purchase.getSku().equals(COIN_20)){
	        	            	Log.d(TAG, "Purchase is Coin20.");
	        	                mHelper.consumeAsync(m_purchase, mConsumeFinishedListener);
	        	            }
	        	            else if(m_purchase.getSku().equals(COIN_40)){
	        	            	Log.d(TAG, "Purchase is Coin40.");
	        	                mHelper.consumeAsync(m_purchase, mConsumeFinishedListener);
	        	            }
	        	            else if(m_purchase.getSku().equals(COIN_100)){
	        	            	Log.d(TAG, "Purchase is Coin100.");
	        	                mHelper.consumeAsync(m_purchase, mConsumeFinishedListener);
	        	            }
		            	}
		        	});
		     }
	    };
	}
	
	static void InitConsumeFinishedListener()
	{
	    // Called when consumption is complete
	    mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
	        public void onConsumeFinished(Purchase purchase, IabResult result) {
	            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

		        m_purchase = purchase;
		        m_result = result;
	    	    
	    	    UnityPlayer.currentActivity.runOnUiThread(
		    		new Runnable(){
                        public void run(){
                        	
                    	    // This is the only place Unity is notified, and it is reached both
                    	    // from a new purchase and from the inventory check in Init. The last
                    	    // argument is the product index as a string, so aquaman_coin100 sends
                    	    // "3".
                    	    if (m_result.isSuccess()) {
                    	    	Log.d(TAG, "Consumption successful. Provisioning.");
                    	        if(m_purchase.getSku().equals(COIN_10)){
                    	        	Log.d(TAG, "Purchased is Coin10.");
    	    	                	/// Callback
    	    	                	UnityPlayer.UnitySendMessage("BillingManager","CallbackBuyCoin","0");
                    	        }
                    	        else if(m_purchase.getSku().equals(COIN_20)){
                    	        	Log.d(TAG, "Purchased is Coin20.");
    	    	                	/// Callback
    	    	                	UnityPlayer.UnitySendMessage("BillingManager","CallbackBuyCoin","1");
                    	        }
                    	        else if(m_purchase.getSku().equals(COIN_40)){
                    	        	Log.d(TAG, "Purchased is Coin40.");
    	    	                	/// Callback
    	    	                	UnityPlayer.UnitySendMessage("BillingManager","CallbackBuyCoin","2");
                    	        }
                    	        else if(m_purchase.getSku().equals(COIN_100)){
                    	        	Log.d(TAG, "Purchased is Coin100.");
    	    	                	/// Callback
    	    	                	UnityPlayer.UnitySendMessage("BillingManager","CallbackBuyCoin","3");
                    	        }
                    	    }
                    	    else {
                    	        // A failed consumption only logs, so Unity gets no CallbackBuyCoin
                    	        // for that purchase.
                    	        complain("Error while consuming: " + m_result);
                    	    }

                    	    Log.d(TAG, "End consumption flow.");
                        }
                    });
	        }
	    };

	}
	
	/**
	 * Because of the null check, calling Destroy twice is harmless. After Destroy, Init must run
	 * again before BuyCoin.
	 */
	public static void Destroy()
	{
	    Log.d(TAG, "Destroying helper.");
	    if (mHelper != null) mHelper.dispose();
	    mHelper = null;
	}
	
	/// Utility
	// In-App Complain
	static void complain(String message){
	    // Writes only to the error log and shows nothing to the user.
	    Log.e(TAG, "**** Aquaman Error: " + message);
	}

	// In-App Alert
	static void alert(String message)
	{
		// Message is static so the posted Runnable can read it. A second alert posted before the
		// first runs replaces the text both dialogs show.
		Message = message;
		UnityPlayer.currentActivity.runOnUiThread(
				new Runnable()
				{
				    public void run()
				    {
				    	AlertDialog.Builder bld = new AlertDialog.Builder(UnityPlayer.currentActivity);
				    	bld.setMessage(Message);
				    	// The OK button has no listener and only closes the dialog. Because the
				    	// dialog is cancelable, the back button closes it as well.
				    	bld.setNeutralButton("OK", null);
				    	bld.setCancelable(true);
				    	Log.d(TAG, "Showing alert dialog: " + Message);
				    	bld.create().show();
				    }
				});
	}
}
