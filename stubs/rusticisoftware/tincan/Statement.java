// Part of a small replacement for the TinCanJava xAPI library (rusticisoftware.tincan), which no registry serves:
// one xAPI statement, built from its parts or read back from its JSON text.
package rusticisoftware.tincan;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;

import rusticisoftware.tincan.json.StringOfJSON;

public class Statement extends JSONBase {
    private UUID id;
    private Agent actor;
    private Verb verb;
    private Activity object;
    private Result result;
    private Context context;
    private DateTime timestamp;
    private DateTime stored;
    private TCAPIVersion version;
    /** The statement as read from JSON; its parts are kept as they were written. */
    private JSONObject read;

    public Statement(Agent actor, Verb verb, Activity object, Result result, Context context) {
        this.actor = actor;
        this.verb = verb;
        this.object = object;
        this.result = result;
        this.context = context;
    }

    /**
     * Reads a statement written by toJSON: it needs an actor, a verb with an IRI id and an object.
     */
    public Statement(StringOfJSON json) throws IOException, URISyntaxException {
        try {
            // The parsed JSON is kept whole, and only the actor, the object, the verb id and the
            // id are checked. Actor, verb, object, result and context stay null here, whereas
            // TinCanJava's constructor reads each part into its typed field.
            read = new JSONObject(json.toString());
            if (!read.has("actor") || !read.has("object")) {
                throw new IOException("A statement needs an actor and an object");
            }
            new URI(read.getJSONObject("verb").getString("id"));
            if (read.has("id")) {
                id = UUID.fromString(read.getString("id"));
            }
        } catch (JSONException e) {
            throw new IOException("Not a statement: " + e.getMessage(), e);
        }
    }

    public UUID getId() {
        return id;
    }

    public void setId(UUID id) {
        this.id = id;
    }

    public void setVersion(TCAPIVersion version) {
        this.version = version;
    }

    public TCAPIVersion getVersion() {
        return version;
    }

    public void setTimestamp(DateTime timestamp) {
        this.timestamp = timestamp;
    }

    public void setStored(DateTime stored) {
        this.stored = stored;
    }

    @Override
    public JSONObject toJSONNode(TCAPIVersion version) throws JSONException {
        JSONObject node;
        if (read != null) {
            node = new JSONObject(read.toString());
        } else {
            node = new JSONObject();
            putOpt(node, "actor", node(actor, version));
            putOpt(node, "verb", node(verb, version));
            putOpt(node, "object", node(object, version));
            putOpt(node, "result", node(result, version));
            putOpt(node, "context", node(context, version));
        }
        putOpt(node, "id", id == null ? null : id.toString());
        putOpt(node, "timestamp", timestamp == null ? null : ISODateTimeFormat.dateTime().print(timestamp));
        putOpt(node, "stored", stored == null ? null : ISODateTimeFormat.dateTime().print(stored));
        if (this.version != null) {
            node.put("version", this.version.toString());
        }
        return node;
    }
}
