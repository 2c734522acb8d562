/*
 * Defines the contract that each store-specific billing backend implements: checking billing
 * support, restoring past transactions, fetching item data by SKU and launching purchases. Results
 * come back through the nested listener interfaces. Integer constants name failure reasons, and
 * InAppManagerFactory picks a subclass by store profile.
 */
package com.ralvavan.store.inapp;

import android.content.Context;

import com.ralvavan.store.inapp.model.ItemData;
import com.ralvavan.store.inapp.model.PurchaseData;
import com.ralvavan.store.inapp.model.TransactionData;

import java.util.HashMap;
import java.util.List;

/**
 * Manage In app purchase
 * 
 */
public abstract class InAppManager {

	public static final int INAPP_RESTORE_FAILED = 0;

	/**
	 * Failure reasons numbered 0 to 5, each with a distinct value; INAPP_RESTORE_FAILED also uses
	 * 0.
	 */
	public final static int INAPP_ERROR = 0;
	public final static int INAPP_ERROR_DEVELOPPER_ERROR = 1;
	public final static int INAPP_ERROR_ALREADY_PURCHASED = 2;
	public final static int INAPP_ERROR_USER_CANCEL = 3;
	public final static int INAPP_ERROR_SKU_INVALID = 4;
	public final static int INAPP_ERROR_CONSUMABLE_ALREADY_PURCHASED = 5;

	/**
	 * A single non-final static value, shared by every manager and every caller in the process.
	 */
	public static boolean INAPP_IS_CONSUMABLE = false;

	public enum InAppItemType {
		/**
		 * The constant names are lower-case, so name() yields "inapp" and "subs" directly.
		 */
		inapp, subs;
	}

	public static final String DEVELOPER_PAYLOAD_TITLE_ID = "titleId";
	public static final String DEVELOPER_PAYLOAD_ISSUE_ID = "issueId";
	public static final String DEVELOPER_PAYLOAD_SUBSCRIPTION_ID = "subscriptionId";

	/**
	 * Request whether in-app billing is supported.
	 * 
	 * @param billingSupportedListener Listener to receive the result.
	 */
	public abstract void requestInAppBillingSupported(InAppBillingSupportedListener billingSupportedListener);

	/**
	 * Ask to restore all transactions.
	 * @param listener Listener to receive transactions.
     */
	public abstract void requestRestoreTransactions(InAppBillingRestoreListener listener);

    /**
     * Request for item inapp datas.
     * @param listItemsSKU list of SKU to retrieve data.
     * @param listener Listener to retrieve the datas fetched
     */
    public abstract void requestItemData(final List<String> listItemsSKU, final InAppBillingItemDatasListener listener);

    /**
     * Launch the requested purchase
     */
    public abstract void requestPurchase(String itemSku,  InAppManager.InAppItemType itemType, HashMap<String,String> developerPayload, InAppBillingPurchaseListener purchaseListener);

    /**
     * Tells which InAppManagerFactory store profile this backend belongs to.
     */
    public abstract InAppManagerFactory.InAppStoreProfile getInAppStoreProfile();

    public abstract boolean isItemDataSupported();

    public abstract void runTest(String sku, String purchaseToken);

    public abstract boolean isRestoreTransactionsEnabled();


    /**
     * The manager is passed back so the receiver knows which backend answered. InAppManagerFactory
     * forwards it together with subscriptionSupported and drops billingSupported.
     */
    public interface InAppBillingSupportedListener{
        public void onInAppBillingSupported(InAppManager manager, boolean billingSupported, boolean subscriptionSupported);
    }

    public interface InAppBillingRestoreListener{
        void onTransactionsRestored(List<TransactionData> listTransaction);

        void onTransactionsFailed(int code, String message);
    }

    public interface InAppBillingItemDatasListener{

        public void onItemDataReceived(List<ItemData> listItemData);
    }

    public interface InAppBillingPurchaseListener{

        /**
         * Asks the caller to decide from the purchase data whether validation should go ahead; the
         * returned boolean is that decision.
         */
        public boolean onRequestShouldBeValidated(PurchaseData purchaseData);

        public void onInAppPurchaseValidated(String sku, String ticket);

        void onInAppPurchaseError(int mainErrCode, String detailErrorCode, boolean canTryRevalidate);

    }

    /**
     * InAppManagerFactory builds subclasses by reflection through a declared constructor that
     * takes exactly one Context, so every subclass needs such a constructor; the context is not
     * stored here.
     */
    public InAppManager(Context context){

    }


}
