// Stands in for the push service that com.belnovex.android talks to, and for the app's back end's version
// address, which can't be had here: a small HTTP server on this machine. It keeps devices per app key, gives
// each new registration a token id, refuses a wrong app key or secret, and keeps push switches, installs and
// opened messages. The version address answers with the data the run hands it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PushServer {
    /** The port that the app's settings name. */
    public static final int PORT = 8580;

    private final HttpServer server;
    private final Map<String, String> secrets = new ConcurrentHashMap<>();
    /** Devices by token id; each record holds its app key. */
    public final Map<String, JSONObject> devices = new ConcurrentHashMap<>();
    /** Each request's name, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> installs = Collections.synchronizedList(new ArrayList<>());
    public final List<JSONObject> openedMessages = Collections.synchronizedList(new ArrayList<>());
    /** How many token changes to answer with 5301 (server busy) before taking one. */
    public volatile int busyAnswers;
    /** How many token changes to answer with 503 (service unavailable) before taking one. */
    public volatile int unavailableAnswers;
    /** The app-version answer; null answers 404. */
    public volatile String versionData;

    public PushServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/push/", this::push);
        server.createContext("/app/version", exchange -> {
            exchange.getRequestBody().readAllBytes();
            String data = versionData;
            answer(exchange, data == null ? 404 : 200, data == null ? "{}" : data);
        });
    }

    public PushServer addApp(String appKey, String secret) {
        secrets.put(appKey, secret);
        return this;
    }

    public PushServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void push(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/push/".length());
        requests.add(name);
        try {
            JSONObject body = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String appKey = body.optString("appKey");
            if (!body.optString("secretKey").equals(secrets.get(appKey))) {
                answer(exchange, 403, code("403", "Wrong app key or secret"));
                return;
            }
            if (name.equals("setDevice")) {
                String tokenId = UUID.randomUUID().toString();
                devices.put(tokenId, device(body).put("tokenId", tokenId).put("pushEnable", 1));
                answer(exchange, 200, code("200", "Registered").put("uuid", tokenId));
                return;
            }
            if (name.equals("installApp")) {
                installs.add(body);
                answer(exchange, 200, code("200", "Installed"));
                return;
            }
            if (name.equals("checkPush")) {
                openedMessages.add(body);
                answer(exchange, 200, code("200", "Opened message stored"));
                return;
            }
            if (name.equals("changeDeviceToken") && busyAnswers > 0) {
                busyAnswers--;
                answer(exchange, 503, code("5301", "Server busy"));
                return;
            }
            if (name.equals("changeDeviceToken") && unavailableAnswers > 0) {
                unavailableAnswers--;
                answer(exchange, 503, code("503", "Service unavailable"));
                return;
            }
            String tokenId = body.optString("tokenId");
            JSONObject device = devices.get(tokenId);
            if (device == null || !appKey.equals(device.optString("appKey"))) {
                answer(exchange, 404, code("404", "Unknown token id"));
                return;
            }
            switch (name) {
                case "changeDeviceToken":
                    devices.put(tokenId, device(body).put("tokenId", tokenId).put("pushEnable", device.optInt("pushEnable")));
                    answer(exchange, 200, code("200", "Changed").put("uuid", tokenId));
                    break;
                case "bc":
                    device.put("messageService", body.optInt("messageService")).put("seen", System.currentTimeMillis());
                    answer(exchange, 200, code("200", "Connected"));
                    break;
                case "getDevice":
                    answer(exchange, 200, code("200", "Device").put("data", device));
                    break;
                case "setPushEnable":
                    device.put("pushEnable", body.optInt("pushEnable"));
                    answer(exchange, 200, code("200", "Push switch stored"));
                    break;
                default:
                    answer(exchange, 404, code("404", "No such request"));
            }
        } catch (JSONException e) {
            answer(exchange, 400, "{\"code\":\"400\",\"message\":\"Bad request\"}");
        }
    }

    private static JSONObject device(JSONObject body) throws JSONException {
        JSONObject device = new JSONObject();
        for (String key : new String[]{"appKey", "token", "appVersion", "appVersionCode", "osVersion", "timeZone", "messageService"}) {
            device.put(key, body.opt(key));
        }
        return device;
    }

    private static JSONObject code(String code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    private static void answer(HttpExchange exchange, int status, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
