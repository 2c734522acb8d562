// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the object of a statement.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity extends JSONBase {
    private String id;
    private ActivityDefinition definition;

    public Activity() {
    }

    /**
     * Any string is kept as the id; TinCanJava parses it as a URI and throws URISyntaxException
     * when it is malformed.
     */
    public Activity(String id) {
        this.id = id;
    }

    /**
     * An activity whose definition has the given name (in the undetermined language) and type.
     */
    public Activity(String id, String name, String type) {
        this.id = id;
        if (name != null || type != null) {
            definition = new ActivityDefinition();
            if (name != null) {
                LanguageMap names = new LanguageMap();
                names.put("und", name);
                definition.setName(names);
            }
            definition.setType(type);
        }
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setDefinition(ActivityDefinition definition) {
        this.definition = definition;
    }

    public ActivityDefinition getDefinition() {
        return definition;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        node.put("objectType", "Activity");
        putOpt(node, "id", id);
        putOpt(node, "definition", node(definition, version));
        return node;
    }
}
