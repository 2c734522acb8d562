// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the result of a statement.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Result extends JSONBase {
    private Score score;
    private Boolean success;
    private Boolean completion;
    private String response;
    private Extensions extensions;

    public void setScore(Score score) {
        this.score = score;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public void setCompletion(Boolean completion) {
        this.completion = completion;
    }

    public void setResponse(String response) {
        this.response = response;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    /**
     * Builds an org.json JSONObject, where TinCanJava's Result builds a Jackson ObjectNode.
     */
    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "score", node(score, version));
        putOpt(node, "success", success);
        putOpt(node, "completion", completion);
        putOpt(node, "response", response);
        putOpt(node, "extensions", node(extensions, version));
        return node;
    }
}
