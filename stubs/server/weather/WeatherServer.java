// Stand-in for the weather function server that WeatherViewerActivity calls, which is not
// reachable here. It listens where the remote config value "weather_params" points (its "uri") and
// answers like the function: GET uri?code=<func>&data=<request>, where the request is the AES/CBC
// (PKCS5) Base64 of app.weather.WeatherCallParams {code, key, lat, lon} under that value's "aes"
// key and "iv". It answers with the weather of the nearest place in the data it is given, encrypted
// the same way. The data is a JSON file: [{"lat": .., "lon": .., "weather": {TalmelioWeather}}].
// A wrong function key gets 401, a request that does not decrypt 400, no place 404.
package server.weather;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WeatherServer {
    private final HttpServer server;
    private final JsonArray places;
    private final String func;
    private final String key;
    private final String iv;
    private final AtomicInteger requests = new AtomicInteger();

    /** weatherParams is the app's "weather_params" value; data the JSON file of places. */
    public WeatherServer(String weatherParams, File data) throws IOException {
        JsonObject params = JsonParser.parseString(weatherParams).getAsJsonObject();
        func = params.get("func").getAsString();
        key = params.get("aes").getAsString();
        iv = params.get("iv").getAsString();
        places = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8))
                .getAsJsonArray();
        URI uri = URI.create(params.get("uri").getAsString());
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received so far. */
    public int getRequestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.incrementAndGet();
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        int status;
        String body;
        JsonObject request = null;
        try {
            request = JsonParser.parseString(crypt(Cipher.DECRYPT_MODE, query.get("data"))).getAsJsonObject();
        } catch (Exception e) {
            // answered below as a bad request
        }
        JsonObject place = request == null ? null
                : nearest(request.get("lat").getAsDouble(), request.get("lon").getAsDouble());
        if (!func.equals(query.get("code"))) {
            status = 401;
            body = "Unknown function key";
        } else if (request == null) {
            status = 400;
            body = "Bad request";
        } else if (place == null) {
            status = 404;
            body = "No weather data";
        } else {
            status = 200;
            body = crypt(Cipher.ENCRYPT_MODE, place.get("weather").toString());
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JsonObject nearest(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement element : places) {
            JsonObject place = element.getAsJsonObject();
            double dLat = place.get("lat").getAsDouble() - lat;
            double dLon = place.get("lon").getAsDouble() - lon;
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    /** Encrypts text to Base64, or decrypts Base64 (line breaks allowed) to text. */
    private String crypt(int mode, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            if (mode == Cipher.ENCRYPT_MODE) {
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            }
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
