/*
 * Base for screens that react to lost connectivity and to request errors. register() builds two
 * receivers on first use: one listens for the system connectivity broadcast, the other for the
 * local broadcast of RequestManager's error intent. Both pass their events to the abstract
 * callbacks. unregister() removes both receivers and dismisses any snackbars the subclass created.
 * The receivers are kept, so a later register() reuses the same instances.
 */
package com.ralvavan.utils.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.ralvavan.dp.connection.request.manager.RequestManager;
import com.ralvavan.utils.Internet;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class GenericBroadcastReceiver
{
	protected BroadcastReceiver _connectivityBroadcast;
	protected BroadcastReceiver _volleyErrorBroadcast;
	protected Snackbar _snackBarNoConnectivity;
	protected Snackbar _snackBarVolleyError;

	protected Context _context;

	public GenericBroadcastReceiver(Context context)
	{
		_context = context;
	}

	protected void createReceivers()
	{
		// Each receiver is built once per instance, so register() and unregister() always refer to
		// the same objects.
		if (_volleyErrorBroadcast == null)
		{
			_volleyErrorBroadcast = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					onVolleyError(context, intent);
				}
			};
		}
		if (_connectivityBroadcast == null)
		{
			// Seeded with the state at creation time, so the first broadcast is compared against
			// it.
			final AtomicBoolean wasConnected = new AtomicBoolean(Internet.checkInternetConnection(_context));

			_connectivityBroadcast = new BroadcastReceiver()
			{
				@Override
				public void onReceive(Context context, Intent intent)
				{
					boolean connectionState = Internet.checkInternetConnection(context);
					// Skips only connected-to-connected. Connected then lost reports false, lost
					// then back reports true, and lost twice reports false again.
					if (!connectionState || !wasConnected.get())
					{
						onConnectivityChange(context, Internet.checkInternetConnection(context));
					}
					wasConnected.set(connectionState);
				}
			};
		}
	}

	public void register()
	{
		createReceivers();
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		_context.registerReceiver(_connectivityBroadcast, intentFilter);
		LocalBroadcastManager.getInstance(_context).registerReceiver(_volleyErrorBroadcast,
				new IntentFilter(RequestManager.INTENT_NAME_ERROR));
	}

	public void unregister()
	{
		_context.unregisterReceiver(_connectivityBroadcast);
		LocalBroadcastManager.getInstance(_context).unregisterReceiver(_volleyErrorBroadcast);
		dismissSnackBars();
	}

	public void dismissSnackBars()
	{
		// The no-connectivity bar stays up while the device is still offline.
		if (_snackBarNoConnectivity != null && Internet.checkInternetConnection(_context))
		{
			_snackBarNoConnectivity.dismiss();
		}
		if (_snackBarVolleyError != null)
		{
			_snackBarVolleyError.dismiss();
		}
	}

	protected void showSnackbarOnce(Snackbar snackbar)
	{
		// Keeps repeated events from stacking the same snackbar.
		if (!snackbar.isShownOrQueued())
		{
			snackbar.show();
		}
	}

	public abstract void onConnectivityChange(Context context, boolean isConnected);

	public abstract void onVolleyError(Context context, Intent intent);

	public abstract void onUpdate(Context context, @Nullable Intent intent);

	public abstract View getContainer();

}
