/*
 * Stand-in for the app's REST server (base URL R.string.PYS_NPP, http://localhost:18181/), which
 * can't be had. It answers the calls of FcmService from its data file (stubs/standin/app-rest.json:
 * the app version it offers, the registered step numbers) and keeps what the app posts. It also
 * serves the files beside it under files/ (the intro banner image that the offered version names).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

public final class AppRestServer extends Dispatcher {
    public static final int PORT = 18181;
    public static final Path DATA_FILE = Paths.get("stubs", "standin", "app-rest.json");

    private final MockWebServer server = new MockWebServer();
    private final Map<String, Dispatcher> routes = new LinkedHashMap<>();
    /** The data file's contents; a run may change them (another offered version, say). */
    public final JsonObject data;
    /** Form fields of each setAppPushInfo and addAppLog call, in order. */
    public final List<Map<String, String>> pushInfos = Collections.synchronizedList(new ArrayList<>());
    public final List<Map<String, String>> appLogs = Collections.synchronizedList(new ArrayList<>());

    public AppRestServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        server.setDispatcher(this);
    }

    /** Starts a server on PORT with the data file, as the tests and the start command do. */
    public static AppRestServer start() throws IOException {
        AppRestServer rest = new AppRestServer(DATA_FILE);
        rest.server.start(PORT);
        return rest;
    }

    /** Serves another stand-in API (the push list, say) under a path prefix on the same port. */
    public void route(String pathPrefix, Dispatcher dispatcher) {
        routes.put(pathPrefix, dispatcher);
    }

    /** How many requests the app has made so far. */
    public int requestCount() {
        return server.getRequestCount();
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
        String path = request.getRequestUrl().encodedPath();
        for (Map.Entry<String, Dispatcher> route : routes.entrySet()) {
            if (path.startsWith(route.getKey())) {
                return route.getValue().dispatch(request);
            }
        }
        Map<String, String> form = form(request.getBody().readUtf8());
        switch (path) {
            case "/mobileApp/getAppVer":
                return ok(data.get("appVersion"));
            case "/mobileApp/checkStepNo":
                return ok(resultData(stepNumbers().has(form.get("userId")) ? "Y" : "N"));
            case "/mobileApp/registStepNo": {
                String stepNo = form.get("stepNo");
                boolean taken = stepNo == null || stepNumbers().has(form.get("userId"))
                        || stepNumbers().entrySet().stream().anyMatch(e -> stepNo.equals(e.getValue().getAsString()));
                if (!taken) {
                    stepNumbers().addProperty(form.get("userId"), stepNo);
                }
                return ok(resultData(taken ? "N" : "Y"));
            }
            case "/mobileApp/setAppPushInfo":
                pushInfos.add(form);
                return ok(resultData("Y"));
            case "/log/addAppLog":
                appLogs.add(form);
                return ok(resultData("Y"));
            default:
                return file(path);
        }
    }

    /** A file of files/ beside the data file, by the request's path; 404 for any other path. */
    private static MockResponse file(String path) {
        Path dir = DATA_FILE.resolveSibling("files").toAbsolutePath().normalize();
        Path file = dir.getParent().resolve(path.substring(1)).normalize();
        try {
            if (file.startsWith(dir) && Files.isRegularFile(file)) {
                return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)));
            }
        } catch (IOException e) {
            return new MockResponse().setResponseCode(500);
        }
        return new MockResponse().setResponseCode(404);
    }

    private JsonObject stepNumbers() {
        return data.getAsJsonObject("stepNumbers");
    }

    private static JsonObject resultData(String value) {
        JsonObject object = new JsonObject();
        object.addProperty("result", value);
        return object;
    }

    /** The server's envelope: {"result":{"code":"000000000","msg":..,"data":..}}. */
    private static MockResponse ok(JsonElement payload) {
        JsonObject result = new JsonObject();
        result.addProperty("code", "000000000");
        result.addProperty("msg", "success");
        result.add("data", payload);
        JsonObject body = new JsonObject();
        body.add("result", result);
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(new Gson().toJson(body));
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }
}
