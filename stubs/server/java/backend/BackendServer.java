package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the app's PHP backend (utils/URLS.java), which can't be had: a small HTTP server on
 * 127.0.0.1 with one handler per endpoint the app calls, working on an in-memory Store seeded from
 * stubs/server/seed.json. It also serves the image folders the app loads (stored uploads, else a
 * plain placeholder), and the YouTube Data API call of the Videos screen. start() points the app at it
 * through the system properties URLS and that screen's YouTube client read.
 */
public class BackendServer {

    /** One endpoint: reads the request's form fields, answers the JSON the app parses. */
    public interface Endpoint {
        JSONObject handle(Map<String, String> form, byte[] image) throws Exception;
    }

    /** Thrown by an endpoint to answer responseCode 0 with the given message. */
    public static class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    private static BackendServer running;

    public final Store store = new Store();
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final HttpServer http;

    private BackendServer() throws IOException {
        Accounts.register(this);
        Recipes.register(this);
        Browsing.register(this);
        RecipePage.register(this);
        People.register(this);
        MyAccount.register(this);
        MyRecipes.register(this);
        Messages.register(this);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts the server once, points the app at it, and returns it with its store freshly seeded. */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
            String base = "http://127.0.0.1:" + running.http.getAddress().getPort() + "/";
            System.setProperty("hungryaar.imageBaseUrl", base);
            System.setProperty("hungryaar.mainBaseUrl", base + "mobilever3.10.18.03/");
            System.setProperty("hungryaar.youtubeRootUrl", base);
        }
        running.store.reset();
        return running;
    }

    void add(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    public static JSONObject ok(String message) throws Exception {
        return new JSONObject().put("responseCode", 1).put("responseMessage", message);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        try {
            // the app's PHP endpoints, and the YouTube Data API's youtube/v3/<method> (a GET with a query)
            if (path.endsWith(".php") || path.startsWith("/youtube/v3/")) {
                Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
                if (endpoint == null) {
                    send(exchange, 404, "text/plain", "no such endpoint".getBytes("UTF-8"));
                    return;
                }
                Map<String, String> form = new HashMap<>();
                byte[] image = parse(exchange.getRequestHeaders().getFirst("Content-Type"), body, form);
                if (exchange.getRequestURI().getRawQuery() != null)
                    parse(null, exchange.getRequestURI().getRawQuery().getBytes("UTF-8"), form);
                JSONObject reply;
                try {
                    synchronized (store) {
                        reply = endpoint.handle(form, image);
                    }
                } catch (Refused refused) {
                    reply = new JSONObject().put("responseCode", 0).put("responseMessage", refused.getMessage());
                }
                send(exchange, 200, "application/json", reply.toString().getBytes("UTF-8"));
            } else {
                byte[] stored = store.image(path.substring(1));
                send(exchange, 200, "image/png", stored != null ? stored : placeholder(path));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        }
    }

    /** Fills form from a url-encoded or multipart body; returns the bytes of an "image" part, if any. */
    private static byte[] parse(String contentType, byte[] body, Map<String, String> form) throws Exception {
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
            String text = new String(body, "ISO-8859-1");
            byte[] image = null;
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int headerEnd = part.indexOf("\r\n\r\n");
                if (headerEnd < 0)
                    continue;
                String headers = part.substring(0, headerEnd);
                String value = part.substring(headerEnd + 4, part.length() - 2);
                String name = headers.replaceAll("(?s).*name=\"([^\"]*)\".*", "$1");
                if (headers.contains("filename="))
                    image = value.getBytes("ISO-8859-1");
                else
                    form.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
            return image;
        }
        for (String pair : new String(body, "UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** A 64x64 solid PNG: orange for recipe pictures, blue-grey for people, grey for anything else. */
    static byte[] placeholder(String path) throws IOException {
        int rgb = path.contains("recipe") ? 0xE65100 : path.contains("profile") ? 0x607D8B : 0x9E9E9E;
        int size = 64;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0, i = 0; y < size; y++) {
            raw[i++] = 0;
            for (int x = 0; x < size; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        byte[] buffer = new byte[raw.length];
        byte[] compressed = java.util.Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        png.write(int32(data.length));
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        png.write(type.getBytes("US-ASCII"));
        png.write(data);
        png.write(int32((int) crc.getValue()));
    }

    private static byte[] int32(int v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }
}
