/*
 * Gson first parses the text into a JsonElement tree, and toNode then rebuilds that tree
 * recursively. Objects become a JsonNode holding an ordered member map, arrays become a
 * JsonArrayNode, JSON null becomes the shared JsonNullNode, and each primitive becomes a JsonNode
 * holding its text.
 */
package util;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import json.JsonArrayNode;
import json.JsonNode;
import json.JsonNullNode;

/** Parses the JSON texts that web pages hand the bridges into JsonNode values. */
public final class JsonParser {
    private JsonParser() {
    }

    /** Throws com.google.gson.JsonSyntaxException for text that is not JSON. */
    public static JsonNode parse(String json) {
        return toNode(com.google.gson.JsonParser.parseString(json));
    }

    private static JsonNode toNode(JsonElement element) {
        if (element.isJsonObject()) {
            // The LinkedHashMap keeps the members in the order Gson yields them, which is document
            // order.
            LinkedHashMap<String, JsonNode> members = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> member : element.getAsJsonObject().entrySet()) {
                members.put(member.getKey(), toNode(member.getValue()));
            }
            return new JsonNode(members, null);
        }
        if (element.isJsonArray()) {
            ArrayList<JsonNode> elements = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                elements.add(toNode(item));
            }
            return new JsonArrayNode(elements);
        }
        if (element.isJsonNull()) {
            return JsonNullNode.INSTANCE;
        }
        // Numbers and booleans are also kept as text: 12 gives "12" and true gives "true", so the
        // kind of primitive is lost.
        return new JsonNode(null, element.getAsString());
    }
}
