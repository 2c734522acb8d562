/*
 * Keeps the subscription products offered across all titles and the user's subscribed products,
 * and passes subscription events on to registered SubscriptionListeners. refreshProducts, started
 * from onStart, filters each title's products on a background AsyncTask, sorts them and publishes
 * the result on the UI thread. onSubscriptionsUpdated, called by KioskKitController, instead
 * reloads both lists from the controller. The subscribe methods pass this object as the purchase
 * listener, so onPurchaseCompleted and onPurchaseFailed forward the outcomes to the listeners.
 */
package com.ralvavan.dp.kioskwidgets.subscriptions;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitPurchaseListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.lang.math.NumberUtils;

public class SubscriptionController extends KioskController implements SubscriptionActionEventListener, KioskKitPurchaseListener, KioskKitSubscriptionsListener
{
	private final static String LOG_TAG = "SubscriptionController";
	
    /**
     * Set from the constructor and replaced by initialize.
     */
    protected Context _context;
	protected KioskKitController _kkControl;
	/**
	 * refreshProducts clears and refills this list in place, but onSubscriptionsUpdated assigns a
	 * new list. A caller holding the result of getAllSubscriptions sees the first kind of update
	 * but not the second.
	 */
	protected List<Product> _allSubscriptions;
	protected List<Product> _userSubscriptionList;
	protected CopyOnWriteArrayList<SubscriptionListener> _subscriptionsListeners;
	/**
	 * Static, so it is shared by every instance. When false, a refresh does not ask for the user's
	 * subscriptions.
	 */
	public static boolean NEED_REFRESH_USER_SUBSCRIPTION = false; 
	
    /**
     * Instantiate a SubscriptionController.<br/>
     * 
     * @param context
     *            the context.<br/>
     */
	public SubscriptionController(Context context)
	{
		super(context);
        _context = context;
        _kkControl = KioskKitController.getInstance(_context);
        // Registered here and again in onStart; onStop removes it.
        _kkController.addKioskKitSubscriptionsListener(this);
        
        _allSubscriptions = new ArrayList<Product>();
        _userSubscriptionList = new ArrayList<Product>();
        // CopyOnWriteArrayList lets a listener add or remove listeners while a notification loop
        // is iterating, without a ConcurrentModificationException.
        _subscriptionsListeners = new CopyOnWriteArrayList<SubscriptionListener>();
	}

    /**
     * Initialization of SubscriptionController.<br/>
     * 
     * @param context
     *            the context.<br/>
     */
    public void initialize(Context context)
    {
        this._context = context;
    }

    public void refreshProducts()
    {
        new AsyncTask<Void, Void, List<Product>>()
        {
            // Filled on the background thread and handed to _userSubscriptionList in
            // onPostExecute.
            private List<Product> _userSubscriptions;

            @Override
            protected List<Product> doInBackground(Void... params)
            {
                List<Title> titles = _kkControl.getTitles();

                // Runs on the background thread; results are built locally and published
                // to the fields on the UI thread.
                _userSubscriptions = requestApplicationUserSubscriptions();
                List<Product> allSubscriptions = new ArrayList<Product>();

                List<Product> subscriptions;
                for (Title title : titles)
                {
                    subscriptions = new ArrayList<Product>();

                    for (Product product : _kkController.getProductsFromTitle(title.getId(), true))
                    {
                            // Keeps a product only if it is a Subscription and has a SKU with a
                            // non-empty product id. It must also have a price, unless the user is
                            // a tester. For example, a product with an empty price is listed only
                            // for testers.
                            if (product.getKind() == ConnectionGlobals.ProductKind.Subscription
                                && product.getSku() != null
                                && !TextUtils.isEmpty(product.getSku().getProductId())
                                && (_kkControl.isTester() || !TextUtils.isEmpty(product.getPrice())))
                            {
                                subscriptions.add(product);
                            }
                    }

                    allSubscriptions.addAll(subscriptions);
                }

                // The resulting order comes from Product's own natural ordering.
                Collections.sort(allSubscriptions);
                return allSubscriptions;
            }

            @Override
            protected void onPostExecute(List<Product> result)
            {
            	super.onPostExecute(result);
                // Runs on the UI thread. The user list is replaced; the full list keeps its
                // identity, and every listener receives that same list object.
                _userSubscriptionList = _userSubscriptions;
                _allSubscriptions.clear();
                _allSubscriptions.addAll(result);
                for (SubscriptionListener listener : _subscriptionsListeners)
                {
                    listener.onSubscriptionsUpdated(_allSubscriptions);
                }
            }
        }.execute(null, null, null);
    }

    
	@Override
	public void onPause() 
	{
	}

	@Override
	public void onResume() 
	{
	}

	@Override
	public void onStart()
	{		
		// Registers again and then reloads the products each time the controller starts.
		_kkController.addKioskKitSubscriptionsListener(this);
		
		refreshProducts();
	}

	@Override
	public void onStop()
	{
		_kkController.removekioskKitSubscriptionsListener(this);
	}

    /**
	 * Add a SubscriptionListener.<br/>
	 * 
	 * @param subscriptionsListener
	 *            the SubscriptionListener to add.<br/>
	 */
	public void addSubscriptionsListeners(SubscriptionListener subscriptionsListener)
    {
        // A listener that is already registered is not added twice.
        if (!_subscriptionsListeners.contains(subscriptionsListener))
            _subscriptionsListeners.add(subscriptionsListener);
    }

    /**
     * Remove a SubscriptionListener.<br/>
     * 
     * @param subscriptionsListener
     *            the SubscriptionListener to remove.<br/>
     */
    public void removeSubscriptionsListeners(SubscriptionListener subscriptionsListener)
    {
        // Does nothing if the listener is not registered.
        _subscriptionsListeners.remove(subscriptionsListener);
    }

    @Override
    public void onSubscriptionSelected(Product product)
    {
    }
	
	
    /**
     * Requests the user subscriptions when a refresh is needed.<br/>
     * 
     * @return the subscribed products, or an empty list.<br/>
     */
    public List<Product> requestApplicationUserSubscriptions()
    {
    	// When the flag is false, a new empty list is returned without a request, so a refresh
    	// leaves _userSubscriptionList empty.
    	if(NEED_REFRESH_USER_SUBSCRIPTION)
    	{
        	_kkController.requestApplicationUserSubscriptions();
        	return _kkController.getAllSubscribedProducts();
    	}
    	return new ArrayList<Product>();
    	
    }

    public List<Product> getUserSubscriptions() {
        return _userSubscriptionList;
    }
    
	/**
	 * Return a list of subscriptions extract from Products.<br/>
	 * 
	 * @return subscription list.<br/>
	 */
    @NonNull
	public List<Product> getAllSubscriptions()
	{
	    return _allSubscriptions;
	}

    public boolean isSubscribed()
    {
    	return _kkController.isSubscribed();
    }
    
    public boolean isNavigationSubscriptionTabEnabled()
    {
        return isSettingsSubscriptionEnabled();
    }
    
    /**
     * Returns true as soon as one Subscription product has a non-null interval other than
     * "unlimited" and a non-empty price that is not numerically zero. For example, a price of "0"
     * or "0.00" does not count, "1.99" does, and a non-numeric price counts as enabled.
     */
    public boolean isSettingsSubscriptionEnabled()
    {
        boolean activateTab = false;
        for (Product product : _allSubscriptions)
        {
            if (ConnectionGlobals.ProductKind.Subscription.equals(product.getKind()) &&
                    product.getSubscriptionInterval() != null &&
                    !"unlimited".equals(product.getSubscriptionInterval()))
            {
                if (!TextUtils.isEmpty(product.getPrice()))
                {
                    activateTab = true;
                    
                    if (NumberUtils.isNumber(product.getPrice()))
                    {
                        // If parsing still throws, activateTab stays true, so the price counts as
                        // enabled.
                        try
                        {
                            double number = Double.valueOf(product.getPrice());
                            if (number == 0)
                                activateTab = false;
                        }
                        catch (NumberFormatException e) {
                        }
        }

                    if (activateTab)
        	    break;
        	}
            }
        }

        return activateTab;
    }
    
    /**
     * Subscribe for a subscription ID.<br/>
     *
     * @param productId
     *            the id of a subscription.<br/>
     * 
     * @return true if calling this method triggered the
     *         {@link #subscribeForProduct(Product)}
     *         operation.<br/>
     */
    public boolean subscribeForProduct(String productId)
    {
        // Matches on getId and takes the first match only. It returns false when the id is absent,
        // including before any refresh has filled the list.
        for (Product subscription : _allSubscriptions)
        {
            if (subscription.getId().equals(productId))
            {
                subscribeForProduct(subscription);
                return true;
            }
        }

        return false;
    }

    /**
     * Subscribe for a Product.<br/>
     * 
     * @param product
     *            the product.<br/>
     */
    public void subscribeForProduct(Product product)
    {
        // Passing this routes the purchase outcome to onPurchaseCompleted or onPurchaseFailed.
        _kkControl.subscribeForProduct(product, this);
    }

    /**
     * Subscribe for a Product.<br/>
     * 
     * @param product
     *            the product.<br/>
     */
    public void subscribeForProduct(Product product, String registerComment)
    {
        // Same as the method above, but also forwards registerComment to the controller.
        _kkControl.subscribeForProduct(product, registerComment, this);
    }

    
	@Override
    public void onPurchaseCompleted(String productId, String message)
    {
    	// The user list is reloaded before the listeners are told, so they can read the new state
    	// from getUserSubscriptions.
    	_userSubscriptionList = _kkController.getAllSubscribedProducts();
    	for(SubscriptionListener listener : _subscriptionsListeners)
    	{
    		listener.onSubscriptionSuccess(productId, message);
    	}
    }
	
	@Override
    public void onPurchaseFailed(String productId,ConnectionError error, boolean tames)
    {
    	// SubscriptionAlreadyBoughtError without tames goes to onSubscriptionAlreadyBought.
    	// UserCancelNoError, or any error with tames set, goes to onSubscriptionFailed. Every
    	// other error goes to onSubscriptionsCanceled.
    	if(error.getType() == ConnectionError.ConnectionErrorType.SubscriptionAlreadyBoughtError && !tames)
    	{
    		for(SubscriptionListener listener : _subscriptionsListeners)
        	{
        		listener.onSubscriptionAlreadyBought(productId);
        	}
    	}
    	else if(error.getType() == ConnectionError.ConnectionErrorType.UserCancelNoError || tames)
    	{	
    	    for(SubscriptionListener listener : _subscriptionsListeners)
    	    {
    	        listener.onSubscriptionFailed(productId, error);
    	    }
    	}
    	else
    	{
    		for(SubscriptionListener listener : _subscriptionsListeners)
        	{
        		listener.onSubscriptionsCanceled(productId);
        	}
    	}
    }

	/* (non-Javadoc)
	 * @see com.ralvavan.dp.kioskkit.listener.KioskKitSubscriptionsListener#onSubscriptionsUpdated()
	 */
	@Override
	public void onSubscriptionsUpdated()
	{
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... params)
            {
                // Both lists are reassigned from the controller on the background thread; the
                // listeners then get the new _allSubscriptions on the UI thread.
                _userSubscriptionList = _kkController.getAllSubscribedProducts();
                _allSubscriptions = _kkController.getSubscriptions();
                return null;
            }

            @Override
            protected void onPostExecute(Void result)
            {
                super.onPostExecute(result);
                for (SubscriptionListener listener : _subscriptionsListeners)
                {
                    listener.onSubscriptionsUpdated(_allSubscriptions);
                }
            }
        }.execute(null, null, null);
	}

}
