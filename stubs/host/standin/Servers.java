// Stand-in for the servers the app talks to (game servers and the TV platform are not rebuilt
// here): the game's login server on port 8500 and the TV platform on port 8600, on this machine.
// Their data is in stubs/servers/*.properties; the JVM hosts file stubs/hosts sends the code's
// host names here.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Servers {
    public static final Properties login = new Properties();
    public static final Properties platform = new Properties();
    private static final Set<String> online = ConcurrentHashMap.newKeySet();
    private static HttpServer loginServer;
    private static HttpServer platformServer;

    private Servers() {}

    /** (Re)loads the data files and starts the servers that are not running yet. */
    public static synchronized void start(boolean withLoginServer) throws IOException {
        load(login, "stubs/servers/login.properties");
        load(platform, "stubs/servers/platform.properties");
        if (withLoginServer && loginServer == null) {
            loginServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8500), 0);
            loginServer.createContext("/we_login_server/getHotPack.php", Servers::getHotPack);
            loginServer.createContext("/packs/game.zip", Servers::pack);
            loginServer.start();
        }
        if (platformServer == null) {
            platformServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 8600), 0);
            platformServer.createContext("/", Servers::platformCall);
            platformServer.start();
        }
    }

    private static void load(Properties properties, String file) throws IOException {
        properties.clear();
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            properties.load(in);
        }
    }

    private static void getHotPack(HttpExchange exchange) throws IOException {
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        JSONObject answer = new JSONObject();
        try {
            String sign = md5(query.get("Channel") + query.get("TimeStamp") + login.getProperty("salt"));
            if (!sign.equals(query.get("Sign"))) {
                answer.put("Result", "0").put("Message", "Sign check failed");
            } else {
                JSONArray packs = new JSONArray();
                String version = login.getProperty("HotVersionCode", "").trim();
                if (!version.isEmpty()) {
                    packs.put(new JSONObject().put("HotVersionCode", version)
                            .put("packUrl", login.getProperty("packUrl")));
                }
                answer.put("BeiAnHao", login.getProperty("BeiAnHao")).put("Packs", packs);
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The hot-update pack: a zip holding the stand-in game library that the build compiled. */
    private static void pack(HttpExchange exchange) throws IOException {
        if (!exchange.getRequestURI().getPath().equals("/packs/game.zip")) {
            reply(exchange, 404, new byte[0]);
            return;
        }
        String libraryDir = System.getProperty("java.library.path").split(File.pathSeparator)[0];
        File library = new File(libraryDir, System.mapLibraryName("game"));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(library.getName()));
            out.write(Files.readAllBytes(library.toPath()));
            out.closeEntry();
        }
        reply(exchange, 200, zip.toByteArray());
    }

    private static void platformCall(HttpExchange exchange) throws IOException {
        Map<String, String> request = form(readBody(exchange));
        String userId = request.get("userId");
        JSONObject answer = new JSONObject();
        try {
            switch (exchange.getRequestURI().getPath()) {
                case "/checkUserID":
                    boolean onRecord = Arrays.asList(platform.getProperty("realname", "").split("\\s*,\\s*")).contains(userId);
                    answer.put("Result", onRecord ? "1" : "0");
                    break;
                case "/login":
                    online.add(userId);
                    answer.put("Result", "1");
                    break;
                case "/heartBeat":
                    answer.put("Result", online.contains(userId) ? "1" : "0");
                    break;
                case "/logout":
                    online.remove(userId);
                    answer.put("Result", "1");
                    break;
                case "/createOrder":
                    String product = platform.getProperty("product." + request.get("productId"));
                    if (product == null) {
                        answer.put("Result", "0").put("Message", "unknown product " + request.get("productId"));
                        break;
                    }
                    String[] nameAndPrice = product.split(",");
                    answer.put("Result", "1").put("productId", request.get("productId"))
                            .put("productName", nameAndPrice[0].trim())
                            .put("price", Integer.parseInt(nameAndPrice[1].trim()))
                            .put("notifyUrl", platform.getProperty("notifyUrl"));
                    break;
                default:
                    reply(exchange, 404, new byte[0]);
                    return;
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buff = new byte[4096];
            for (int len; (len = in.read(buff)) != -1; ) {
                body.write(buff, 0, len);
            }
        }
        return body.toString("UTF-8");
    }

    private static Map<String, String> form(String encoded) throws IOException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                fields.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static String md5(String text) throws IOException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    public static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
