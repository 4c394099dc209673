package com.brisatra.stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

/**
 * Stands in for the maker's two servers, which can't be reached here: the dashboard
 * (EnvironmentConfiguration.dashboardBaseUrl: /api/v2/ and /api/i-intel/) and the processing hub
 * (EnvironmentConfiguration.processingHubBaseUrl: /v2/). One server on localhost answers both, from
 * the countries and document models of its data file (StubCatalog); beacons, profiles and hub
 * sessions are kept in memory while it runs.
 * Run: main [port, default 8080] [data file, default DEFAULT_DATA]; tests call start(0, ...) for a
 * free port.
 */
public final class StubServer {
    public static final String DEFAULT_DATA = "stubs/java/com/brisatra/stubserver/stub-data.json";

    private static final Pattern PROFILE = Pattern.compile("/api/i-intel/profile/([^/]+)");
    private static final Pattern SAMPLE = Pattern.compile("/samples/([^/]+)\\.png");
    private static final Pattern HUB_SESSION = Pattern.compile("/v2/session/([^/]+)/(image|process)");

    private final Gson gson = new Gson();
    private final StubCatalog catalog;
    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<JsonObject> beacons = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, JsonObject> profiles = new ConcurrentHashMap<>();
    private final Map<String, HubSession> sessions = new ConcurrentHashMap<>();

    private static final class HubSession {
        final String token = UUID.randomUUID().toString();
        final Map<String, BufferedImage> images = new ConcurrentHashMap<>();
    }

    /** An answer that ends the request: status and JSON body. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private StubServer(int port, StubCatalog catalog) throws IOException {
        this.catalog = catalog;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        http.start();
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        return new StubServer(port, StubCatalog.load(dataFile));
    }

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA);
        StubServer server = start(port, data);
        System.out.println("Stub server on " + server.baseUrl() + " (data " + data + "); Ctrl+C stops it");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** Beacons received, in order. */
    public List<JsonObject> beacons() {
        return new ArrayList<>(beacons);
    }

    /** A stored profile with its processing_status, or null. */
    public JsonObject profile(String id) {
        return profiles.get(id);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Object answer = route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
            if (answer instanceof byte[]) {
                send(ex, 200, "image/png", (byte[]) answer);
            } else {
                send(ex, 200, "application/json", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Refusal r) {
            send(ex, r.status, "application/json", gson.toJson(Map.of("error", r.getMessage())).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(ex, 400, "application/json", gson.toJson(Map.of("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private Object route(HttpExchange ex, String method, String path) throws Refusal, IOException {
        Matcher m;
        if (path.startsWith("/api/")) {
            requireHeaders(ex, "Token", "App-Identifier");
        }
        String language = ex.getRequestHeaders().getFirst("Accept-Language");
        switch (method + " " + path) {
            case "GET /api/v2/id-models":
                return catalog.documents(query(ex), "http://" + ex.getRequestHeaders().getFirst("Host"));
            case "GET /api/v2/id-model-countries":
                return catalog.countries(language);
            case "GET /api/v2/app-masking-templates":
                return catalog.maskingTemplates(language);
            case "POST /api/v2/analytics_beacon": {
                JsonObject beacon = jsonBody(ex);
                String id = UUID.randomUUID().toString();
                beacon.addProperty("id", id);
                beacons.add(beacon);
                return Map.of("id", id);
            }
            case "GET /api/i-intel/tenant-provisioned":
                return Map.of("provisioned", catalog.isProvisioned(ex.getRequestHeaders().getFirst("App-Identifier")));
            case "POST /api/i-intel/profile": {
                if (!catalog.isProvisioned(ex.getRequestHeaders().getFirst("App-Identifier"))) {
                    throw new Refusal(403, "tenant is not provisioned");
                }
                JsonObject profile = jsonBody(ex);
                for (String key : new String[]{"profile", "identity_document", "identity_document_pages"}) {
                    if (!profile.has(key)) throw new Refusal(400, "missing " + key);
                }
                String id = UUID.randomUUID().toString();
                profile.addProperty("processing_status", "received");
                profiles.put(id, profile);
                return Map.of("profile_id", id);
            }
            case "POST /v2/session": {
                requireHeaders(ex, "App-Identifier");
                bearer(ex);
                String id = UUID.randomUUID().toString();
                HubSession session = new HubSession();
                sessions.put(id, session);
                return Map.of("session_id", id, "token", session.token);
            }
            default:
                break;
        }
        if (method.equals("PATCH") && (m = PROFILE.matcher(path)).matches()) {
            JsonObject profile = profiles.get(m.group(1));
            if (profile == null) throw new Refusal(404, "no profile " + m.group(1));
            String status = jsonBody(ex).getAsJsonObject("profile").get("processing_status").getAsString();
            profile.addProperty("processing_status", status);
            return Map.of("profile_id", m.group(1), "processing_status", status);
        }
        if (method.equals("GET") && (m = SAMPLE.matcher(path)).matches()) {
            byte[] png = catalog.sampleImage(m.group(1));
            if (png == null) throw new Refusal(404, "no id model " + m.group(1));
            return png;
        }
        if (method.equals("POST") && (m = HUB_SESSION.matcher(path)).matches()) {
            HubSession session = sessions.get(m.group(1));
            if (session == null) throw new Refusal(404, "no session " + m.group(1));
            if (!session.token.equals(bearer(ex))) throw new Refusal(401, "wrong session token");
            if (m.group(2).equals("image")) {
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(ex.getRequestBody().readAllBytes()));
                if (image == null) throw new Refusal(400, "body is not an image");
                String id = UUID.randomUUID().toString();
                session.images.put(id, image);
                return Map.of("resource_id", id);
            }
            JsonObject request = jsonBody(ex);
            BufferedImage image = session.images.get(request.get("image_id").getAsString());
            if (image == null) throw new Refusal(404, "no image " + request.get("image_id"));
            return catalog.inspect(image, request);
        }
        throw new Refusal(404, "no such call: " + method + " " + path);
    }

    private static void requireHeaders(HttpExchange ex, String... names) throws Refusal {
        for (String name : names) {
            String value = ex.getRequestHeaders().getFirst(name);
            if (value == null || value.isBlank()) throw new Refusal(401, "header " + name + " is missing");
        }
    }

    private static String bearer(HttpExchange ex) throws Refusal {
        String value = ex.getRequestHeaders().getFirst("Authorization");
        if (value == null || !value.startsWith("Bearer ") || value.length() == 7) {
            throw new Refusal(401, "Authorization: Bearer is missing");
        }
        return value.substring(7);
    }

    private static JsonObject jsonBody(HttpExchange ex) throws IOException {
        JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        return body.getAsJsonObject();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> params = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
    }
}
