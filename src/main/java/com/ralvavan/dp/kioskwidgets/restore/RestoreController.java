package com.ralvavan.dp.kioskwidgets.restore;

import android.app.Activity;
import android.content.Context;

import com.ralvavan.dp.kioskwidgets.kiosk.KioskController;
import com.ralvavan.dp.kioskwidgets.utils.TouchLocker;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The restore controller of kiosk is responsible of restoring in-apps transactions for a
 * given user.
 * 
 */
public class RestoreController extends KioskController implements RestoreActionListener
{
    /**
     * Copy-on-write list so listeners can add or remove themselves while
     * performOnAllTransactionsFinished iterates, without a ConcurrentModificationException.
     */
    protected CopyOnWriteArrayList<RestoreControllerListener> _restoreControllerListener;

    /**
     * Instantiates a new RestoreController.
     * 
     * @param activity
     *            the context.<br/>
     */
    public RestoreController(Context activity)
    {
        super(activity);
        _restoreControllerListener = new CopyOnWriteArrayList<RestoreControllerListener>();
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onStop()
    {
    }
    
    @Override
    public void onResume()
    {
    }
    
    @Override
    public void onPause() 
    {
    }

    /**
     * Add a new listener.
     * 
     * @param restoreControllerListener
     *            the listener.<br/>
     */
    public void addRestoreControllerListener(RestoreControllerListener restoreControllerListener)
    {
        // Registers this controller as the listener's restore action target on every call, even
        // when the listener is already in the list; only the list entry is kept unique.
        restoreControllerListener.addRestoreActionListener(this);

        if (!_restoreControllerListener.contains(restoreControllerListener))
            _restoreControllerListener.add(restoreControllerListener);
    }

    /**
     * Remove a listener.
     * 
     * @param restoreControllerListener
     *            the listener.<br/>
     */
    public void removeRestoreControllerListener(RestoreControllerListener restoreControllerListener)
    {
        // Unregisters this controller from the listener before dropping it, so a removed listener
        // no longer triggers restores here.
        restoreControllerListener.removeRestoreActionListener(this);

        if (_restoreControllerListener.contains(restoreControllerListener))
            _restoreControllerListener.remove(restoreControllerListener);
    }

    /**
     * The restore action has been triggered, start the in-apps restore.<br/>
     */
    @Override
    public void onRestoreActionHappened()
    {
        restoreInAppTransactions();
    }

    /**
     * Starts the in-apps restore.
     */
    private void restoreInAppTransactions()
    {
        // Disable touch while restoring
        TouchLocker.getInstance().lock();
        
        // The context is cast to Activity, so this controller must be built with an Activity; an
        // application context throws ClassCastException here.
        RestoreManager.getInstance(_context).startRestoreWithoutQuestion((Activity) _context, new RestoreManager.RestoreListener() {
            @Override
            public void onRestoreFinished()
            {
                //Enable touch
                TouchLocker.getInstance().unlock();
                
                // The user library is requested again on every finish, including cancel and the
                // "already restoring" warning path, since RestoreManager reports all of them
                // through onRestoreFinished.
                _kkController.requestUserLibrary();
                performOnAllTransactionsFinished();
            }                                                                                         
        });
    }

   
    /**
     * Method called when all restore transactions are done.<br/>
     */
    private void performOnAllTransactionsFinished()
    {
        // Listeners are notified only after touch is unlocked and the library request is issued.
        for (RestoreControllerListener listener : _restoreControllerListener)
            listener.onAllTransactionsFinished();
    }


}
