// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the verb of a statement.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URI;
import java.net.URISyntaxException;

public class Verb extends JSONBase {
    private URI id;
    private LanguageMap display;

    public void setId(String id) throws URISyntaxException {
        this.id = new URI(id);
    }

    public URI getId() {
        return id;
    }

    public void setDisplay(LanguageMap display) {
        this.display = display;
    }

    /**
     * Builds an org.json JSONObject, where TinCanJava's Verb builds a Jackson ObjectNode.
     */
    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "id", id == null ? null : id.toString());
        putOpt(node, "display", node(display, version));
        return node;
    }
}
