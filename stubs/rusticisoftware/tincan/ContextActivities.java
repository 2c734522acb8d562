// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the parent and category activities of a context.
package rusticisoftware.tincan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class ContextActivities extends JSONBase {
    private List<Activity> parent;
    private List<Activity> category;

    public void setParent(List<Activity> parent) {
        this.parent = parent;
    }

    public void setCategory(List<Activity> category) {
        this.category = category;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        putOpt(node, "parent", list(parent, version));
        putOpt(node, "category", list(category, version));
        return node;
    }

    private static JSONArray list(List<Activity> activities, TCAPIVersion version) throws JSONException {
        if (activities == null) {
            return null;
        }
        JSONArray array = new JSONArray();
        for (Activity activity : activities) {
            array.put(activity.toJSONNode(version));
        }
        return array;
    }
}
