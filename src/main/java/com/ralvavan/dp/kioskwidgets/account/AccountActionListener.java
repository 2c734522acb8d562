/*
 * Two callbacks; onLinkAccount takes the password first, then the login, then a mail-format check
 * flag.
 */
package com.ralvavan.dp.kioskwidgets.account;

/**
 * The account actions a screen asks for: link the device with an account, or unlink it.
 */
public interface AccountActionListener {

	void onLinkAccount(String password, String login, boolean checkMailFormat);

	void onUnlinkAccount();
}
