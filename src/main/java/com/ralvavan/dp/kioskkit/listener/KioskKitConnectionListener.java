package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.service.error.ConnectionError;

import java.util.Map;

/**
 * Callbacks for account operations on the controller.
 */
public interface KioskKitConnectionListener {

	/**
	 * Called when settings informations were got.
	 *
	 * @param kcc        the KioskKitController that fired the event.
	 * @param map        a Map containing all settings informations like accountId, ...
	 * @param connectionError Contains Error Message and Error Code
	 *                   {@link ConnectionError}.
	 */
	void onInformationsGot(KioskKitController kcc, ConnectionError connectionError, Map<String, String> map);

	/**
	 * Called when account was linked.
	 *
	 * @param kcc the KioskKitController that fired the event.
	 * @param accountId the accountId
	 */
	void onAccountLinked(KioskKitController kcc, String accountId, ConnectionError error);

	/**
	 * Fired after account was created.
	 *
	 * @param kcc the KioskKitController that fired the event.
	 */
	void onAccountCreated(KioskKitController kcc, ConnectionError error);

	/**
	 * Fired after account was unlinked.
	 *
	 * @param kcc the KioskKitController that fired the event.
	 */
	void onAccountUnlinked(KioskKitController kcc, ConnectionError error);

	/**
	 * Fired after a password linked to an email was sent.
	 *
	 * @param kcc the KioskKitController that fired the event.
	 */
	void onForgottenParswordRequestSent(KioskKitController kcc, ConnectionError error);

	/**
	 * Fired after testing advantage number
	 *
	 * @param kcc the KioskKitController that fired the event.
	 */
	void onAdvantageNumberTested(KioskKitController kcc, ConnectionError error);

    /**
     * Fired after testing is account exist
     *
     * @param kcc the KioskKitController that fired the event.
     */
    void onAccountFounded(KioskKitController kcc, boolean accountExist);

    /**
     * Fired after testing is account exist but with ConnectionError
     *
     * @param kcc the KioskKitController that fired the event.
     */
    void onAccountFounded(KioskKitController kcc, boolean accountExist, ConnectionError error);

}
