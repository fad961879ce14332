// Stand-in for the school's REST server (the real one can't be had): the HTTP side.
package schoolserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Listens on the host and port of MainUrl in src/main/assets/rest.properties. Each call key of
 * that file maps its path to the Endpoints method of the same name; uploaded files are served by
 * GET under /files/. Run from the project root.
 */
public class SchoolServer {

    static final String REST_PROPERTIES = "src/main/assets/rest.properties";
    static final String SEED = "stubs/server/seed.json";
    static final String AUTH_KEY = "simplerestapi";
    static final String CLIENT_SERVICE = "frontend-client";

    private static HttpServer server;
    private static Endpoints endpoints;
    private static final Map<String, String> calls = new HashMap<>();

    /** (Re)seeds the state from seed.json and starts listening if not already. */
    public static synchronized void start() {
        try {
            Properties properties = new Properties();
            InputStream in = new FileInputStream(REST_PROPERTIES);
            properties.load(in);
            in.close();
            URL mainUrl = new URL(properties.getProperty("MainUrl"));
            calls.clear();
            for (String key : properties.stringPropertyNames()) {
                if (!key.equals("MainUrl")) {
                    calls.put(mainUrl.getPath() + properties.getProperty(key), key);
                }
            }
            String seed = new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8);
            endpoints = new Endpoints(new JSONObject(seed),
                    "http://" + mainUrl.getHost() + ":" + mainUrl.getPort() + "/files/");
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", mainUrl.getPort()), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        SchoolServer.handle(exchange);
                    }
                });
                server.start();
            }
        } catch (Exception e) {
            throw new RuntimeException("School server stand-in failed to start", e);
        }
    }

    /** The data the server holds now; tests read and change it. */
    public static synchronized JSONObject data() {
        return endpoints.db;
    }

    /** Stops listening; a request in flight still finishes, so the class lock is not held meanwhile. */
    public static void stop() {
        HttpServer running;
        synchronized (SchoolServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public static void main(String[] args) {
        start();
        System.out.println("School server stand-in listening on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("GET") && path.startsWith("/files/")) {
            byte[] file = currentEndpoints().file(path.substring("/files/".length()));
            if (file == null) {
                reply(exchange, 404, error("File not found"));
            } else {
                String type = URLConnection.guessContentTypeFromName(path);
                exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
                send(exchange, 200, file);
            }
            return;
        }
        String call = calls.get(path);
        if (call == null) {
            reply(exchange, 404, error("Unknown call " + path));
        } else if (!AUTH_KEY.equals(exchange.getRequestHeaders().getFirst("Auth-Key"))
                || !CLIENT_SERVICE.equals(exchange.getRequestHeaders().getFirst("Client-Service"))) {
            reply(exchange, 401, error("Unauthorized."));
        } else {
            Form form = Form.parse(exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestBody());
            Endpoints current = currentEndpoints();
            try {
                Object answer;
                synchronized (current) {
                    answer = Endpoints.class.getMethod(call, Form.class).invoke(current, form);
                }
                reply(exchange, 200, answer.toString());
            } catch (InvocationTargetException e) {
                e.getCause().printStackTrace();
                reply(exchange, 500, error(String.valueOf(e.getCause())));
            } catch (ReflectiveOperationException e) {
                reply(exchange, 404, error("No endpoint " + call));
            }
        }
    }

    private static synchronized Endpoints currentEndpoints() {
        return endpoints;
    }

    private static String error(String message) {
        return "{\"message\":" + JSONObject.quote(message) + "}";
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
