/*
 * Stand-in for the Flickr API, which can't be reached here: an HTTP server on loopback that
 * answers flickr.photos.search from a folder of image files and serves those images. The search
 * text is matched against the file names; the answer is paged by page and per_page, in the API's
 * JSON form, with url_m and url_s pointing back at this server. A request without the API key
 * the server was given fails as the API fails, with stat "fail".
 */
package com.meltatia.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The constructor binds a loopback port chosen by the system and starts serving at once, so
 * endpoint is usable immediately and stop frees the port. answerRest checks the key and method,
 * and search pages through the name matches, sorted by file.
 */
public class FlickrServer {
    private final File folder;
    private final String apiKey;
    private final HttpServer server;

    public FlickrServer(File folder, String apiKey) throws IOException {
        this.folder = folder;
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/services/rest/", this::answerRest);
        server.createContext("/photos/", this::servePhoto);
        server.start();
    }

    /** The REST endpoint, for the client's legend.flickr.endpoint setting. */
    public String endpoint() {
        return base() + "/services/rest/";
    }

    private String base() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answerRest(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        JsonObject answer;
        if (!apiKey.equals(query.get("api_key"))) {
            answer = failure(100, "Invalid API Key (Key has invalid format)");
        } else if (!"flickr.photos.search".equals(query.get("method"))) {
            answer = failure(112, "Method \"" + query.get("method") + "\" not found");
        } else {
            // per_page has no upper limit here, whereas Flickr caps it at 500.
            answer = search(query.getOrDefault("text", ""), number(query.get("page"), 1), number(query.get("per_page"), 100));
        }
        // The answer is always bare JSON, whatever format or nojsoncallback ask for. Flickr
        // answers XML unless format=json is given, and wraps JSON in jsonFlickrApi(...) without
        // nojsoncallback=1.
        send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject search(String text, int page, int perPage) {
        List<File> matches = new ArrayList<>();
        File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (file.isFile() && file.getName().toLowerCase(Locale.US).contains(text.toLowerCase(Locale.US))) {
                    matches.add(file);
                }
            }
        }
        JsonArray photo = new JsonArray();
        for (int i = (page - 1) * perPage; i < Math.min(matches.size(), page * perPage); i++) {
            String name = matches.get(i).getName();
            JsonObject item = new JsonObject();
            item.addProperty("id", String.valueOf(i + 1));
            item.addProperty("title", name.replaceFirst("\\.[^.]*$", ""));
            item.addProperty("url_m", base() + "/photos/" + name);
            // servePhoto ignores size=s, so url_s returns the same file as url_m, not Flickr's
            // smaller size.
            item.addProperty("url_s", base() + "/photos/" + name + "?size=s");
            photo.add(item);
        }
        JsonObject photos = new JsonObject();
        photos.addProperty("page", page);
        photos.addProperty("pages", (matches.size() + perPage - 1) / perPage);
        photos.addProperty("perpage", perPage);
        photos.addProperty("total", String.valueOf(matches.size()));
        photos.add("photo", photo);
        JsonObject answer = new JsonObject();
        answer.add("photos", photos);
        answer.addProperty("stat", "ok");
        return answer;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("stat", "fail");
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static int number(String value, int fallback) {
        return value == null || value.isEmpty() ? fallback : Integer.parseInt(value);
    }

    private void servePhoto(HttpExchange exchange) throws IOException {
        File file = new File(folder, exchange.getRequestURI().getPath().substring("/photos/".length()));
        if (!file.isFile()) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Every file is sent as image/jpeg, whatever kind of image it is.
        send(exchange, "image/jpeg", Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
