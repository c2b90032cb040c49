package util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class JsonUtil {
    private JsonUtil() {
    }

    /** Parses JSON text into a tree (array, object, primitive or null). */
    public static JsonElement parseString(String json) {
        return JsonParser.parseString(json);
    }
}
