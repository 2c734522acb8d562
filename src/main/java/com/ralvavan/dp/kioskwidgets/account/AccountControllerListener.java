package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.utils.service.error.ConnectionError;

/**
 * Receives link and unlink results from an account controller and passes it user actions.
 */
public interface AccountControllerListener {

    /**
	 * Method raised when the link action has been performed
	 * 
	 * @param accountName
	 * @param error
	 */
	public void onAccountLinked(String accountName, ConnectionError error);

    /**
	 * Method raised when the unlink action has been performed
	 * 
	 * @param error
	 */
	public void onAccountUnlinked(ConnectionError error);

    /**
	 * @param listener
	 */
	public void addAccountActionListener(AccountActionListener listener);
}
