// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// the actor of a statement.
package rusticisoftware.tincan;

import org.json.JSONException;
import org.json.JSONObject;

public class Agent extends JSONBase {
    private String name;
    private String mbox;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMbox(String mbox) {
        this.mbox = mbox;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node = new JSONObject();
        node.put("objectType", "Agent");
        putOpt(node, "name", name);
        putOpt(node, "mbox", mbox);
        return node;
    }
}
