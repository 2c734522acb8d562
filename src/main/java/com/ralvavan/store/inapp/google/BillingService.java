package com.ralvavan.store.inapp.google;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.IntentUtils;
import com.ralvavan.utils.support.IntentSupport;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is exposing a simple interface to the Google Play in-app billing service.
 */
public final class BillingService extends Service implements ServiceConnection {

	/**
	 * The tag getting all the traces of this class
	 */
	private static final String TAG = "BillingService";

	/**
	 * Passed as the API level to the billing service calls and in makeRequestBundle.
	 */
	public static final int API_VERSION = 3;

	/**
	 * The list of the requests waiting for the billing service to be
	 * connected.
	 */
	private static LinkedList<ApiRequest> sPendingRequests;

	/**
	 * The service used to communicate to the real Google.InAppBillService
	 */
	private static IInAppBillingService sInAppBillingService;

	/**
	 * The package name of the current applications
	 */
	private static String sPackageName;

	/**
	 * Interface to notified when the check billing supported is finished
	 * 
	 */
	public interface BillingSupportedListener {
		/**
		 * Method called from {@link BillingService#checkBillingSupported(BillingSupportedListener)}
		 * when the request is finished
		 * 
		 * @param support
		 */
		void onBillingSupportedResult(boolean support);
	}

	/**
	 * Interface to notified when the consume purchase is finished
	 * 
	 */
	public interface ConsumePurchaseListener {
		/**
		 * Method called from {@link BillingService#consumePurchase(String, ConsumePurchaseListener)}
		 * when the request is finished 
		 * 
		 * @param response
		 *            the response code of the billing service
		 */
		void onConsumePurchaseResult(int response);
	}
	
	/**
	 * Interface to notified when the purchase is finished
	 * 
	 */
	public interface PurchaseListener {
		/**
		 * Method called from {@link BillingService#purchase(String, String, String, boolean, PurchaseListener)}
		 * when the request is finished
		 * 
		 * @param requestResult
		 *            containing the information relative to the purchase
		 */
		void onPurchaseResult(Bundle requestResult);
	}

	/**
	 * Interface to notified when the restore purchases is finished
	 * 
	 */
	public interface RestorePurchasesListener {
		/**
		 * Method called from {@link BillingService#restorePurchases(RestorePurchasesListener, String)}
		 * when the request is finished
		 * 
		 * @param requestResult
		 *            containing the information relative to the restoring
		 */
		void onRestorePurchasesResult(Bundle requestResult);
	}
	
	/**
	 * Interface to notified when the get informations is finished
	 * 
	 */
	public interface GetInformationsListener {
		
		/**
		 * Called once per request, with the inapp details first and the subs details second, both
		 * for the same SKU list.
		 */
		void onGetInformationsResult(Bundle skuDetailsBundle, Bundle subsDetailsBundle);
	}

	/**
	 * Each construction replaces the static queue, so requests queued by an earlier instance are
	 * dropped.
	 */
	public BillingService() {
		sPendingRequests = new LinkedList<ApiRequest>();
	}

	/**
	 * Method to set the current context
	 * 
	 * @param context
	 */
	public void setContext(Context context) {
		// attachBaseContext has to come first: getApplicationContext and bindService both go
		// through the base context. setContext must be called before any request.
		attachBaseContext(context);
		sPackageName = getApplicationContext().getPackageName();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Log.i(TAG, "Billing service connected (" + sPendingRequests.size() + " pending requests)");
		// The field is set before the queue runs because runIfConnected decides on it.
		sInAppBillingService = IInAppBillingService.Stub.asInterface(service);

		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Log.w(TAG, "Billing service disconnected");
		// Once this is null, new requests queue themselves and rebind instead of calling the lost
		// binder.
		sInAppBillingService = null;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Nothing binds to this service; it only acts as a client of the billing service.
		return null;
	}

	/**
	 * Method to use when the billing service is not necessary anymore, it
	 * unbinds from the billing service.
	 * 
	 */
	public void unbindToIInAppBillingService() {
		// unbindService throws IllegalArgumentException when not bound, so calling this twice, or
		// before any bind, is ignored.
		try {
			unbindService(this);
		} catch (IllegalArgumentException e) {
			// Service was not bound..
		}
	}

	/**
	 * Binds to the Google Play billing service.
	 * 
	 * @return true if the connect has succeeded
	 */
	private boolean bindToIInAppBillingService() {
		try {
			// bindService rejects implicit service intents from Android 5.0 on, so the action is
			// resolved to an explicit component. A null result reaches bindService, and the
			// NullPointerException it raises is logged below as Google Play missing.
			Intent billingServiceIntent = IntentUtils.createExplicitFromImplicitIntent(getApplicationContext(),
					new Intent("com.android.vending.billing.InAppBillingService.BIND"));

			if (billingServiceIntent != null) {
				// The package is pinned so that only the Play Store's billing service is bound.
				billingServiceIntent.setPackage("com.android.vending");
			}
			
			// true only means binding has started. The connection arrives later in
			// onServiceConnected.
			if (getApplicationContext().bindService(billingServiceIntent, this, Context.BIND_AUTO_CREATE)) {
				return true;
			} else {
				Log.e(TAG, "Could not bind to service.");
			}
		} catch (SecurityException e) {
			Log.e(TAG, "Security exception: " + e);
		} catch (NullPointerException e) {
			Log.e(TAG, "Google Play missing " + e);
		}

		return false;
	}

	/**
	 * This method will run all the pending requests when the service is
	 * connected to the Google IabService.
	 * 
	 */
	private void runPendingRequests() {
		int maxStartId = -1;
		// A request is peeked and removed only after it has run, so a request that finds the
		// service gone stays at the head and is retried first, in the same order, after the next
		// connection.
		for (ApiRequest pendingRequest = sPendingRequests.peek(); pendingRequest != null; pendingRequest = sPendingRequests
				.peek()) {
			if (pendingRequest.runIfConnected()) {
				sPendingRequests.remove();
				if (maxStartId < pendingRequest.getStartId()) {
					maxStartId = pendingRequest.getStartId();
				}
			} else {
				/*
				 * The billing service is not connected anymore. Let's try to
				 * bind it again.
				 */
				bindToIInAppBillingService();
				// Returning here leaves the rest of the queue untouched; onServiceConnected runs
				// it again once the rebind completes.
				return;
			}
		}
		// maxStartId is the largest start id among the requests that ran, so stopSelf(maxStartId)
		// stops the service only if no later start has arrived. Requests built with -1 never raise
		// it.
		if (maxStartId >= 0) {
			Log.i(TAG, "Stopping service, startId: " + maxStartId);
			stopSelf(maxStartId);
		}
	}

	/**
	 * Assertion to know if the billing service is supported
	 * {@link com.android.vending.billing.IInAppBillingService#isBillingSupported(int, String, String)}
	 * with method
	 * 
	 */
	public boolean checkBillingSupported(BillingSupportedListener billingSupportedListener) {
		return new CheckBillingSupportedRequest(billingSupportedListener).runRequest();
	}

	/**
	 * {@link com.android.vending.billing.IInAppBillingService#consumePurchase(int, String, String)}
	 * 
	 * @param purchaseToken
	 * @param consumePurchaseListener
	 * @return
	 */
	public boolean consumePurchase(String purchaseToken, ConsumePurchaseListener consumePurchaseListener) {
		return new ConsumePurchaseRequest(purchaseToken, consumePurchaseListener).runRequest();
	}

	/**
	 * This method is used to perform a purchase request
	 * 
	 * @param productId
	 * @param productType
	 * @param developerPayload
	 * @param isConsumable
	 * @param purchaseListener
	 * @return
	 */
	public boolean purchase(String productId, String productType, String developerPayload, boolean isConsumable,
			PurchaseListener purchaseListener) {
		return new PurchaseRequest(productId, productType, developerPayload, isConsumable, purchaseListener).runRequest();
	}

	/**
	 * This method is used to restore the purchases the user already done
	 * 
	 * @param restorePurchasesListener
	 * @param restoreType : "inapp" or "subs"
	 */
	public boolean restorePurchases(RestorePurchasesListener restorePurchasesListener, String restoreType) {
		return new RestorePurchasesRequest(restorePurchasesListener, restoreType).runRequest();
	}
	
	/**
	 * This method is used to get informations about product. The skus have to be set on google store. 
	 * The listener receives both the inapp and the subs details of the skus.
	 * 
	 * @param skus
	 * @param getInformationsListener
	 * @return
	 */
	public boolean getInformations(List<String> skus, GetInformationsListener getInformationsListener) {
		return new GetInformationsRequest(skus, getInformationsListener).runRequest();
	}
	
	/**
	 * {@link IInAppBillingService#getPurchases(int, String, String, String)} but
	 * gathering all the data bundle
	 * 
	 * @param type
	 * @return
	 * @throws RemoteException
	 */
	private Bundle getPurchases(String type) throws RemoteException {
		boolean firstRun = true;
		List<Bundle> bundleList = new ArrayList<Bundle>();

		String continuationToken = "";
		Bundle result = new Bundle();

		// firstRun forces one call with an empty token. Paging goes on only while a successful
		// page returns a non-empty token; a null or failed page leaves the token empty and ends
		// the loop.
		while (firstRun || !TextUtils.isEmpty(continuationToken)) {
			String requestToken = continuationToken;
			continuationToken = "";
			result = sInAppBillingService.getPurchases(3, sPackageName, type, requestToken);

			if (result != null && result.getInt("RESPONSE_CODE") == 0) {
				continuationToken = result.getString("INAPP_CONTINUATION_TOKEN", "");
				bundleList.add(result);
			}
			firstRun = false;
		}

		// With more than one page, the three lists are joined in page order, so index i still
		// refers to the same purchase in each. For example, pages with 2 and 3 items give lists of
		// 5. A single page is returned as it came.
		if (bundleList.size() > 1) {
			ArrayList<String> itemList = new ArrayList<String>();
			ArrayList<String> purchaseDataList = new ArrayList<String>();
			ArrayList<String> signatureList = new ArrayList<String>();

			boolean hasItems = false;
			for (Bundle bundleFor : bundleList) {
				if (bundleFor.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") != null) {
					itemList.addAll(bundleFor.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
					purchaseDataList.addAll(bundleFor.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
					signatureList.addAll(bundleFor.getStringArrayList("INAPP_DATA_SIGNATURE_LIST"));
					hasItems = true;
				}
			}

			result = new Bundle();
			// If no page had an item list, the merged bundle has no RESPONSE_CODE, so
			// RestorePurchasesRequest reports -1 for it.
			if (hasItems) {
				result.putInt("RESPONSE_CODE", 0);
				result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", itemList);
				result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchaseDataList);
				result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatureList);
			}
		}

		return result;
	}

	/**
	 * This is an abstract class that allows us to store pending requests if the
	 * Billing service is not connected yet.
	 * 
	 * The method runRequest() either runs immediately and returns true, or
	 * binds the service and queues itself, or returns false if the binding
	 * failed.
	 * 
	 * The method runIfConnected() should be used when the service is bound.
	 */
	private abstract class ApiRequest {
		protected final int _startId;
		protected long _requestId;

		public int getStartId() {
			return _startId;
		}

		/**
		 * Every request built in this class passes -1, which keeps it out of the stopSelf id in
		 * runPendingRequests.
		 */
		public ApiRequest(int startId) {
			_startId = startId;
		}

		/**
		 * This method makes the api request, returning whether or not it
		 * succeeded. If it fails, then it will bind the service and add itself
		 * to the pending jobs list, and then should be rerun the next time the
		 * service is bound.
		 * 
		 * @return true if the service is bound and the request was executed
		 *         immediately.
		 */
		public boolean runRequest() {
			// runRequest also returns true when the request was only queued, so true does not mean
			// it has run yet.
			if (runIfConnected()) {
				return true;
			}
			if (bindToIInAppBillingService()) {
				// Process this request later after bind
				sPendingRequests.add(this);
				return true;
			}
			return false;
		}

		/**
		 * Run the request at the appropriate time for the api level. If the
		 * billing service isn't connected, then it will return false.
		 * 
		 * @return true if service is bound and request was run successfully.
		 */
		public boolean runIfConnected() {
			if (sInAppBillingService != null) {
				try {
					_requestId = run();
					Log.i(TAG, "Request id sent : " + _requestId);
					return true;
				} catch (RemoteException e) {
					// onRemoteException clears the service, so runRequest goes on to rebind and
					// queue this request.
					onRemoteException(e);
				}
			}
			return false;
		}

		/**
		 * Run the request here.
		 * 
		 * @return a request id or the response code of the billing service
		 * @throws android.os.RemoteException
		 *             usually DeadObjectException
		 */
		protected abstract long run() throws RemoteException;

		protected void onRemoteException(RemoteException e) {
			Log.w(TAG, "Remote billing service crashed : " + e.getMessage());
			sInAppBillingService = null;
		}

		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", API_VERSION);
			request.putString("PACKAGE_NAME", sPackageName);
			return request;
		}
	}

	/**
	 * This should be used to execute a CheckBillingSupported command. If the
	 * request succeeds (or if the billing service is already connected), then
	 * it will send a callback.
	 */
	private class CheckBillingSupportedRequest extends ApiRequest {
		protected BillingSupportedListener _billingSupportedListener;

		public CheckBillingSupportedRequest(BillingSupportedListener billingSupportedListener) {
			super(-1);
			_billingSupportedListener = billingSupportedListener;
		}

		@Override
		protected long run() throws RemoteException {
			// Query billing support
			int responseCode = sInAppBillingService.isBillingSupported(API_VERSION, sPackageName, "inapp");
			Log.i(TAG, "CheckBillingSupported response code : " + responseCode);

			_billingSupportedListener.onBillingSupportedResult(responseCode == 0);
			return responseCode;
		}
	}
	
	
	/**
	 * This should be used to execute a ConsumePurchase command. If the
	 * request succeeds (or if the billing service is already connected), then
	 * it will send a callback.
	 */
	private class ConsumePurchaseRequest extends ApiRequest {

		protected String _purchaseToken;
		protected ConsumePurchaseListener _consumePurchaseListener;
		
		
		public ConsumePurchaseRequest(String purchaseToken, ConsumePurchaseListener consumePurchaseListener) {
			super(-1);
			_purchaseToken = purchaseToken;
			_consumePurchaseListener = consumePurchaseListener;
		}

		@Override
		protected long run() throws RemoteException {
			// Consume the purchase
			int responseCode = sInAppBillingService.consumePurchase(API_VERSION, sPackageName, _purchaseToken);
			_consumePurchaseListener.onConsumePurchaseResult(responseCode);
			return responseCode;
		}
	}
	
	/**
	 * This should be used to execute a Purchase command. If the
	 * request succeeds (or if the billing service is already connected), then
	 * it will send a callback.
	 */
	private class PurchaseRequest extends ApiRequest {
		
		protected final String _productId;
		protected final String _productType;
		protected final boolean _isConsumable;
		protected final String _developerPayload;
		protected final PurchaseListener _purchaseListener;

		public PurchaseRequest(String productId, String productType, String developerPayload, boolean isConsumable, PurchaseListener purchaseListener) {
			super(-1);
			// A null product type is treated as "inapp".
			if (productType == null) {
				productType = "inapp";
			}
			_isConsumable = isConsumable;
			_productId = productId;
			_developerPayload = developerPayload;
			_productType = productType;
			_purchaseListener = purchaseListener;
		}

		/**
		 * Run the purchase request
		 * 
		 * @return the request id of the purchase, or -1
		 */
		@Override
		protected long run() {
			boolean proxyIsReady = true;
			
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", _productId);
			request.putString("ITEM_TYPE", _productType);
			if (_developerPayload != null) {
				request.putString("DEVELOPER_PAYLOAD", _developerPayload);
			}
			
			Bundle buyIntentBundle = null;
			boolean alreadyOwned = false;
			//Before proceeding to a subs transaction, before anything, check if it is not already owned
			if (_productType.equalsIgnoreCase("subs")) {
				try {
					Bundle currentPurchases = sInAppBillingService.getPurchases(API_VERSION, sPackageName, _productType, null);
					buyIntentBundle = currentPurchases;
					if (currentPurchases != null) {
						ArrayList<String> familyProducts = currentPurchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
						alreadyOwned = familyProducts != null && familyProducts.contains(_productId);
					}
					
				} catch (RemoteException e) {
					Log.e(TAG, "[PurchaseRequest] sInAppBillingService.getPurchases error : " + e.getMessage());
					e.printStackTrace();
					alreadyOwned = false;
				}
			}
			
			// getBuyIntent is called unless a subscription was found already owned.
			if (buyIntentBundle == null || !alreadyOwned) {
				try {
					buyIntentBundle = sInAppBillingService.getBuyIntent(API_VERSION, sPackageName, _productId, _productType, _developerPayload);
				} catch (RemoteException e) {
					Log.e(TAG, "[PurchaseRequest] sInAppBillingService.getBuyIntent error : " + e.getMessage());
					e.printStackTrace();
				}
			}
			
			
			//We can end up with a ITEM_ALREADY_OWNED response (RESPONSE_CODE=7) in case of inapp, only if the product is consumable,
			//To avoid that problem, we ask the server to give the our existing purchases, and consume them before doing the standard request again
			if (_isConsumable && buyIntentBundle != null && buyIntentBundle.getInt("RESPONSE_CODE") == 7) {
				
				Log.w("GoogleInAppBillManager", "We have to consume the previous bought transaction, in order to make a new one...");
				
				try {
					Bundle response = sInAppBillingService.getPurchases(API_VERSION, sPackageName, "inapp", null);

					ArrayList<String> skuArray = response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					ArrayList<String> purchaseArray = response.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

					while (response.getString("INAPP_CONTINUATION_TOKEN") != null) {
						response = sInAppBillingService.getPurchases(API_VERSION, sPackageName, "inapp", response.getString("INAPP_CONTINUATION_TOKEN"));
						skuArray.addAll(response.getStringArrayList("INAPP_PURCHASE_ITEM_LIST"));
						purchaseArray.addAll(response.getStringArrayList("INAPP_PURCHASE_DATA_LIST"));
					}

					// skuArray and purchaseArray are parallel lists, so index i in one matches
					// index i in the other.
					for (int i = 0; i < skuArray.size(); i++) {
						if (skuArray.get(i).contentEquals(_productId)) {
							String purchaseData = purchaseArray.get(i);
							JSONObject jsonPurchase = new JSONObject(purchaseData);

							// Consume the transaction
							String token = jsonPurchase.getString("purchaseToken");

							if (sInAppBillingService.consumePurchase(API_VERSION, sPackageName, token) == 0) {
								// Do another request now, that the
								// compensation has been made
								buyIntentBundle = sInAppBillingService.getBuyIntent(API_VERSION, sPackageName, _productId, _productType, _developerPayload);
								Log.w("GoogleInAppBillManager", "... Consume done");
							}

							break;
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			long requestId = -1;
			// A subscription already owned is reported as success with RESPONSE_CODE 0 and no
			// purchase screen. requestId stays -1.
			if (alreadyOwned) {
				buyIntentBundle = new Bundle();
				buyIntentBundle.putInt("RESPONSE_CODE", 0);
				proxyIsReady = false;
				_purchaseListener.onPurchaseResult(buyIntentBundle);
			} else if (buyIntentBundle != null) {
				requestId = buyIntentBundle.getLong("REQUEST_ID", -1);
				PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
	
				if (pendingIntent != null)
				{
					Intent purchaseIntent = new Intent(getApplicationContext(), ProxyActivity.class);
					Bundle bundle = new Bundle();
					bundle.putParcelable("INTENT_TO_LAUNCH", pendingIntent);
					purchaseIntent.putExtras(bundle);
					
					// A fresh request code keeps PendingIntent.getActivity from handing back an
					// earlier PendingIntent for ProxyActivity, since extras are not part of the
					// match. The Play buy intent travels inside it as INTENT_TO_LAUNCH.
					pendingIntent = PendingIntent.getActivity(getApplicationContext(), IntentSupport.getUniqueRequestId(), purchaseIntent, 0);
					
					// The listener is stored under the ProxyActivity class key before the intent
					// is sent.
					ActivityExtraReference.getInstance().putExtra(ProxyActivity.class, _purchaseListener);
					
					
					try {
						startIntentSender(pendingIntent.getIntentSender(), null, 0, 0, 0);
					} catch (Exception e) {
						e.printStackTrace();
					}
					proxyIsReady = false;
				}
			}
			
			// This path is reached when no purchase screen was launched. The listener then gets
			// buyIntentBundle as is, which can be null or carry an error RESPONSE_CODE.
			if (proxyIsReady) {
				Log.e(TAG, "PurchaseRequest didn't retrieve pendingIntent (pending intent null).");
				_purchaseListener.onPurchaseResult(buyIntentBundle);
			}

			return requestId;
		}
	}

	/**
	 * This should be used to execute a RestorePurchases command. If the
	 * request succeeds (or if the billing service is already connected), then
	 * it will send a callback.
	 */
	private class RestorePurchasesRequest extends ApiRequest {
		protected RestorePurchasesListener _restorePurchasesListener;
		protected String _purchaseType;
		
		public RestorePurchasesRequest(RestorePurchasesListener restorePurchasesListener, String purchaseType) {
			super(-1);
			_restorePurchasesListener = restorePurchasesListener;
			_purchaseType = purchaseType;
		}

		@Override
		protected long run() throws RemoteException {
			// Query purchases
			Bundle purchases = new Bundle();
			
			// Any other type, including null, gives the listener an empty bundle and a return of
			// -1.
			if (_purchaseType != null && (_purchaseType.equals("inapp") || _purchaseType.equals("subs"))) {
				purchases = getPurchases(_purchaseType);
			}
			
			_restorePurchasesListener.onRestorePurchasesResult(purchases);
			return purchases.getInt("RESPONSE_CODE", -1);
		}
	}
	
	/**
	 * This should be used to execute a GetInformations command. If the
	 * request succeeds (or if the billing service is already connected), then
	 * it will send a callback.
	 */
	private class GetInformationsRequest extends ApiRequest {
		protected GetInformationsListener _getInformationsListener;
		protected List<String> _skus;
		
		public GetInformationsRequest(List<String> skus, GetInformationsListener getInformationsListener) {
			super(-1);
			_getInformationsListener = getInformationsListener;
			_skus = skus;
		}

		@Override
		protected long run() throws RemoteException {
			// Query sku details
			Bundle query = new Bundle();
            // The cast requires the caller's list to be an ArrayList.
            query.putStringArrayList("ITEM_ID_LIST", (ArrayList<String>)_skus);

			Bundle inAppDetails = sInAppBillingService.getSkuDetails(API_VERSION, sPackageName, "inapp", query);
			Bundle subDetails = sInAppBillingService.getSkuDetails(API_VERSION, sPackageName, "subs", query);
			_getInformationsListener.onGetInformationsResult(inAppDetails, subDetails);
			
			// SKU detail queries have no request id, so -1 is returned.
			return -1;
		}
	}
}
