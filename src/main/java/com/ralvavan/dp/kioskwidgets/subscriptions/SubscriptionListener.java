package com.ralvavan.dp.kioskwidgets.subscriptions;

import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.List;

/**
 * Defines a listener for Subscribe and UnSubscribe actions with specific interface.<br/>
 * 
 */
public interface SubscriptionListener 
{
	/**
	 * Notifies when a user is subscribing.<br/>
	 */
	@Deprecated
	public void onSubscriptionSuccess();

	
    /**
     * Notifies when a user is subscribing.<br/>
     */
    public void onSubscriptionSuccess(String productId, String message);
	
    /**
     * Notifies when a subscription is canceled.<br/>
     */
    public void onSubscriptionsCanceled(String productId);
    
    /**
     * Sent for a purchase the store reports as already owned.
     */
    public void onSubscriptionAlreadyBought(String productId);
    
    /**
     * Notifies when a subscription failed.<br/>
     */
    @Deprecated
	public void onSubscriptionFailed(ConnectionError error);
    
    
    /**
     * SubscriptionController calls this for user cancellation and for any purchase failure flagged
     * tames.
     */
    public void onSubscriptionFailed(String productId, ConnectionError error);
    
    /**
     * SubscriptionController shown here never calls this.
     */
    public void onSubscriptionFailedRegister(String productId, ConnectionError error);
    
    /**
     * Notifies when the subscriptions are updated.<br/>
     */
    @Deprecated
	public void onSubscriptionsUpdated();
    
    /**
     * Notifies when a subscription is got from Product.<br/>
     */
    public void onSubscriptionsUpdated(List<Product> allSubscription);
    
    /**
     * Notifies when the user subscriptions are updated.<br/>
     */
    public void onUserSubscriptionsUpdated(List<Product> userSubscription);

    
	/**
	 * Allows to specify the SubscriptionActionEventListener to get the events.<br/>
	 *
	 * @param actionListener the SubscriptionActionEventListener got from the view.<br/>
	 */
    @Deprecated
	public void setOnSubscriptionActionEventListener(SubscriptionActionEventListener actionListener);
}
