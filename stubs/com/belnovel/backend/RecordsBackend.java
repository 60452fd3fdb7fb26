/*
 * Stand-in for the records backend, which can't be had here: a small working server on 127.0.0.1
 * (the JDK's HttpServer) that serves what ApiClient calls under <base>{org}/users/{user}/{label},
 * keeps what it stores in memory and prints a line for each request it handles.
 */
package com.belnovel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RecordsBackend {
    private static final Pattern PATH = Pattern.compile(
            "/([^/]+)/users/([^/]+)/([^/.]+)(?:\\.json|/activity_id/([^/]+)|/([^/]+)\\.json|/([^/]+)/media)");

    /** Stored records by "org/user/label", each keyed by its "_id". */
    private final Map<String, Map<String, JsonObject>> stores = new ConcurrentHashMap<>();
    private HttpServer server;

    /** Starts on a free port of 127.0.0.1. */
    public RecordsBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL to put in ApiClient's baseUrl, with its trailing slash. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** A copy of the records stored for a user under a type label. */
    public List<JsonObject> records(String org, String user, String label) {
        List<JsonObject> records = new ArrayList<>();
        for (JsonObject record : store(org + "/" + user + "/" + label).values()) {
            records.add(record.deepCopy());
        }
        return records;
    }

    private Map<String, JsonObject> store(String key) {
        return stores.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        Matcher route = PATH.matcher(path);
        int status;
        JsonObject answer = new JsonObject();
        if (exchange.getRequestHeaders().getFirst("X-Belnovel-Mobile-Token") == null) {
            status = 401;
            answer.addProperty("message", "No token in X-Belnovel-Mobile-Token");
        } else if (!route.matches()) {
            status = 404;
            answer.addProperty("message", "No such resource: " + path);
        } else {
            String label = route.group(3);
            Map<String, JsonObject> store = store(route.group(1) + "/" + route.group(2) + "/" + label);
            String activityId = route.group(4) == null ? null : URLDecoder.decode(route.group(4), "UTF-8");
            String id = route.group(5) != null ? route.group(5) : route.group(6);
            if (route.group(6) != null && method.equals("POST")) {
                JsonObject record = store.get(id);
                if (record == null) {
                    status = 404;
                    answer.addProperty("message", "No " + label + " record " + id);
                } else {
                    JsonObject media = multipartMedia(exchange.getRequestHeaders().getFirst("Content-Type"), body);
                    if (!record.has("media")) {
                        record.add("media", new JsonArray());
                    }
                    record.getAsJsonArray("media").add(media);
                    status = 201;
                    answer.add("media", media);
                }
            } else if (method.equals("POST") && id == null && activityId == null) {
                JsonObject record = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(label);
                record.addProperty("_id", UUID.randomUUID().toString());
                store.put(record.get("_id").getAsString(), record);
                status = 201;
                answer.add(label, record);
            } else if (method.equals("PUT") && (id != null || activityId != null)) {
                JsonObject record = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject(label);
                if (activityId != null) {
                    id = UUID.randomUUID().toString();
                    for (JsonObject stored : store.values()) {
                        if (stored.has("activity_id") && stored.get("activity_id").getAsString().equals(activityId)) {
                            id = stored.get("_id").getAsString();
                        }
                    }
                    record.addProperty("activity_id", activityId);
                }
                if (activityId == null && !store.containsKey(id)) {
                    status = 404;
                    answer.addProperty("message", "No " + label + " record " + id);
                } else {
                    record.addProperty("_id", id);
                    store.put(id, record);
                    status = 200;
                    answer.add(label, record);
                }
            } else {
                status = 405;
                answer.addProperty("message", method + " is not served on " + path);
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
        System.out.println("[backend] " + method + " " + path + " " + status);
    }

    /** The part named "media" of a multipart body, described by its file name and size. */
    private static JsonObject multipartMedia(String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        JsonObject media = new JsonObject();
        for (String part : text.split(Pattern.quote(boundary))) {
            int headersEnd = part.indexOf("\r\n\r\n");
            if (headersEnd >= 0 && part.substring(0, headersEnd).contains("name=\"media\"")) {
                Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, headersEnd));
                media.addProperty("_id", UUID.randomUUID().toString());
                media.addProperty("filename", filename.find() ? filename.group(1) : "media");
                // The part's content ends with the CRLF that comes before the next boundary.
                media.addProperty("size", part.length() - headersEnd - 4 - 2);
            }
        }
        return media;
    }
}
