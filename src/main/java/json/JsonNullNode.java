package json;

/** JSON null, and what JsonNode.get gives for a missing member. */
public final class JsonNullNode extends JsonNode {
    public static final JsonNullNode INSTANCE = new JsonNullNode();

    private JsonNullNode() {
        super(null, null);
    }

    @Override
    public String toString() {
        return "null";
    }
}
