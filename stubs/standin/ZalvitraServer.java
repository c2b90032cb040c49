/*
 * Stand-in for the Zalvitra push server and its push list API (R.string.zalvitra_sdk_server_url and
 * R.string.zalvitra_api_url, both http://localhost:18182/), which can't be had. As a licence server
 * would for a key it never issued, it refuses every SDK authentication; it keeps the events posted to
 * it, and serves a member's pushes (GET /v1/push, header x-api-key) from its data file
 * (stubs/standin/zalvitra.json), each dated its "daysAgo" days before the data loaded.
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
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class ZalvitraServer extends Dispatcher {
    public static final int PORT = 18182;
    public static final Path DATA_FILE = Paths.get("stubs", "standin", "zalvitra.json");

    private final MockWebServer server = new MockWebServer();
    public final JsonObject data;
    /** Each event posted to the SDK paths: {"path": ..., "body": {...}}, in order. */
    public final List<JsonObject> events = Collections.synchronizedList(new ArrayList<>());

    public ZalvitraServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        LocalDateTime loaded = LocalDateTime.now();
        for (java.util.Map.Entry<String, JsonElement> member : data.getAsJsonObject("pushes").entrySet()) {
            for (JsonElement element : member.getValue().getAsJsonArray()) {
                JsonObject push = element.getAsJsonObject();
                LocalDateTime received = loaded.minusDays(push.remove("daysAgo").getAsInt());
                push.addProperty("receivedDtm", received.format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
            }
        }
        server.setDispatcher(this);
    }

    public static ZalvitraServer start() throws IOException {
        ZalvitraServer zalvitra = new ZalvitraServer(DATA_FILE);
        zalvitra.server.start(PORT);
        return zalvitra;
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if ("GET".equals(request.getMethod()) && path.equals("/v1/push")) {
            return pushList(request.getHeader("x-api-key"), request.getRequestUrl().queryParameter("memberId"));
        }
        if (!"POST".equals(request.getMethod())) {
            return new MockResponse().setResponseCode(404);
        }
        if (path.equals("/v1/sdk/auth")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("authenticated", false);
            return json(answer);
        }
        if (path.startsWith("/v1/sdk/") || path.startsWith("/v1/campaign/")) {
            JsonObject event = new JsonObject();
            event.addProperty("path", path);
            event.add("body", JsonParser.parseString(request.getBody().readUtf8()));
            events.add(event);
            return json(new JsonObject());
        }
        return new MockResponse().setResponseCode(404);
    }

    /** The API's envelope: processCode "0" with the pushes, or the code of a key it refuses. */
    private MockResponse pushList(String apiKey, String memberId) {
        JsonObject answer = new JsonObject();
        JsonObject status = new JsonObject();
        status.addProperty("code", "200");
        status.addProperty("reasonPhrase", "OK");
        answer.add("httpStatus", status);
        if (apiKey == null) {
            answer.addProperty("processCode", "-1000");
            return json(answer);
        }
        if (!data.getAsJsonArray("apiKeys").contains(new com.google.gson.JsonPrimitive(apiKey))) {
            answer.addProperty("processCode", "-1001");
            return json(answer);
        }
        JsonArray pushes = new JsonArray();
        JsonElement stored = memberId == null ? null : data.getAsJsonObject("pushes").get(memberId);
        if (stored != null) {
            pushes.addAll(stored.getAsJsonArray());
        }
        answer.addProperty("processCode", "0");
        answer.add("processValue", pushes);
        return json(answer);
    }

    private static MockResponse json(JsonObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new Gson().toJson(body));
    }
}
