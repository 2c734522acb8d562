/*
 * Listeners are added and removed by reference, and every account action returns nothing. The
 * result of a rights update reaches its own KioskKitUpdateUserRightsListener, and a password reset
 * reaches an OnResetPasswordListener. The user state is read through getters that return the
 * connection flag, name, email, crypted id and UserData.
 */
package com.ralvavan.dp.kioskwidgets.account;

import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.listener.account.OnResetPasswordListener;
import com.ralvavan.dp.kioskkit.listener.KioskKitUpdateUserRightsListener;

import java.util.Map;

/**
 * The account controller as the screens use it: log in, register, reset the password, log out and
 * read the connected user.
 */
public interface AccountControllerInterface {

	void addAccountControllerListener(AccountControllerListener listener);

	void removeAccountControllerListener(AccountControllerListener listener);

	/**
	 * Takes the login first and then the password, which is the reverse of
	 * AccountActionListener.onLinkAccount, so swapping them when forwarding mixes the two up.
	 */
	void linkDeviceWithUser(String login, String password);

	void linkDeviceWithUser(String login, String password, boolean checkMailFormat);

	void linkOrCreateAccount(String login, String password, boolean checkMailFormat);

	void resetPassword(String login, OnResetPasswordListener listener);

	void requestUpdateUserRights(KioskKitUpdateUserRightsListener listener);

	void promptUnlink();

	void unlinkDeviceWithUser();

	void createAccountWithNoPreviousDialog(String email, String password, boolean checkMailFormat);

	/**
	 * This overload also carries a metadata map along with the new account.
	 */
	void createAccountWithNoPreviousDialog(String email, String password, Map<String, Object> metadatas, boolean checkMailFormat);

	void createAccount(String email, String password);

	void setUserDataPersistent(boolean persistent);

	boolean isUserConnected();

	String getUsername();

	String getUserEmail();

	String getCryptedUserId();

	UserData getUserData();

	boolean isSamlLoginEnable();
}
