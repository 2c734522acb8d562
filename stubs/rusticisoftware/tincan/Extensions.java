// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// extension IRIs to values, read from a JSON object.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;

import rusticisoftware.tincan.json.StringOfJSON;

public class Extensions extends JSONBase {
    private final JSONObject values;

    public Extensions(StringOfJSON json) throws IOException, URISyntaxException {
        try {
            values = new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IOException("Extensions are not a JSON object", e);
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            new URI(keys.next());
        }
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        return new JSONObject(values.toString());
    }
}
