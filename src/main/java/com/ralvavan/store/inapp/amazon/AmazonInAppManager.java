/*
 * Each request method calls its listener at once, on the caller's thread, with a refusal or an
 * empty answer, and does nothing further when the listener is null. A purchase request and runTest
 * also log a warning, and the two capability checks both return false.
 */
package com.ralvavan.store.inapp.amazon;

import android.content.Context;
import android.util.Log;

import com.ralvavan.store.inapp.InAppManager;
import com.ralvavan.store.inapp.InAppManagerFactory;
import com.ralvavan.store.inapp.model.ItemData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * InAppManager of the Amazon App-Shop profile. This build carries no Amazon in-app purchasing
 * client, so the store answers as one where billing is not available: nothing can be bought,
 * no item data is known and a restore finds nothing.
 */
public class AmazonInAppManager extends InAppManager {

	private static final String TAG = "AmazonInAppManager";

	public AmazonInAppManager(Context context) {
		super(context);
	}

	@Override
	public void requestInAppBillingSupported(InAppBillingSupportedListener billingSupportedListener) {
		if (billingSupportedListener != null) {
			billingSupportedListener.onInAppBillingSupported(this, false, false);
		}
	}

	@Override
	public void requestRestoreTransactions(InAppBillingRestoreListener listener) {
		if (listener != null) {
			listener.onTransactionsFailed(INAPP_RESTORE_FAILED, "Amazon in-app purchasing is not available");
		}
	}

	@Override
	public void requestItemData(List<String> listItemsSKU, InAppBillingItemDatasListener listener) {
		if (listener != null) {
			// An empty list, not null, so the listener gets a list it can iterate.
			listener.onItemDataReceived(new ArrayList<ItemData>());
		}
	}

	@Override
	public void requestPurchase(String itemSku, InAppItemType itemType, HashMap<String, String> developerPayload, InAppBillingPurchaseListener purchaseListener) {
		Log.w(TAG, "Purchase of " + itemSku + " refused: Amazon in-app purchasing is not available");
		if (purchaseListener != null) {
			// Reported as an error and not a user cancel, with "billing_unavailable" as the
			// message.
			purchaseListener.onInAppPurchaseError(INAPP_ERROR, "billing_unavailable", false);
		}
	}

	@Override
	public InAppManagerFactory.InAppStoreProfile getInAppStoreProfile() {
		return InAppManagerFactory.InAppStoreProfile.AMAZON;
	}

	@Override
	public boolean isItemDataSupported() {
		// Agrees with requestItemData, which never returns an item.
		return false;
	}

	@Override
	public void runTest(String sku, String purchaseToken) {
		Log.w(TAG, "runTest: Amazon in-app purchasing is not available");
	}

	@Override
	public boolean isRestoreTransactionsEnabled() {
		// Agrees with requestRestoreTransactions, which always reports a failure.
		return false;
	}
}
