/*
 * Stand-in for the shop's AR API (https://api.shop.example/api/... and
 * https://vapi.shop.example/api/...), which can't be had; served through HttpsStandIn. It answers
 * from its data file (stubs/standin/shop-ar.json): a product by its code (an unknown code gets the
 * shop's answer with statusCode "404" and its detail), a modelling by its asset id (the vendor's
 * asset with full content URLs, in {"data": ...}), and the AR catalogue web's category and history
 * pages, whose product links are the app's guudar:open3dviewer URLs. It keeps the forms posted to
 * add-basket.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

public final class ShopArServer extends Dispatcher {
    public static final Path DATA_FILE = Paths.get("stubs", "standin", "shop-ar.json");
    private static final String PRODUCTS = "/api/interior/online/products/code/";
    private static final String MODELINGS = "/api/interior/modelings/";

    /** The data file's contents; a run may change them. */
    public final JsonObject data;
    /** Form fields of each add-basket call, in order. */
    public final List<Map<String, String>> baskets = Collections.synchronizedList(new ArrayList<>());

    public ShopArServer() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(DATA_FILE), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Serves both of the shop's API hosts on server. */
    public ShopArServer on(HttpsStandIn server) {
        server.serve("api.shop.example", this).serve("vapi.shop.example", this);
        return this;
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        JsonObject products = data.getAsJsonObject("products");
        if (path.startsWith(PRODUCTS)) {
            JsonElement product = products.get(path.substring(PRODUCTS.length()));
            return product == null ? json(404, data.get("notFound")) : json(200, product);
        }
        if (path.startsWith(MODELINGS)) {
            JsonElement modeling = data.getAsJsonObject("modelings").get(path.substring(MODELINGS.length()));
            JsonObject body = new JsonObject();
            body.add("data", modeling);
            return json(modeling == null ? 404 : 200, body);
        }
        switch (path) {
            case "/api/ar/categories":
                return page("AR catalogue", products.keySet());
            case "/api/ar/histories": {
                String codes = request.getRequestUrl().queryParameter("productHistoryCodes");
                List<String> seen = new ArrayList<>(codes == null ? List.of() : Arrays.asList(codes.split(",")));
                seen.retainAll(products.keySet());
                return page("Recently viewed", seen);
            }
            case "/api/eai/guud/add-basket":
                baskets.add(AppRestServer.form(request.getBody().readUtf8()));
                JsonObject result = new JsonObject();
                result.addProperty("result", "success");
                return json(200, result);
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private static MockResponse json(int code, JsonElement body) {
        return new MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** A page listing products, each linked to the app's 3D viewer. */
    private MockResponse page(String title, Iterable<String> codes) {
        StringBuilder html = new StringBuilder("<html><body><h1>").append(title).append("</h1><ul>");
        for (String code : codes) {
            html.append("<li><a href=\"guudar://open3dviewer?productCode=").append(code).append("\">")
                    .append(data.getAsJsonObject("products").getAsJsonObject(code).get("name").getAsString()).append("</a></li>");
        }
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html.append("</ul></body></html>").toString());
    }
}
