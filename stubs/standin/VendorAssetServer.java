/*
 * Stand-in for the AR viewer SDK vendor's asset API (https://apis.service.example/v3/..., or dev3)
 * and its content server (https://contents.example/), which can't be had; served through
 * HttpsStandIn. The API answers from its data file (stubs/standin/ar-vendor.json: assets,
 * categories, materials, asset sets and master codes, each list under its URL name, includes
 * already nested) in the vendor's envelope {code, message, data}: "<name>/<id>" gives that item,
 * "<name>" or several ids give {"<name>": items}, filtered by the "where" (plain values, "$iLike"
 * patterns, "$or") and "custom" parameters. It refuses every app validation (is_valid false) and
 * keeps the app ids sent. The content server serves the files under stubs/standin/contents (GET
 * and HEAD) with an ETag made from their bytes; models go out as application/octet-stream.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class VendorAssetServer extends Dispatcher {
    public static final String API_HOST = "apis.service.example";
    public static final String CONTENTS_HOST = "contents.example";
    public static final Path DATA_FILE = Paths.get("stubs", "standin", "ar-vendor.json");
    public static final Path CONTENTS = Paths.get("stubs", "standin", "contents");

    /** The data file's contents; a run may change them. */
    public final JsonObject data;
    /** The app ids sent for validation, in order. */
    public final List<String> validations = Collections.synchronizedList(new ArrayList<>());
    /** "METHOD path" of each content request, in order. */
    public final List<String> contentRequests = Collections.synchronizedList(new ArrayList<>());

    public VendorAssetServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Serves the API and the content host on server. */
    public VendorAssetServer on(HttpsStandIn server) {
        server.serve(API_HOST, this).serve(CONTENTS_HOST, this);
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        if (CONTENTS_HOST.equals(HttpsStandIn.host(request))) {
            return content(request);
        }
        List<String> path = request.getRequestUrl().pathSegments();
        if (path.size() < 2 || !(path.get(0).equals("v3") || path.get(0).equals("dev3"))) {
            return envelope(404, null);
        }
        if (request.getMethod().equals("POST") && path.get(1).equals("confirmations")) {
            JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
            validations.add(body.get("app_id").getAsString());
            JsonObject result = new JsonObject();
            result.addProperty("is_valid", false);
            return envelope(200, result);
        }
        JsonArray items = data.getAsJsonArray(path.get(1));
        if (items == null) {
            return envelope(404, null);
        }
        List<String> ids = new ArrayList<>(path.subList(2, path.size()));
        ids.remove("");
        JsonArray found = new JsonArray();
        for (JsonElement item : items) {
            String id = item.getAsJsonObject().has("asset_uuid")
                    ? item.getAsJsonObject().get("asset_uuid").getAsString() : item.getAsJsonObject().get("id").getAsString();
            if (ids.isEmpty() ? matches(item.getAsJsonObject(), request) : ids.contains(id)) {
                found.add(item);
            }
        }
        if (ids.size() == 1 && path.size() == 3) {
            return found.isEmpty() ? envelope(404, null) : envelope(200, found.get(0));
        }
        JsonObject list = new JsonObject();
        list.add(path.get(1).replace('-', '_'), found);
        list.addProperty("total_count", found.size());
        // Several categories also give their asset and material links together.
        for (String link : new String[] {"asset_categories", "material_categories"}) {
            JsonArray links = new JsonArray();
            for (JsonElement item : found) {
                if (item.getAsJsonObject().has(link)) links.addAll(item.getAsJsonObject().getAsJsonArray(link));
            }
            list.add(link, links);
        }
        return envelope(200, list);
    }

    private static boolean matches(JsonObject item, RecordedRequest request) {
        String custom = request.getRequestUrl().queryParameter("custom");
        String where = request.getRequestUrl().queryParameter("where");
        return (custom == null || item.has("custom") && item.get("custom").getAsString().equals(custom))
                && (where == null || matches(item, JsonParser.parseString(where).getAsJsonObject()));
    }

    private static boolean matches(JsonObject item, JsonObject where) {
        for (Map.Entry<String, JsonElement> condition : where.entrySet()) {
            JsonElement wanted = condition.getValue();
            JsonElement value = item.get(condition.getKey());
            if (condition.getKey().equals("$or")) {
                boolean any = false;
                for (JsonElement alternative : wanted.getAsJsonArray()) {
                    any |= matches(item, alternative.getAsJsonObject());
                }
                if (!any) return false;
            } else if (wanted.isJsonObject() && wanted.getAsJsonObject().has("$iLike")) {
                if (value == null || !like(value.getAsString(), wanted.getAsJsonObject().get("$iLike").getAsString())) return false;
            } else if (!wanted.equals(value)) {
                return false;
            }
        }
        return true;
    }

    /** SQL's case-insensitive LIKE: % stands for any text. */
    private static boolean like(String text, String pattern) {
        String regex = Arrays.stream(pattern.split("%", -1)).map(Pattern::quote).collect(Collectors.joining(".*"));
        return Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(text).matches();
    }

    private static MockResponse envelope(int code, JsonElement payload) {
        JsonObject body = new JsonObject();
        body.addProperty("code", String.valueOf(code));
        body.addProperty("message", code == 200 ? "OK" : "Not Found");
        body.add("data", payload);
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(new Gson().toJson(body));
    }

    private MockResponse content(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath().substring(1);
        contentRequests.add(request.getMethod() + " " + path);
        Path file = CONTENTS.resolve(path).normalize();
        if (!file.startsWith(CONTENTS) || !Files.isRegularFile(file)) {
            return new MockResponse().setResponseCode(404);
        }
        try {
            byte[] bytes = Files.readAllBytes(file);
            StringBuilder etag = new StringBuilder("\"");
            for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) etag.append(String.format("%02x", b));
            MockResponse response = new MockResponse()
                    .setHeader("Content-Type", path.endsWith(".png") ? "image/png" : "application/octet-stream")
                    .setHeader("ETag", etag.append('"').toString());
            if (request.getMethod().equals("HEAD")) {
                return response.setHeader("Content-Length", bytes.length);
            }
            return response.setBody(new Buffer().write(bytes));
        } catch (IOException | NoSuchAlgorithmException e) {
            return new MockResponse().setResponseCode(500);
        }
    }
}
