/*
 * Reads from a JSON metadata string which extra sign-up fields (first and last name) are offered
 * and which are mandatory. The constructor parses the string once with Gson and takes the
 * createAccountExtraInformations list. It turns each single-entry map in that list into an
 * AccountExtraItem and records the type with its required flag in a map. The query methods then
 * only look up that map, and a type that is absent counts as neither enabled nor required.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountExtraInfo {

    private static final String TAG = "AccountExtraInfo";

    /**
     * Keyed by type; a later item with the same type overwrites the earlier required flag.
     */
    private Map<AccountExtraType, Boolean> _accountExtraItemList = new HashMap<>();

    public static class AccountExtraItem {

        AccountExtraType _type;
        boolean _isRequired;

        AccountExtraItem(AccountExtraType type, boolean isRequired) {

            _type = type;
            _isRequired = isRequired;
        }
    }

    public enum AccountExtraType {

        UNKNOWN,
        FIRST_NAME,
        LAST_NAME;

        /**
         * Exact, case-sensitive match on the constant name. Null or any unmatched string gives
         * UNKNOWN; for example, first_name gives UNKNOWN.
         */
        public static AccountExtraType getTypeFromIdType(final String idType) {

            for (AccountExtraType type : AccountExtraType.values()) {

                if (type.name().equals(idType)) {
                    return type;
                }
            }
            return UNKNOWN;
        }
    }

    public AccountExtraInfo(String metadata) {
        parseMetadata(metadata);
    }

    /**
     * Returns an item for the first entry, in the map's iteration order, whose key names a known
     * type; for example, {FIRST_NAME: true} gives a required FIRST_NAME. Returns null when no key
     * matches.
     */
    public static AccountExtraItem buildAccountExtraItem(Map<String, Boolean> item) {

        for (Map.Entry<String, Boolean> entry : item.entrySet()) {

            if (AccountExtraType.getTypeFromIdType(entry.getKey()) != AccountExtraType.UNKNOWN) {
                return new AccountExtraItem(AccountExtraType.getTypeFromIdType(entry.getKey()), entry.getValue());
            }
        }
        return null;
    }

    /**
     * Any exception, including malformed JSON or list elements of the wrong shape, is logged and
     * stops parsing; types recorded before the failure stay in the map.
     */
    private void parseMetadata(String metadata) {
        try {
            if (!TextUtils.isEmpty(metadata)) {
                Map<String, Object> map = JsonUtils.createMapFromJsonObject(new JsonParser().parse(metadata)
                        .getAsJsonObject());
                if (map != null && map.get("createAccountExtraInformations") != null) {
                    List<Map<String, Boolean>> listExtraItem = (List<Map<String, Boolean>>) map.get("createAccountExtraInformations");
                    for (Map<String, Boolean> item : listExtraItem) {
                        AccountExtraItem extraItem = buildAccountExtraItem(item);
                        if (extraItem != null) {
                            _accountExtraItemList.put(extraItem._type, extraItem._isRequired);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error while parsing metadata:", e);
        }
    }

    public boolean isFirstNameEnable() {
        return _accountExtraItemList.containsKey(AccountExtraType.FIRST_NAME);
    }

    public boolean isLastNameEnable() {
        return _accountExtraItemList.containsKey(AccountExtraType.LAST_NAME);
    }

    /**
     * The enable check runs first, so get never returns null for unboxing.
     */
    public boolean isFirstNameRequired() {
        return isFirstNameEnable() && _accountExtraItemList.get(AccountExtraType.FIRST_NAME);
    }

    public boolean isLastNameRequired() {
        return isLastNameEnable() && _accountExtraItemList.get(AccountExtraType.LAST_NAME);
    }
}
