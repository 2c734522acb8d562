/*
 * Acts as a go-between Activity that launches the PendingIntent stored under "INTENT_TO_LAUNCH"
 * for a result and hands the returned extras to a BillingService.PurchaseListener. The listener is
 * fetched from ActivityExtraReference, keyed by this class, when the activity is constructed. The
 * activity finishes when nothing can be launched and after every result.
 */
package com.ralvavan.store.inapp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.support.IntentSupport;

public class ProxyActivity extends Activity {

	private static String TAG = "ProxyActivity";

	private BillingService.PurchaseListener _purchaseListener;
	
	
	public ProxyActivity () {
		super();
		// If no listener was registered for this class, the result is only logged.
		_purchaseListener = (BillingService.PurchaseListener) ActivityExtraReference.getInstance().getExtra(ProxyActivity.class);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			PendingIntent pendingIntent = intent.getExtras().getParcelable("INTENT_TO_LAUNCH");
			Intent fillInIntent = new Intent();
			fillInIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			
			try {
				// A fill-in intent with FLAG_ACTIVITY_NO_HISTORY keeps the launched screen out of
				// the back stack. A unique request id tags the call.
				startIntentSenderForResult(pendingIntent.getIntentSender(), IntentSupport.getUniqueRequestId(), fillInIntent, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				Log.e(TAG, "Can't start pendingIntent"+e.getMessage());
				e.printStackTrace();
				
				finish();
			}
			
		} else {
			Log.e(TAG, "No extra in intent");
			finish();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (_purchaseListener != null) {
			
			Bundle inappResultBundle;
			
			// Missing result data becomes an empty bundle so that a response code can still be
			// added.
			if (data != null)
				inappResultBundle = data.getExtras();
			else
				inappResultBundle = new Bundle();
			
			// A cancel is written as RESPONSE_CODE 1, which GoogleInAppBillManager's purchase
			// callback maps to error 3.
			if (resultCode == Activity.RESULT_CANCELED) {
				inappResultBundle.putInt("RESPONSE_CODE", 1);
			}
			
			Log.d(TAG, "ProxyActivity send result to listener with resultCode "+resultCode+".");
			_purchaseListener.onPurchaseResult(inappResultBundle);
		} else {
			Log.e(TAG, "ProxyActivity cannot recover PurchaseListener !");
		}
		finish();
	}
	
}
