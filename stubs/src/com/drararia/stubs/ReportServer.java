package com.drararia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the maker's report and app server (report-server.example:8089), which can't be had.
 * The report routes keep what they receive (form field data, URL-encoded JSON), deviceReport hands
 * out a new uuid, appDetails answers from stubs/apps.json, and /files/ serves stubs/files.
 */
public class ReportServer {
    public static final int PORT = 8089;
    private static final String API = "/imSdk/restfulApi/";
    private static ReportServer instance;

    private final HttpServer server;
    private final Path dir = Paths.get(System.getProperty("stubs.dir", "stubs"));
    private final List<String[]> received = Collections.synchronizedList(new ArrayList<String[]>());
    private volatile int failWith;

    private ReportServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext(API, this::api);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static synchronized ReportServer start() throws IOException {
        if (instance == null) {
            instance = new ReportServer();
        }
        return instance;
    }

    /** The data of every post to this route, oldest first. */
    public List<String> received(String route) {
        List<String> data = new ArrayList<>();
        synchronized (received) {
            for (String[] post : received) {
                if (post[0].equals(route)) {
                    data.add(post[1]);
                }
            }
        }
        return data;
    }

    public List<String[]> all() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void clear() {
        received.clear();
    }

    /** Makes the API answer this HTTP status; 0 answers normally again. */
    public void failWith(int status) {
        failWith = status;
    }

    private void api(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath().substring(API.length());
        String body = new String(readAll(exchange), StandardCharsets.UTF_8);
        String data = body;
        for (String field : body.split("&")) {
            if (field.startsWith("data=")) {
                data = java.net.URLDecoder.decode(field.substring(5), "UTF-8");
            }
        }
        if (failWith != 0) {
            send(exchange, failWith, "{}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JSONObject answer = new JSONObject();
        try {
            if (route.equals("appDetails")) {
                answer.put("apps", appDetails(new JSONObject(data).getJSONArray("appIds")));
            } else {
                received.add(new String[]{route, data});
                if (route.equals("deviceReport")) {
                    answer.put("uuid", UUID.randomUUID().toString());
                }
            }
            answer.put("code", 200);
        } catch (Exception e) {
            send(exchange, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONArray appDetails(JSONArray ids) throws Exception {
        JSONObject apps = new JSONObject(new String(Files.readAllBytes(dir.resolve("apps.json")), StandardCharsets.UTF_8));
        JSONArray answer = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject app = apps.optJSONObject(ids.getString(i));
            if (app == null) {
                continue;
            }
            app.put("appId", ids.getString(i));
            JSONArray recommendList = new JSONArray();
            JSONArray recommends = app.getJSONArray("recommends");
            for (int r = 0; r < recommends.length(); r++) {
                recommendList.put(apps.getJSONObject(recommends.getString(r)).put("appId", recommends.getString(r)));
            }
            answer.put(app.put("recommendList", recommendList));
        }
        return answer;
    }

    private void file(HttpExchange exchange) throws IOException {
        readAll(exchange);
        Path path = dir.resolve("files").resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
        if (!Files.isRegularFile(path)) {
            send(exchange, 404, new byte[0]);
            return;
        }
        send(exchange, 200, Files.readAllBytes(path));
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
