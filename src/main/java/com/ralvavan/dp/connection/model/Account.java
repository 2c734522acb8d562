/*
 * Holds a user's login credentials: mail, password, connection type, an optional metadata string
 * and a SAML-connected flag. Instances come from the constructor chain or from the nested Builder,
 * which either copies an existing account or starts from an empty mail and password with the
 * AvePublishing type. The ConnectionType enum supplies two things: the key that is mixed into the
 * MD5-hashed mail, and the OAuth flag that lets isValid accept an account without a password.
 * Metadata is kept as escaped JSON text and is parsed into a map only on request.
 */
package com.ralvavan.dp.connection.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonUtils;
import com.ralvavan.utils.crypto.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Account {

    private static final String TAG = "Account";

    // format is MD5(MAIL_FORMAT_STRING.format(mail, key))
    private static final String MAIL_FORMAT_STRING = "<SALT_PREFIX>%s-%s<SALT_SUFFIX>";

    private String _mail;
    private String _password;
    private ConnectionType _connectionType;
    private String _metadata;
    private boolean _isSamlConnected;

    /**
     * Creates an account with empty mail and password, the AvePublishing type, no SAML flag and no
     * metadata.
     */
    public Account() {
        this("", "");
    }

    public Account(String mail, String password) {
        this(mail, password, ConnectionType.AvePublishingType);
    }

    /**
     * A SAML account gets the External type and the flag set; otherwise the result is an empty
     * AvePublishing account.
     */
    public Account(boolean isSamlConnected) {
        this("", "", isSamlConnected ? ConnectionType.ExternalType : ConnectionType.AvePublishingType, isSamlConnected, null);
    }

    public Account(String mail, ConnectionType connectionType) {
        this(mail, "", connectionType);
    }

    public Account(String mail, String password, ConnectionType connectionType) {
        this(mail, password, connectionType, null);
    }

    /**
     * Leaves _isSamlConnected false; use the five-argument constructor or the Builder to set it.
     */
    public Account(String mail, String password, ConnectionType connectionType, String metadata) {
        _mail = mail;
        _password = password;
        _connectionType = connectionType;
        _metadata = metadata;
    }

    public Account(String mail, String password, ConnectionType connectionType, boolean isSamlConnected, String metadata) {
        _mail = mail;
        _password = password;
        _connectionType = connectionType;
        _isSamlConnected = isSamlConnected;
        _metadata = metadata;
    }

    /**
     * Special character have been escaped using "\"" and "\" characters. But for some reason JSONObject.getString()
     * does not unescape all the characters. Use JSONObject to create a fake JSON string and using getString to parse
     * it. It should unescape all required parts.
     */
    private static String unescapeJsonString(String escapedJsonObject) throws JSONException {
        // The escaped text is inserted raw as the value of a one-key object, so it must itself be
        // a valid JSON value such as a quoted string; getString then hands it back with its
        // escapes resolved.
        return new JSONObject("{ \"unparsed\":" + escapedJsonObject + "}").getString("unparsed");
    }

    public String getMail() {
        return _mail;
    }

    /**
     * Returns null when the mail or the type's key is empty. Otherwise it returns the MD5 of the
     * mail and key put into the format, so the same mail hashes differently under FacebookType
     * (key facebook) and AvePublishingType (key avepublishing).
     */
    public String getCryptedMail() {
        String key = _connectionType.getKey();
        if (TextUtils.isEmpty(_mail) || TextUtils.isEmpty(key)) {
            return null;
        }

        return MD5.getHashString(String.format(MAIL_FORMAT_STRING, _mail, key));
    }

    public boolean isSamlConnected() {
        return _isSamlConnected;
    }

    public String getPassword() {
        return _password;
    }

    public ConnectionType getConnectionType() {
        return _connectionType;
    }

    @Nullable
    public String getMetadata() {
        return _metadata;
    }

    /**
     * Never null: with no metadata, or when parsing throws JSONException (which is logged), the
     * method returns an empty map.
     */
    @NonNull
    Map<String, Object> getMetadataAsMap() {
        Map<String, Object> metadataEntries = new HashMap<>();
        if (_metadata != null) {
            try {
                String unescapedMetadata = unescapeJsonString(_metadata);
                metadataEntries = JsonUtils.dictionaryWithJsonString(unescapedMetadata);
            } catch (JSONException e) {
                Log.e(TAG, "Error while parsing metadata", e);
            }
        }

        return metadataEntries;
    }

    /**
     * Valid when the mail is non-empty and either a password is set or the type is OAuth, or
     * whenever the account is SAML connected. For example, a mail with an empty password is valid
     * for FacebookType but not for AvePublishingType.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(_mail) && (!TextUtils.isEmpty(_password) || _connectionType.isOAuth())) || _isSamlConnected;
    }

    @Override
    public String toString() {
        // Never prints the password itself, only whether one is set.
        return "mail: " + _mail + ", " + getHiddenPassword() + ", connectionType: " + _connectionType + ", metadata: " + _metadata;
    }

    /**
     * Generate a simple string.
     */
    public String toSimpleString() {
        return "[" + _mail + " " + getHiddenPassword() + " " + _connectionType + "]";
    }

    private String getHiddenPassword() {
        return TextUtils.isEmpty(_password) ? "noPassword" : "hasPassword";
    }

    public enum ConnectionType {
        AvePublishingType("avepublishing", false),
        FacebookType("facebook", true),
        ExternalType("external:", true);

        private String _key;
        private boolean _isOAuth;

        ConnectionType(String key, boolean isOAuth) {
            this._key = key;
            this._isOAuth = isOAuth;
        }

        /**
         * Matches keys case-insensitively, so FACEBOOK gives FacebookType. Any unmatched key falls
         * back to AvePublishingType, and a null key throws NullPointerException.
         */
        public static ConnectionType fromKey(String key) {
            if (key.equalsIgnoreCase(FacebookType.getKey())) {
                return FacebookType;
            } else if (key.equalsIgnoreCase(ExternalType.getKey())) {
                return ExternalType;
            } else {
                return AvePublishingType;
            }
        }

        /**
         * Null-tolerant variant of the instance method: returns false for a null type.
         */
        @Deprecated
        public static boolean isOAuth(ConnectionType connectionType) {
            return connectionType != null && connectionType.isOAuth();
        }

        public boolean isOAuth() {
            return _isOAuth;
        }

        public String getKey() {
            return _key;
        }
    }

    /**
     * Starts from empty mail and password, the AvePublishing type, no SAML flag and null metadata;
     * each setter returns the builder for chaining.
     */
    public static class Builder {

        private String _mail = "";
        private String _password = "";
        private ConnectionType _connectionType = ConnectionType.AvePublishingType;
        private boolean _isSamlConnected;
        private String _metadata;

        /**
         * Copies all five fields, so setters called afterwards override only the fields they
         * touch.
         */
        public Builder setAccount(@NonNull Account account) {
            _mail = account.getMail();
            _password = account.getPassword();
            _connectionType = account.getConnectionType();
            _isSamlConnected = account.isSamlConnected();
            _metadata = account.getMetadata();

            return this;
        }

        public Builder setMail(@NonNull String mail) {
            _mail = mail;

            return this;
        }

        public Builder setPassword(@NonNull String password) {
            _password = password;

            return this;
        }

        public Builder setConnectionType(@NonNull ConnectionType connectionType) {
            _connectionType = connectionType;

            return this;
        }

        public Builder setSamlConnected(boolean isSamlConnected) {
            _isSamlConnected = isSamlConnected;

            return this;
        }

        public Builder setMetadata(String metadata) {
            _metadata = metadata;

            return this;
        }

        /**
         * Goes through the five-argument constructor, so the SAML flag is kept.
         */
        public Account build() {
            return new Account(_mail, _password, _connectionType, _isSamlConnected, _metadata);
        }

    }
}
