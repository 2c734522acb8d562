// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// one choice, target, scale point, step or source of an interaction.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class InteractionComponent extends JSONBase {
    private String id;
    private LanguageMap description;

    public void setId(String id) {
        this.id = id;
    }

    public void setDescription(LanguageMap description) {
        this.description = description;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "id", id);
        putOpt(node, "description", node(description, version));
        return node;
    }
}
