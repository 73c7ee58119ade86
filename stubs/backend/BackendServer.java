// Stands in for the app's backend server, which can't be had: a small working replacement on
// 127.0.0.1. It registers devices, logs registered ones in and records failed-connection reports;
// bodies travel through the app's own CryptoUtils (requests decrypted, answers encrypted).
package backend;

import app.cache.CryptoUtils;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer {
    // Remote settings ("sc") and ad settings ("ads") this server hands out
    public String lifetime = "3600";
    public Integer max = 80; // a null setting is left out of "sc"
    public int build = 100;
    public String pg = "";
    public String msg = "Served by the backend on this machine";
    public int vp = 1;
    public String[] adIds = {"local-splash-unit", "local-connect-unit", "local-native-unit"};
    public int[] adFlags = {0, 0, 0}; // "f" of s, c, n: 0 = show
    public int connectReload = 1;

    public final JSONArray servers;
    public final Map<String, String> devices = new ConcurrentHashMap<>(); // name -> pwd
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>()); // paths, in order
    public final List<JSONObject> failures = Collections.synchronizedList(new ArrayList<>());
    public HttpServer http;

    public BackendServer() throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("servers.json")) {
            servers = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String path : new String[]{"/f/a/v9/register", "/f/a/v9/login", "/xy/android/v3/conn/failed"}) {
            server.http.createContext(path, server::handle);
        }
        server.http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject answer = new JSONObject();
        try {
            JSONObject request = new JSONObject(CryptoUtils.decrypt(body));
            if (path.endsWith("/register")) {
                devices.put(request.getString("name"), request.getString("pwd"));
                answer.put("code", 200).put("msg", loginMsg(request));
            } else if (path.endsWith("/login")) {
                if (request.getString("pwd").equals(devices.get(request.getString("name")))) {
                    answer.put("code", 200).put("msg", loginMsg(request));
                } else {
                    answer.put("code", 401).put("msg", "unknown device or wrong pwd");
                }
            } else {
                failures.add(request);
                answer.put("code", 200).put("msg", "report " + failures.size() + " recorded");
            }
        } catch (JSONException | NullPointerException e) {
            answer = new JSONObject(Map.of("code", 400, "msg", "bad request"));
        }
        byte[] out = CryptoUtils.encrypt(answer.toString()).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }

    // What handleLoginResponse reads: country from the request's locale ("l", e.g. "en-US")
    public JSONObject loginMsg(JSONObject request) throws JSONException {
        String locale = request.getString("l");
        String country = locale.substring(locale.indexOf('-') + 1);
        JSONObject sc = new JSONObject().put("baseUrl", url()).put("lifetime", lifetime).put("max", max)
                .put("build", build).put("pg", pg).put("msg", msg);
        JSONObject ads = new JSONObject()
                .put("s", new JSONObject().put("id", adIds[0]).put("f", adFlags[0]))
                .put("c", new JSONObject().put("id", adIds[1]).put("f", adFlags[1]).put("r", connectReload))
                .put("n", new JSONObject().put("id", adIds[2]).put("f", adFlags[2]));
        // "ca" (the app's WHERE_ARE) is 1 in the one region that gets the extra CA certificate
        return new JSONObject().put("sc", sc).put("vpn", servers).put("country", country)
                .put("ca", country.equals("IR") ? 1 : 0).put("vp", vp).put("ads", ads);
    }
}
