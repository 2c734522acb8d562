/*
 * Builds the kiosk's account, analytics, redeem and shared-preference controllers on first request
 * and returns the same instance on later calls to this factory. Every controller receives the
 * application context stored at construction. The analytics controller reads its enabled flag from
 * the shared-preference controller, creating that one first if needed. The account controller is
 * wired so that linking an account triggers a user-rights refresh.
 */
package com.ralvavan.afdptemplatemodule.factory;

import android.content.Context;
import android.util.Log;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerImpl;
import com.ralvavan.afdptemplatemodule.redeem.controller.RedeemControllerInterface;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherImpl;
import com.ralvavan.analyticsmanagerlibrary.AnalyticsDispatcherInterface;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;
import com.ralvavan.dp.kioskwidgets.account.AccountActionListener;
import com.ralvavan.dp.kioskwidgets.account.AccountController;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerInterface;
import com.ralvavan.dp.kioskwidgets.account.AccountControllerListener;
import com.ralvavan.utils.service.error.ConnectionError;

public class KioskControllerFactory implements KioskControllerFactoryInterface {

	private static final String TAG = "KioskControllerFactory";
	
	protected Context _context;

	protected AccountControllerInterface _accountController;
	protected AnalyticsDispatcherInterface _analyticsController;
	protected ModuleSharedPrefManager _moduleSharedPrefManager;
	protected RedeemControllerInterface _redeemController;

	public KioskControllerFactory(Context context) {
		// Stores the application context, which outlives any activity passed in, for every
		// controller built here.
		_context = context.getApplicationContext();
	}

	@Override
	public AccountControllerInterface getAccountController() {
		// Null means not yet built. The anonymous subclass leaves onAccountCreated empty.
		if (_accountController == null) {
			_accountController = new AccountController(_context) {

				@Override
				public void onAccountCreated(KioskKitController ctrl, ConnectionError error) {
					
				}

			};
			// The listener is attached only when the controller is created, so repeated calls do
			// not stack listeners.
			_accountController.addAccountControllerListener(new AccountControllerListener() {

				@Override
				public void addAccountActionListener(AccountActionListener listener) {
					// do nothing by default
				}

				// After an account is linked, asks the same controller to refresh user rights and
				// only logs whether they were updated; neither error argument is inspected.
				@Override
				public void onAccountLinked(String ralvavanError, ConnectionError connectionError) {
					//Force to update user rights on Log In
					_accountController.requestUpdateUserRights(new KioskKitUpdateUserRightsListener() {
						
						@Override
						public void onUserRightsUpdated(boolean isRightsUpdated) {
							Log.d(TAG, "rights updated on login: " + isRightsUpdated);
							
						}
					});
				}

				@Override
				public void onAccountUnlinked(ConnectionError connectionError) {
					// do nothing by default
				}
			});
		}
		return _accountController;
	}

	@Override
	public AnalyticsDispatcherInterface getAnalyticsController() {
		if (_analyticsController == null) {
			// Both flags are read once, when this instance is first built.
			_analyticsController = new AnalyticsDispatcherImpl(_context,
					getSharePreferenceController().isAnalyticsEnable(), KioskParams.isTrackingUserIdEnable(_context));
		}
		return _analyticsController;
	}

	@Override
	public RedeemControllerInterface getRedeemController() {
		if (_redeemController == null) {
			_redeemController = new RedeemControllerImpl();
		}
		return _redeemController;
	}

	@Override
	public ModuleSharedPrefManager getSharePreferenceController() {
		// Also created on demand by getAnalyticsController, so its first creation may come from
		// there.
		if (_moduleSharedPrefManager == null) {
			_moduleSharedPrefManager = new ModuleSharedPrefManager(_context);
		}
		return _moduleSharedPrefManager;
	}

}
