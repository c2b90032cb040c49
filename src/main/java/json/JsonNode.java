package json;

import java.util.LinkedHashMap;

/**
 * One value of a parsed JSON text: an object (members), a string, number or boolean (text), an
 * array (JsonArrayNode) or null (JsonNullNode). util.JsonParser makes them.
 */
public class JsonNode {
    /** The members of an object, in their order; null when this is not an object. */
    public final LinkedHashMap<String, JsonNode> members;
    /** The text of a string, number or boolean; null when this is not one. */
    public final String text;

    public JsonNode(LinkedHashMap<String, JsonNode> members, String text) {
        this.members = members;
        this.text = text;
    }

    public JsonNode asObject() {
        if (members == null) {
            throw new IllegalStateException("Not a JSON object: " + this);
        }
        return this;
    }

    /** The member under name; a missing member is the null node. */
    public JsonNode get(String name) {
        JsonNode member = asObject().members.get(name);
        return member != null ? member : JsonNullNode.INSTANCE;
    }

    /** A number or boolean gives its text as written, e.g. "2" for 2. */
    public String asString() {
        if (text == null) {
            throw new IllegalStateException("Not a JSON string, number or boolean: " + this);
        }
        return text;
    }

    @Override
    public String toString() {
        return members != null ? members.toString() : text;
    }
}
