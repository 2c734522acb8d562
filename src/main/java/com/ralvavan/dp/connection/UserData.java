/*
 * Keeps the signed-in account, session token and subscribed product ids in memory and mirrors them
 * to a private SharedPreferences file. The constructor loads everything once; when the persistent
 * flag is off, load starts from an empty account instead of reading stored values. Credentials go
 * through CipherUtils under the V2 keys, and loadAccount first runs a one-time migration from the
 * legacy keys. save writes every field in one editor commit, and reset clears the in-memory state
 * and saves that.
 */
package com.ralvavan.dp.connection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.util.Log;

import com.ralvavan.dp.connection.model.Account;
import com.ralvavan.framework.utils.security.CipherUtils;
import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public final class UserData {

	private static final String LOG_TAG = "UserData";

	private static final String ACCOUNT_PREF = "AccountPref";
	private static final String USER_PERSISTENT_KEY = "RememberUserDatas";
	private static final String USER_KEY_V2 = "UserMailKeyV2";
	private static final String PASSWORD_KEY_V2 = "PasswordKeyV2";
	private static final String USER_CONNECTION_TYPE_KEY = "ConnectionType";
	private static final String USER_IS_SAML_CONNECTION_KEY = "IsSamlConnection";
	private static final String USER_METADATA_KEY = "Metadatas";
	private static final String USER_TOKEN_KEY = "UserSessionToken";
	private static final String SUBSCRIBED_TITLES_KEY = "SubscribedTitlesKey";
	// legacy username/password keys, migrated to the V2 keys
	private static final String USER_KEY = "UserMailKey";
	private static final String PASSWORD_KEY = "PasswordKey";

	private final SharedPreferences _prefs;

	private Account _account;

	private String _sessionToken = "";
	private List<String> _subscribedProducts = new ArrayList<>();
	private boolean _isPersistent;

	UserData(Context context) {
		_prefs = context.getSharedPreferences(ACCOUNT_PREF, Context.MODE_PRIVATE);
		load();
	}

	private void load() {
		// Defaults to true when absent, so a fresh install reads whatever is stored.
		_isPersistent = _prefs.getBoolean(USER_PERSISTENT_KEY, true);

		// When not persistent, stored values are not read but stay in preferences until a save
		// overwrites them.
		if (_isPersistent) {
			loadAccount();
			_sessionToken = _prefs.getString(USER_TOKEN_KEY, "");
			loadUserSubscriptions();
		} else {
			_account = new Account("", "", Account.ConnectionType.AvePublishingType, "");
			_sessionToken = "";
			_subscribedProducts.clear();
		}
	}

	private void migrateNonCryptedCredentials(SharedPreferences prefs) {
		// The presence of the V2 mail key marks the migration as done, so later loads return here
		// at once.
		if (prefs.contains(USER_KEY_V2)) {
			return;
		}

		SharedPreferences.Editor prefsEditor = prefs.edit();

		String mail = null;
		String password = null;
		try {
			String loadedMail = CipherUtils.loadEncyptedSharedPrefString(prefs, USER_KEY);
			password = CipherUtils.loadEncyptedSharedPrefString(prefs, PASSWORD_KEY);
			// mail is assigned only after the password read succeeds, so any failure leaves mail
			// null instead of pairing it with a missing password.
			mail = loadedMail;
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
		}

		try {
			// Whatever was read, possibly null, is written to the V2 keys in the same editor that
			// removes the legacy keys, so both changes land in one commit.
			CipherUtils.storeEncyptedSharedPrefString(prefsEditor, USER_KEY_V2, mail);
			CipherUtils.storeEncyptedSharedPrefString(prefsEditor, PASSWORD_KEY_V2, password);
		} catch (Exception e) {
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
		}

		if (prefs.contains(USER_KEY)) {
			prefsEditor.remove(USER_KEY);
		}
		if (prefs.contains(PASSWORD_KEY)) {
			prefsEditor.remove(PASSWORD_KEY);
		}

		// commit is synchronous, so the V2 values are in place before loadAccount reads them.
		prefsEditor.commit();
	}

	private void loadAccount() {
		// Migration must run before the reads below so that legacy credentials appear under the V2
		// keys.
		migrateNonCryptedCredentials(_prefs);

		String mail = "";
		String password = "";
		try {
			mail = CipherUtils.loadEncyptedSharedPrefString(_prefs, USER_KEY_V2);
			password = CipherUtils.loadEncyptedSharedPrefString(_prefs, PASSWORD_KEY_V2);
		} catch (Exception e) {
			// If only the password read fails, the mail already read is kept alongside an empty
			// password.
			Log.e(LOG_TAG, "Error while loading account", e);
			// Assume user has no credentials
		}

		// When no type was stored, an empty string is passed to fromKey.
		Account.ConnectionType connectionType = Account.ConnectionType.fromKey(_prefs.getString(USER_CONNECTION_TYPE_KEY, ""));
		boolean isSamlConnection = _prefs.getBoolean(USER_IS_SAML_CONNECTION_KEY, false);
		String metadata = _prefs.getString(USER_METADATA_KEY, "");

		_account = new Account(mail, password, connectionType, isSamlConnection, metadata);
	}

	private void loadUserSubscriptions() {
		final String subscribedTitles = _prefs.getString(SUBSCRIBED_TITLES_KEY, null);

		// With nothing stored, the in-memory list is left unchanged; a stored list replaces it
		// entirely.
		if (subscribedTitles != null) {
			List<String> subscribedTitlesList = JsonUtils.createListFromJsonArray(subscribedTitles);
			_subscribedProducts.clear();
			_subscribedProducts.addAll(subscribedTitlesList);
		}
	}

	/**
	 * save ignores _isPersistent and always writes; only load checks the flag.
	 */
	public final void save() {
		SharedPreferences.Editor editor = _prefs.edit();

		saveAccount(editor);

		editor.putString(USER_TOKEN_KEY, _sessionToken);
		editor.putBoolean(USER_PERSISTENT_KEY, _isPersistent);
		// Products are stored as a JSON array string, the form loadUserSubscriptions parses back.
		editor.putString(SUBSCRIBED_TITLES_KEY, new JSONArray(_subscribedProducts).toString());

		editor.commit();
	}

	private void saveAccount(SharedPreferences.Editor editor) {
		String mail = _account.getMail();
		String password = _account.getPassword();

		try {
			// A null mail or password is stored as "", so a later load returns "" rather than
			// null.
			CipherUtils.storeEncyptedSharedPrefString(editor, USER_KEY_V2, mail != null ? mail : "");
			CipherUtils.storeEncyptedSharedPrefString(editor, PASSWORD_KEY_V2, password != null ? password : "");
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error while saving account", e);
		}

		editor.putString(USER_CONNECTION_TYPE_KEY, _account.getConnectionType().getKey());
		editor.putBoolean(USER_IS_SAML_CONNECTION_KEY, _account.isSamlConnected());
		editor.putString(USER_METADATA_KEY, _account.getMetadata());
	}

	/**
	 * reset the user account and token
	 */
	final void reset() {
		// The save below writes this empty account and the cleared token and subscriptions to
		// preferences.
		_account = new Account();
		_sessionToken = "";
		_subscribedProducts.clear();
		save();
	}

	public boolean isPersistent() {
		return _isPersistent;
	}

	/**
	 * Set if user's mail/password should be saved or only on memory
	 *
	 * @param isPersistent true to save the user data
	 */
	public void setPersistent(boolean isPersistent) {
		// Returns early when unchanged; turning persistence off only updates memory and removes
		// nothing already stored.
		if (_isPersistent == isPersistent) {
			return;
		}
		_isPersistent = isPersistent;
		if (_isPersistent) {
			save();
		}
	}

	/**
	 * get if user is linked or not
	 */
	public final boolean isLinked() {
		return _account.isValid();
	}

	/**
	 * get the user account
	 */
	public final Account getAccount() {
		return _account;
	}

	/**
	 * Changes memory only; callers call save to persist it, as SessionRequestManager does after
	 * connecting.
	 */
	final void setAccount(@NonNull Account account) {
		_account = account;
	}

	/**
	 * get the session token
	 */
	public String getSessionToken() {
		return _sessionToken;
	}

	/**
	 * set the session token
	 */
	void setSessionToken(String sessionToken) {
		// Held in memory only until the next save writes it under USER_TOKEN_KEY.
		_sessionToken = sessionToken;
	}

	/**
	 * set if a subscription of the product is valid for the user
	 *
	 * @param productId product identifier
	 * @param isValid   whether the subscription is valid
	 */
	public void setSubscriptionValid(String productId, boolean isValid) {
		// Adding is idempotent: a product already in the list is not added again.
		if (isValid && !_subscribedProducts.contains(productId)) {
			_subscribedProducts.add(productId);
		} else if (!isValid) {
			// an invalid subscription clears the whole list
			_subscribedProducts.clear();
		}
	}

	/**
	 * check if a subscription of the product for the user is valid
	 *
	 * @param productId product identifier
	 */
	public boolean isSubscriptionValid(String productId) {
		return _subscribedProducts.contains(productId);
	}

	/**
	 * get the subscribed products
	 */
	public List<String> getSubscribedProducts() {
		// Returns the field itself, so changes made by callers alter this object's subscriptions
		// and what save writes.
		return _subscribedProducts;
	}

	@Override
	public String toString() {
		return "UserData{" + "_account={" + _account + "}, _sessionToken='" + _sessionToken + '\'' + ", _subscribedProducts=" + _subscribedProducts
				+ ", _isPersistent=" + _isPersistent + '}';
	}
}
