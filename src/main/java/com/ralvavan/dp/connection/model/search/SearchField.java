/*
 * SearchField holds a field name with one or more token strings. It can be turned into a JSON
 * object with "name" and "tokens" keys, or into a readable "name(token, token)" string.
 */
package com.ralvavan.dp.connection.model.search;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchField {
    private static final String TAG = "SearchField";

    private final String _name;
    private final List<String> _tokens;

    /**
     * Wraps the single token in a new list that this object owns.
     */
    public SearchField(String name, String token) {
        this._name = name;
        this._tokens = new ArrayList<>();
        this._tokens.add(token);
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show up in
     * getTokens, toJson and toString.
     */
    public SearchField(String name, List<String> tokens) {
        this._name = name;
        this._tokens = tokens;
    }

    public String getName() {
        return _name;
    }

    public List<String> getTokens() {
        return _tokens;
    }

    public JSONObject toJson() {
        JSONObject ret = new JSONObject();
        try {
            ret.put("name", _name);
            JSONArray jsonTokens = new JSONArray();
            for (String token : _tokens) {
                jsonTokens.put(token);
            }
            ret.put("tokens", jsonTokens);
        } catch (JSONException e) {
            Log.e(TAG, "Error while converting field: ", e);
        }
        return ret;
    }

    @Override
    public String toString() {
        StringBuilder ret = new StringBuilder();

        ret.append(_name).append("(");

        // The separator is appended only when another token follows. For example, "a" with
        // ["x","y"] gives "a(x, y)", and an empty list gives "a()".
        Iterator<String> it = _tokens.iterator();
        while (it.hasNext()) {
            String token = it.next();
            ret.append(token);
            if (it.hasNext()) {
                ret.append(", ");
            }
        }
        ret.append(")");

        return ret.toString();
    }
}
