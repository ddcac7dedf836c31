// Stand-in for the game's web server: serves a folder and answers the pool login check, order and pay check.
package com.raldeto.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
    private final File root;
    private final HttpServer server;
    private final Map<String, String> loginTypes = new HashMap<String, String>(); // open_id -> login type
    private int orders;

    public GameServer(int port, File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (JSONException e) {
                    send(exchange, 400, "text/plain", e.getMessage());
                }
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException, JSONException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        File file = new File(root, path);
        if (!"POST".equals(exchange.getRequestMethod()) && !path.contains("..") && file.isFile()) {
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(exchange, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } else if (path.equals("/pool/login/check")) {
            send(exchange, 200, "application/json", loginCheck(new JSONObject(body)));
        } else if (path.equals("/pool/pay/order")) {
            send(exchange, 200, "application/json", order(new JSONObject(body)));
        } else if (path.equals("/pool/pay/check")) {
            send(exchange, 200, "text/plain", payCheck(new JSONArray(body)));
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private String loginCheck(JSONObject req) throws JSONException {
        String token = req.optString("token");
        if (token.length() == 0) {
            return new JSONObject().put("code", 0).put("msg", "token is empty").toString();
        }
        String openId = req.optString("open_id");
        String type = req.optString("other");
        loginTypes.put(openId, type);
        JSONObject other = new JSONObject().put("code", 0);
        if ("leyou".equals(type)) {
            other.put("code", 1).put("openid", openId).put("login_key", "lk" + Integer.toHexString(token.hashCode()));
        }
        return new JSONObject().put("code", 1).put("msg", "ok").put("other", other.toString()).toString();
    }

    private String order(JSONObject req) throws IOException, JSONException {
        String type = loginTypes.get(req.optString("user_id"));
        if (type == null) {
            return new JSONObject().put("code", 0).put("msg", "user not logged in").toString();
        }
        File products = new File(root, "pool/products.json");
        return new JSONObject().put("code", 1)
                .put("query_id", "order" + (++orders))
                .put("post_amount", req.opt("amount"))
                .put("other", "leyou".equals(type) ? "leyou" : "")
                .put("products", new JSONObject(new String(Files.readAllBytes(products.toPath()), StandardCharsets.UTF_8)))
                .toString();
    }

    private String payCheck(JSONArray purchases) throws JSONException {
        for (int i = 0; i < purchases.length(); i++) {
            if (purchases.getJSONObject(i).optString("signature").length() == 0) {
                return "fail";
            }
        }
        return "success";
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }
}
