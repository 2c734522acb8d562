/*
 * Implements InAppManager for Google Play billing by turning each request into a call on a single
 * BillingService and turning the Bundles it returns into PurchaseData, ItemData or
 * TransactionData. Each operation is asynchronous through listener callbacks. A successful
 * purchase is handed to onRequestShouldBeValidated and then consumed when INAPP_IS_CONSUMABLE is
 * set. Other Play response codes are mapped to this manager's own error numbers. Item details are
 * fetched in chunks of twenty SKUs and lined up with the requested SKUs by position. Restores run
 * once for "inapp" and once for "subs", and both answers are merged before reporting.
 */
package com.ralvavan.store.inapp.google;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleInAppBillManager extends InAppManager {

	private final static boolean ENABLE_LOG = false;

	private final static String LOG_TAG = "GoogleInAppBillManager";
	
	/**
	 * Each details chunk holds this value plus one SKUs, so twenty per call.
	 */
	private final int ITEM_DATA_SKU_NUMBER_LIMIT = 19;

	/**
	 * Created once in the constructor and bound to the context; every purchase, details, consume
	 * and restore request goes through it.
	 */
	private BillingService _billingService;

	private Context _context;

	public GoogleInAppBillManager(Context context) {
		super(context);
		_context = context;

		_billingService = new BillingService();
		_billingService.setContext(_context);
	}

	/**
	 * Used only for logging. It appends "key:value" for each entry with no separator, so a bundle
	 * with A=1 and B=2 prints as "Bundle--A:1B:2", in keySet order.
	 */
	private static final String bundleToString(Bundle bundle) {
		String result = "Bundle--";
		for (String key : bundle.keySet()) {
			result += key + ":" + bundle.get(key).toString();
		}
		return result;
	}

	@Override
	public InAppManagerFactory.InAppStoreProfile getInAppStoreProfile() {
		return InAppManagerFactory.InAppStoreProfile.GOOGLE;
	}

	@Override
	public void requestInAppBillingSupported(final InAppBillingSupportedListener inAppBillingSupportedListener) {
		// The support result is forwarded with false as the third argument; a null listener means
		// the result is only logged.
		_billingService.checkBillingSupported(new BillingService.BillingSupportedListener() {

			@Override
			public void onBillingSupportedResult(boolean is_supported) {
				Log.i(LOG_TAG, "onBillingSupported : " + is_supported);
				if (inAppBillingSupportedListener != null)
					inAppBillingSupportedListener.onInAppBillingSupported(GoogleInAppBillManager.this, is_supported,
							false);
			}
		});
	}

	@Override
	public void requestPurchase(String sku, InAppItemType inAppItemType, final HashMap<String, String> developerPayload, final InAppBillingPurchaseListener inAppBillingPurchaseListener) {

		Log.w(LOG_TAG, "Google purchase devPayload = " + developerPayload + " " + sku);

		// The payload map is sent to the store as a JSON object string, or as null when no map is
		// given.
		String jsonDevPayload = null;
		if (developerPayload != null) {
			jsonDevPayload = new JSONObject(developerPayload).toString();
		}

		String strItemType = null;
		if (inAppItemType == InAppItemType.inapp) {
			strItemType = "inapp";
		} else if (inAppItemType == InAppItemType.subs) {
			strItemType = "subs";
		}
		// An unknown or null item type falls back to "inapp", and so does Google's static test SKU
		// "android.test.purchased", whatever type was asked.
		if (strItemType == null || sku.equals("android.test.purchased"))
			strItemType = "inapp";

		// purchase returns false when the request cannot be started, and the error is then
		// reported straight away with code 0. Otherwise the result arrives later in
		// onPurchaseResult.
		if (!_billingService.purchase(sku, strItemType, jsonDevPayload, INAPP_IS_CONSUMABLE,new BillingService.PurchaseListener() {

			@Override
			public void onPurchaseResult(Bundle purchaseBundle) {
				if (purchaseBundle != null) {
					// RESPONSE_CODE 0 is Play's OK code; only this branch builds PurchaseData.
					if (purchaseBundle.getInt("RESPONSE_CODE") == 0) {
						Log.d(LOG_TAG, "onPurchaseResponse : " + bundleToString(purchaseBundle));

						if (purchaseBundle.containsKey("INAPP_PURCHASE_DATA")) {
							String receipJson = purchaseBundle.getString("INAPP_PURCHASE_DATA");
							String signature = purchaseBundle.getString("INAPP_DATA_SIGNATURE");

							PurchaseData purchaseData = new PurchaseData();
							// Request id is always "0" and the API version is always "3", since
							// Play gives no request id here.
							purchaseData.setRequestId("0");
							purchaseData.setReceipJson(receipJson);
							purchaseData.setSignature(signature);
							// The payload is read back from the signed receipt rather than taken
							// from the developerPayload map. It is null when the receipt has no
							// developerPayload field.
							purchaseData.setPayload(payloadFromGoogleReceip(receipJson));
							purchaseData.setApiVersion(String.valueOf(3));

							// issueId, subscriptionId and titleId come from the caller's map, so
							// they stay null when the map lacks those keys.
							if (developerPayload != null) {
								purchaseData.setIssueId(developerPayload.get("issueId"));
								purchaseData.setSubscriptionId(developerPayload.get("subscriptionId"));
								purchaseData.setTitleId(developerPayload.get("titleId"));
							}

							if (inAppBillingPurchaseListener != null) {
								inAppBillingPurchaseListener.onRequestShouldBeValidated(purchaseData);
							}
							
							// Consumption runs only after the validation callback has been called.
							// The purchaseToken is read from the receipt JSON; if parsing fails,
							// the stack trace is printed and the purchase is left unconsumed.
							if (INAPP_IS_CONSUMABLE) {	
								JSONObject json;
								try {
									json = new JSONObject(receipJson);
									String purchaseToken = json.getString("purchaseToken");
									consumePurchase(purchaseToken);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
								
						} else {
							// An OK response without INAPP_PURCHASE_DATA is reported as error 2
							// with false.
							inAppBillingPurchaseListener.onInAppPurchaseError(2, null, false);
						}
					} else if (purchaseBundle.getInt("RESPONSE_CODE") == 7) {
						
						if (INAPP_IS_CONSUMABLE)
							inAppBillingPurchaseListener.onInAppPurchaseError(5, null, true);
						else	
							inAppBillingPurchaseListener.onInAppPurchaseError(2, null, true);
						
					} else if (purchaseBundle.getInt("RESPONSE_CODE") == 1) {
						inAppBillingPurchaseListener.onInAppPurchaseError(3, null, true);
					} else if (purchaseBundle.getInt("RESPONSE_CODE") == 5) {
						inAppBillingPurchaseListener.onInAppPurchaseError(1, null, false);
					} else if (purchaseBundle.getInt("RESPONSE_CODE") == 4) {
						inAppBillingPurchaseListener.onInAppPurchaseError(4, null, true);
					} else {
						inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
					}

				} else {
					inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
				}
			}
		})) {
			inAppBillingPurchaseListener.onInAppPurchaseError(0, null, false);
			Log.e(LOG_TAG, "can't request purchase,  is in App billing supported ?");

		}
	}
	
	public void consumePurchase(final String purchaseToken) {
		
		// The result code is ignored; the callback only logs the token.
		_billingService.consumePurchase(purchaseToken, new BillingService.ConsumePurchaseListener() {
			
			@Override
			public void onConsumePurchaseResult(int resultCode) {
				Log.d(LOG_TAG, "onConsumePurchaseListener : " + purchaseToken);				
			}
		});
		
	}

	@Override
	public void requestItemData(List<String> idSkus, final InAppBillingItemDatasListener inAppBillingItemDatasListener) {
		final List<ItemData> result = new ArrayList<ItemData>();

		// skus are requested by chunks of at most ITEM_DATA_SKU_NUMBER_LIMIT + 1
		int remaining = idSkus.size();
		int offset = 0;
		boolean hasMore = true;
		while (hasMore) {

			// Worked example: 37 SKUs gives a first chunk of 20 (remaining 17), then a chunk of 17
			// (remaining 0), so the loop stops. With an empty list, one empty chunk is still sent.
			int count = remaining <= (ITEM_DATA_SKU_NUMBER_LIMIT + 1) ? remaining : (ITEM_DATA_SKU_NUMBER_LIMIT + 1);
			int limitInSubList = offset + count;
			// Copied out of the subList view, so the callback keeps its own list after the loop
			// moves on.
			final List<String> splitSkuList = new ArrayList<String>(idSkus.subList(offset, limitInSubList));
			remaining -= limitInSubList - offset;

			_billingService.getInformations(splitSkuList, new BillingService.GetInformationsListener() {
				
				@Override
				public void onGetInformationsResult(Bundle inAppInformationsBundle, Bundle subsInformationBundle) {
					// In-app details come first, then subscription details, and the combined list
					// is read in that order.
					List<ItemData> itemDataList = new ArrayList<ItemData>();
					itemDataList.addAll(jsonToItemDataList(inAppInformationsBundle.getStringArrayList("DETAILS_LIST")));
					itemDataList.addAll(jsonToItemDataList(subsInformationBundle.getStringArrayList("DETAILS_LIST")));

					// Each non-empty SKU takes the next detail in the combined list, so matching
					// is by position, not by productId. Empty or null SKUs add a null placeholder,
					// and once the details run out, the SKUs left over add nothing.
					int indexItemData = 0;
					for (String string : splitSkuList) {
						if (TextUtils.isEmpty(string)) {
							result.add(null);
						} else {
							if (indexItemData < itemDataList.size()) {
								result.add(itemDataList.get(indexItemData));
								indexItemData++;
							}
						}
					}
				}
			});

			hasMore = remaining > 0;
			offset = limitInSubList;
		}
 
		Log.w(LOG_TAG, "skus asked : " + idSkus.size() + ", itemData responded : " + result.size());
		// The listener is called once with whatever the result list holds when the loop ends.
		inAppBillingItemDatasListener.onItemDataReceived(result);
	}

	@Override
	public boolean isItemDataSupported() {
		return true;
	}

	@Override
	public boolean isRestoreTransactionsEnabled() {
		return true;
	}
	
	/**
	 * Returns the receipt's developerPayload, or null when the JSON is unparsable or the field is
	 * absent.
	 */
	private static String payloadFromGoogleReceip(String receip) {
		String payload = null;
		JSONObject json;
		try {
			json = new JSONObject(receip);
			payload = json.getString("developerPayload");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return payload;
	}

	@Override
	public void requestRestoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener) {

		// Merges two restore answers. The counter starts at 2, one for "inapp" and one for "subs",
		// and the caller's listener fires once both have arrived.
		final InAppBillingRestoreListener restoreListener = new InAppBillingRestoreListener() {

			List<TransactionData> _transactionDataList = new ArrayList<TransactionData>();

			int _waitingTransactions = 2;

			@Override
			public void onTransactionsRestored(List<TransactionData> transactionDataList) {
				_waitingTransactions--;

				// A null list still counts as one answer, so a missing list cannot stall the
				// merge.
				if (transactionDataList != null)
					_transactionDataList.addAll(transactionDataList);

				if (_waitingTransactions == 0) {
					inAppBillingRestoreListener.onTransactionsRestored(_transactionDataList);
				}
			}

			@Override
			public void onTransactionsFailed(int errorCode, String errorMessage) {
				// Any failure is passed on at once as code 0 with an empty message, whatever code
				// it came with.
				inAppBillingRestoreListener.onTransactionsFailed(0, "");
			}
		};

		restoreTransactions(restoreListener, "inapp");
		restoreTransactions(restoreListener, "subs");
	}

	/**
	 * Runs one restore for the given item type. A request that cannot start is reported as a
	 * failure at once instead of waiting for a callback.
	 */
	private void restoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener, final String transactionType) {

		BillingService.RestorePurchasesListener restorePurchasesListener = new BillingService.RestorePurchasesListener() {

			@Override
			public void onRestorePurchasesResult(Bundle purchaseBundle) {

				Log.d(LOG_TAG, "onRestorePurchaseResult for " + transactionType + " : " + bundleToString(purchaseBundle));

				if (inAppBillingRestoreListener != null) {
					inAppBillingRestoreListener.onTransactionsRestored(getTransactionsFromBundle(purchaseBundle));
				}
			}
		};

		if (!_billingService.restorePurchases(restorePurchasesListener, transactionType)) {
			inAppBillingRestoreListener.onTransactionsFailed(0, "");
		}
	}
	

	
	/**
	 * Builds one TransactionData per purchased SKU from three parallel lists: item i pairs with
	 * receipt i and signature i. A missing or empty item list yields an empty result.
	 */
	private List<TransactionData> getTransactionsFromBundle (Bundle purchaseBundle) {
		List<TransactionData> transactionDataList = new ArrayList<TransactionData>();
		
		ArrayList<String> inAppItemList = purchaseBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
		ArrayList<String> inAppReceipList = purchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		ArrayList<String> inAppSignatureList = purchaseBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

		if (inAppItemList != null && !inAppItemList.isEmpty()) {

			int index = 0;
			for (String inAppItem : inAppItemList) {
				TransactionData transactionData = new TransactionData();
				transactionData.setReceipJson(inAppReceipList.get(index));
				transactionData.setSignature(inAppSignatureList.get(index));
				transactionData.setApiVersion(String.valueOf(3));
				transactionData.setSku(inAppItem);

				transactionDataList.add(transactionData);
				index++;
			}
		}

		return transactionDataList;
	}

	/**
	 * Paging restore. Each page adds its transactions to those already received and calls itself
	 * again while the bundle carries INAPP_CONTINUATION_TOKEN. The full list is delivered once
	 * there is no token. Unlike getTransactionsFromBundle, it does not set the SKU.
	 */
	private void restoreTransactions(final InAppBillingRestoreListener inAppBillingRestoreListener, final String continuationToken,
			final List<TransactionData> transactionAlreadyReceived) {
		BillingService.RestorePurchasesListener restorePurchasesListener = new BillingService.RestorePurchasesListener() {

			@Override
			public void onRestorePurchasesResult(Bundle purchaseBundle) {
				Log.d(LOG_TAG, "onRestorePurchaseResult : " + bundleToString(purchaseBundle));
				List<TransactionData> transactionDataList = new ArrayList<TransactionData>();
				ArrayList<String> inAppItemList = purchaseBundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> inAppReceipList = purchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> inAppSignatureList = purchaseBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

				if (transactionAlreadyReceived != null)
					transactionDataList.addAll(transactionAlreadyReceived);

				for (int index = 0; index < inAppItemList.size(); index++) {
					TransactionData transactionData = new TransactionData();
					transactionData.setReceipJson(inAppReceipList.get(index));
					transactionData.setSignature(inAppSignatureList.get(index));
					transactionData.setApiVersion(String.valueOf(3));
					transactionDataList.add(transactionData);
				}

				if (purchaseBundle.getString("INAPP_CONTINUATION_TOKEN") != null) {
					restoreTransactions(inAppBillingRestoreListener, purchaseBundle.getString("INAPP_CONTINUATION_TOKEN"), transactionDataList);
				} else {
					if (inAppBillingRestoreListener != null)
						inAppBillingRestoreListener.onTransactionsRestored(transactionDataList);
				}

			}
		};

		// The continuation token is passed in the same argument slot where the other overload
		// passes the item type.
		if (!_billingService.restorePurchases(restorePurchasesListener, continuationToken)) {
			if (inAppBillingRestoreListener != null)
				inAppBillingRestoreListener.onTransactionsFailed(0, "");
		}
	}

	/**
	 * Parses each detail JSON into ItemData, with null as the fifth constructor argument. Any
	 * exception stops parsing, but entries already added are kept. A null list throws inside the
	 * loop and is caught, so the result is empty.
	 */
	private List<ItemData> jsonToItemDataList(List<String> jsonList) {
		List<ItemData> result = new ArrayList<ItemData>();
		try {
			for (String json : jsonList) {

				JSONObject jsonObject = new JSONObject(json);

				String sku = jsonObject.getString("productId");
				String title = jsonObject.getString("title");
				String description = jsonObject.getString("description");
				String price = jsonObject.getString("price");
				String type = jsonObject.getString("type");

				result.add(new ItemData(sku, title, description, price, null, type));
			}
		} catch (Exception e) {
			Log.d(LOG_TAG, "GoogleInAppManager can't parse given JSON string.");
		}

		return result;
	}

	/**
	 * Fetches the owned purchases with a null second argument and consumes every purchaseToken it
	 * finds; a receipt that cannot be parsed is skipped.
	 */
	private void consumeAllPurchases() {
		BillingService.RestorePurchasesListener restorePurchasesListener = new BillingService.RestorePurchasesListener() {

			@Override
			public void onRestorePurchasesResult(Bundle purchaseBundle) {
				List<String> receipts = purchaseBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

				for (String receipt : receipts) {
					JSONObject json;
					try {
						json = new JSONObject(receipt);
						String purchaseToken = json.getString("purchaseToken");
						consumePurchase(purchaseToken);

						Log.d(LOG_TAG, json.getString("productId") + " consumed");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		};

		_billingService.restorePurchases(restorePurchasesListener, null);
	}

	/**
	 * Sends 37 SKUs, duplicates included, so the request is split into chunks of 20 and 17; only
	 * the number of items returned is logged.
	 */
	private void testItemData() {
		List<String> skus = new ArrayList<String>();

		skus.add("android.purchased.test");
		skus.add("com.avecomics.test");
		skus.add("androtehjkfghjvfld");
		skus.add("android.purchased.test");
		skus.add("com.ralvavan.managedtest2");
		skus.add("com.ralvavan.managedtest2");
		skus.add("com.ralvavan.android.testabo4");
		skus.add("com.ralvavan.managedtest10");
		skus.add("com.ralvavan.managedtest11");
		skus.add("com.ralvavan.managedtest12");
		skus.add("com.ralvavan.managedtest13");
		skus.add("com.ralvavan.managedtest14");
		skus.add("com.ralvavan.managedtest15");
		skus.add("com.ralvavan.managedtest16");
		skus.add("com.ralvavan.managedtest17");
		skus.add("com.ralvavan.managedtest18");
		skus.add("com.ralvavan.managedtest19");
		skus.add("com.ralvavan.managedtest20");
		skus.add("com.ralvavan.managedtest21");
		skus.add("com.ralvavan.managedtest22");
		skus.add("com.ralvavan.managedtest23");
		skus.add("com.ralvavan.managedtest24");
		skus.add("com.ralvavan.managedtest25");
		skus.add("com.ralvavan.managedtest26");
		skus.add("com.ralvavan.managedtest27");
		skus.add("com.ralvavan.managedtest28");
		skus.add("com.ralvavan.managedtest29");
		skus.add("com.ralvavan.managedtest30");
		skus.add("com.ralvavan.managedtest31");
		skus.add("com.ralvavan.managedtest32");
		skus.add("com.ralvavan.managedtest33");
		skus.add("com.ralvavan.managedtest34");
		skus.add("com.ralvavan.managedtest35");
		skus.add("com.ralvavan.managedtest36");
		skus.add("com.ralvavan.managedtest37");
		skus.add("com.ralvavan.managedtest38");
		skus.add("com.ralvavan.managedtest39");

		requestItemData(skus, new InAppBillingItemDatasListener() {

			@Override
			public void onItemDataReceived(List<ItemData> itemDataList) {
				Log.d(LOG_TAG, "request item data OK : " + itemDataList.size() + " itemDatas retrieved");
			}
		});
	}

	@Override
	public void runTest(String skuAsked, String receiptExpected) {
		
	}

}
