package json;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.lang.reflect.Type;

import model.RequestConfig;
import reflect.TypeTokenBase;

/** The push SDK's JSON conversions, done by Gson. */
public class JsonParser {
    private final Gson gson = new Gson();

    public String toJson(Object value) {
        return gson.toJson(value);
    }

    /** Reads a stored request config; null text gives null. */
    public Object fromJson(String json) {
        return gson.fromJson(json, RequestConfig.class);
    }

    public Object parse(String json) {
        return fromJson(json);
    }

    public Object read(JsonReader reader, TypeTokenBase<?> token) {
        return gson.fromJson(reader, token.type);
    }

    public void writeJson(Object value, Type type, JsonWriter writer) {
        gson.toJson(value, type, writer);
    }
}
