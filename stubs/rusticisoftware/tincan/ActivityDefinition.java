// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the definition of an activity.
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ActivityDefinition extends JSONBase {
    private LanguageMap name;
    private LanguageMap description;
    private String type;
    private Extensions extensions;
    private InteractionType interactionType;
    private final Map<String, List<InteractionComponent>> components = new LinkedHashMap<>();

    public void setName(LanguageMap name) {
        this.name = name;
    }

    public void setDescription(LanguageMap description) {
        this.description = description;
    }

    /**
     * The type is kept unchecked; TinCanJava stores it as a URI, and its setType(String) throws
     * URISyntaxException when the string does not parse.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setExtensions(Extensions extensions) {
        this.extensions = extensions;
    }

    public void setInteractionType(InteractionType interactionType) {
        this.interactionType = interactionType;
    }

    public void setChoices(List<InteractionComponent> choices) {
        components.put("choices", choices);
    }

    public void setTarget(List<InteractionComponent> target) {
        components.put("target", target);
    }

    public void setScale(List<InteractionComponent> scale) {
        components.put("scale", scale);
    }

    public void setSteps(List<InteractionComponent> steps) {
        components.put("steps", steps);
    }

    public void setSource(List<InteractionComponent> source) {
        components.put("source", source);
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "name", node(name, version));
        putOpt(node, "description", node(description, version));
        putOpt(node, "type", type);
        putOpt(node, "extensions", node(extensions, version));
        putOpt(node, "interactionType", interactionType == null ? null : interactionType.toString());
        for (Map.Entry<String, List<InteractionComponent>> entry : components.entrySet()) {
            if (entry.getValue() != null) {
                JSONArray list = new JSONArray();
                for (InteractionComponent component : entry.getValue()) {
                    list.put(component.toJSONNode(version));
                }
                node.put(entry.getKey(), list);
            }
        }
        return node;
    }
}
