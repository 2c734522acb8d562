// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the xAPI objects all turn into JSON the same way.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONBase {

    /**
     * Builds an org.json JSONObject; TinCanJava's JSONBase builds a Jackson ObjectNode instead.
     */
    public abstract JSONObject toJSONNode(TCAPIVersion version) throws JSONException;

    public String toJSON(TCAPIVersion version, boolean pretty) {
        try {
            JSONObject node = toJSONNode(version);
            return pretty ? node.toString(2) : node.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String toJSON() {
        return toJSON(TCAPIVersion.latest(), false);
    }

    static void putOpt(JSONObject node, String key, Object value) throws JSONException {
        if (value != null) {
            node.put(key, value);
        }
    }

    static Object node(JSONBase value, TCAPIVersion version) throws JSONException {
        return value == null ? null : value.toJSONNode(version);
    }
}
