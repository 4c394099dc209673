package com.brisatra.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * The data StubServer serves, read from its JSON file: countries with their names by language,
 * document models (id models) with zones, MRZ prefix, size and the sides their zones lie on, and
 * the App-Identifiers whose i-intel tenant is provisioned. Also draws each model's sample image and
 * inspects uploaded images against a model's zones.
 */
final class StubCatalog {
    /** Keys of a model that only the server reads (filters), left out of its answers. */
    private static final Set<String> SERVER_KEYS = Set.of("is_group_default", "neural_network");
    private static final int PIXELS_PER_MM = 4;

    private final JsonArray countries;
    private final JsonArray documents;
    private final Set<String> provisioned;

    private StubCatalog(JsonObject data) {
        countries = data.getAsJsonArray("countries");
        documents = data.getAsJsonArray("documents");
        provisioned = new java.util.HashSet<>();
        data.getAsJsonArray("provisioned_tenants").forEach(e -> provisioned.add(e.getAsString()));
    }

    static StubCatalog load(Path file) throws IOException {
        return new StubCatalog(JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
    }

    boolean isProvisioned(String appIdentifier) {
        return provisioned.contains(appIdentifier);
    }

    /** id-models: the models matching every filter given (country may list several codes, split by commas). */
    List<JsonObject> documents(Map<String, String> query, String baseUrl) {
        List<String> codes = Arrays.stream(query.getOrDefault("country", "").split(","))
            .map(c -> c.trim().toUpperCase(Locale.ROOT)).filter(c -> !c.isEmpty()).collect(Collectors.toList());
        String mrzStart = query.get("mrz_start");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : documents) {
            JsonObject doc = e.getAsJsonObject();
            String prefix = text(doc, "mrz_start");
            if (!matches(query.get("uuid"), text(doc, "uuid"))
                || !codes.isEmpty() && !codes.contains(text(doc, "country"))
                || mrzStart != null && (prefix == null || !(mrzStart.startsWith(prefix) || prefix.startsWith(mrzStart)))
                || !matches(query.get("neural_network"), text(doc, "neural_network"))
                || !matches(query.get("is_group_default"), text(doc, "is_group_default"))) {
                continue;
            }
            JsonObject answer = doc.deepCopy();
            SERVER_KEYS.forEach(answer::remove);
            answer.addProperty("sample_front", baseUrl + "/samples/" + text(doc, "uuid") + ".png");
            found.add(answer);
        }
        return found;
    }

    /** id-model-countries: code and name, named in the first language of Accept-Language the data has, else English. */
    List<Map<String, String>> countries(String acceptLanguage) {
        List<Map<String, String>> answer = new ArrayList<>();
        for (JsonElement e : countries) {
            answer.add(Map.of("code", text(e.getAsJsonObject(), "code"), "name", countryName(e.getAsJsonObject(), acceptLanguage)));
        }
        return answer;
    }

    /** app-masking-templates: per model, the zones to block, named by country and model. */
    List<Map<String, Object>> maskingTemplates(String acceptLanguage) {
        List<Map<String, Object>> answer = new ArrayList<>();
        for (JsonElement e : documents) {
            JsonObject doc = e.getAsJsonObject();
            JsonArray blocked = new JsonArray();
            doc.getAsJsonArray("zones").forEach(z -> {
                if (z.getAsJsonObject().get("block").getAsBoolean()) blocked.add(z);
            });
            String name = countryName(country(text(doc, "country")), acceptLanguage) + " " + text(doc, "model");
            answer.add(Map.of("id_model_uuid", text(doc, "uuid"), "name", name, "zones", blocked));
        }
        return answer;
    }

    /** A PNG of the model's front at its size: card in white, its front zones in grey, blocked ones dark. */
    byte[] sampleImage(String uuid) throws IOException {
        JsonObject doc = document(uuid);
        if (doc == null) return null;
        int width = (int) Math.round(doc.get("width_mm").getAsDouble() * PIXELS_PER_MM);
        int height = (int) Math.round(doc.get("height_mm").getAsDouble() * PIXELS_PER_MM);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height);
        for (JsonElement z : doc.getAsJsonArray("zones")) {
            JsonObject zone = z.getAsJsonObject();
            if (!"F".equals(text(zone, "side"))) continue;
            g.setColor(zone.get("block").getAsBoolean() ? Color.DARK_GRAY : Color.LIGHT_GRAY);
            g.fillRect((int) (num(zone, "x") * width), (int) (num(zone, "y") * height),
                (int) (num(zone, "width") * width), (int) (num(zone, "height") * height));
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    /**
     * The process call of a hub session (VIZRequestData: id_model, image_id, side, roi): within the
     * document region (bounding box of roi, corners as fractions of the image; whole image without
     * roi) the size in pixels and mean luminance (0-255), and the mean luminance of each of the
     * model's zones on that side, as "<title>_luminance".
     */
    Map<String, Object> inspect(BufferedImage image, JsonObject request) {
        JsonObject doc = document(request.get("id_model").getAsString());
        if (doc == null) return Map.of("status", "error", "message", "no id model " + request.get("id_model"));
        double left = 1, top = 1, right = 0, bottom = 0;
        for (JsonElement p : request.getAsJsonArray("roi")) {
            double x = Math.min(1, Math.max(0, num(p.getAsJsonObject(), "x")));
            double y = Math.min(1, Math.max(0, num(p.getAsJsonObject(), "y")));
            left = Math.min(left, x);
            top = Math.min(top, y);
            right = Math.max(right, x);
            bottom = Math.max(bottom, y);
        }
        if (right <= left || bottom <= top) {
            left = 0;
            top = 0;
            right = 1;
            bottom = 1;
        }
        int x0 = (int) (left * image.getWidth()), y0 = (int) (top * image.getHeight());
        int w = Math.max(1, (int) ((right - left) * image.getWidth())), h = Math.max(1, (int) ((bottom - top) * image.getHeight()));
        String side = request.get("side").getAsString().substring(0, 1);
        Map<String, String> result = new LinkedHashMap<>();
        result.put("side", request.get("side").getAsString());
        result.put("width", String.valueOf(w));
        result.put("height", String.valueOf(h));
        result.put("luminance", String.valueOf(meanLuminance(image, x0, y0, w, h)));
        for (JsonElement z : doc.getAsJsonArray("zones")) {
            JsonObject zone = z.getAsJsonObject();
            if (!side.equals(text(zone, "side"))) continue;
            int zx = x0 + (int) (num(zone, "x") * w), zy = y0 + (int) (num(zone, "y") * h);
            int zw = Math.max(1, (int) (num(zone, "width") * w)), zh = Math.max(1, (int) (num(zone, "height") * h));
            result.put(text(zone, "title").toLowerCase(Locale.ROOT) + "_luminance", String.valueOf(meanLuminance(image, zx, zy, zw, zh)));
        }
        return Map.of("status", "success", "result", result);
    }

    private static long meanLuminance(BufferedImage image, int x0, int y0, int w, int h) {
        long sum = 0, count = 0;
        for (int y = y0; y < Math.min(image.getHeight(), y0 + h); y++) {
            for (int x = x0; x < Math.min(image.getWidth(), x0 + w); x++) {
                int rgb = image.getRGB(x, y);
                sum += (299 * ((rgb >> 16) & 0xFF) + 587 * ((rgb >> 8) & 0xFF) + 114 * (rgb & 0xFF)) / 1000;
                count++;
            }
        }
        return count == 0 ? 0 : Math.round((double) sum / count);
    }

    private String countryName(JsonObject country, String acceptLanguage) {
        JsonObject names = country.getAsJsonObject("names");
        if (acceptLanguage != null) {
            for (String range : acceptLanguage.split(",")) {
                String language = range.split(";")[0].split("-")[0].trim().toLowerCase(Locale.ROOT);
                if (names.has(language)) return names.get(language).getAsString();
            }
        }
        return names.get("en").getAsString();
    }

    private JsonObject country(String code) {
        for (JsonElement e : countries) {
            if (code.equals(text(e.getAsJsonObject(), "code"))) return e.getAsJsonObject();
        }
        throw new IllegalStateException("data file: no country " + code);
    }

    private JsonObject document(String uuid) {
        for (JsonElement e : documents) {
            if (uuid.equals(text(e.getAsJsonObject(), "uuid"))) return e.getAsJsonObject();
        }
        return null;
    }

    private static boolean matches(String wanted, String value) {
        return wanted == null || wanted.equals(value);
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }
}
