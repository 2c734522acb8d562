// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// language tag to text.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;

public class LanguageMap extends JSONBase {
    private final LinkedHashMap<String, String> map = new LinkedHashMap<>();

    public String put(String key, String value) {
        return map.put(key, value);
    }

    public String get(String key) {
        return map.get(key);
    }

    /**
     * Builds an org.json JSONObject, where TinCanJava's LanguageMap builds a Jackson ObjectNode.
     */
    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        for (java.util.Map.Entry<String, String> entry : map.entrySet()) {
            node.put(entry.getKey(), entry.getValue());
        }
        return node;
    }
}
