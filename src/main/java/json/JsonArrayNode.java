package json;

import java.util.ArrayList;

/** A JSON array. */
public class JsonArrayNode extends JsonNode {
    public final ArrayList<JsonNode> elements;

    public JsonArrayNode(ArrayList<JsonNode> elements) {
        // An array has neither members nor text, so asObject and asString throw on it.
        super(null, null);
        this.elements = elements;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
