// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the score of a result.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Score extends JSONBase {
    private Double raw;
    private Double max;

    public void setRaw(double raw) {
        this.raw = raw;
    }

    public void setMax(double max) {
        this.max = max;
    }

    /**
     * Gives org.json JSONObject; TinCanJava's Score gives a Jackson ObjectNode.
     */
    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "raw", raw);
        putOpt(node, "max", max);
        return node;
    }
}
