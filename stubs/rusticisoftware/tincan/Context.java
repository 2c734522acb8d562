// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the context of a statement.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Context extends JSONBase {
    private ContextActivities contextActivities;
    private Extensions extensions;
    private String platform;

    public void setContextActivities(ContextActivities contextActivities) {
        this.contextActivities = contextActivities;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "contextActivities", node(contextActivities, version));
        putOpt(node, "extensions", node(extensions, version));
        putOpt(node, "platform", platform);
        return node;
    }
}
