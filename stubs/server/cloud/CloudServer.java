// Stand-in for the cloud database server that the cloud pages (app.cloud.CloudDBTransport), the day
// page's links and HijriCloudWorker read, which is not reachable here. It listens where the remote
// config value "cloud_db_url" points and serves the documents of a folder it is given, the way the
// app asks for them:
//   GET /<path>        the document <path>.json of the folder (a trailing ".json" in the path is
//                      dropped), as the AES/CBC (PKCS5) Base64 of its text under the key and IV of
//                      "cloud_db_aes" and "cloud_db_iv"; any other file of the folder (images) as it is;
//   GET /meta/<name>   the version of the document <name>.json (the first in the folder's tree, by
//                      path): the md5 of its text, so a changed document has a new version.
// Anything else gets 404. The app's documents are kept under <env>/<space>/<id>.json.
package server.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {
    private final HttpServer server;
    private final Path root;
    private final String key;
    private final String iv;
    private final AtomicInteger requests = new AtomicInteger();

    /** url, key and iv are the app's "cloud_db_url", "cloud_db_aes" and "cloud_db_iv"; root the folder served. */
    public CloudServer(String url, String key, String iv, File root) throws IOException {
        this.root = root.toPath();
        this.key = key;
        this.iv = iv;
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The document requests received so far (meta requests not counted). */
    public int getRequestCount() {
        return requests.get();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (path.startsWith("meta/")) {
            Optional<Path> document = find(path.substring(5) + ".json");
            if (document.isPresent()) {
                body = md5(Files.readAllBytes(document.get())).getBytes(StandardCharsets.UTF_8);
            }
        } else {
            requests.incrementAndGet();
            Path document = root.resolve(path.replaceAll("\\.json$", "") + ".json").normalize();
            Path file = root.resolve(path).normalize();
            if (document.startsWith(root) && Files.isRegularFile(document)) {
                body = encrypt(Files.readAllBytes(document)).getBytes(StandardCharsets.UTF_8);
            } else if (file.startsWith(root) && Files.isRegularFile(file)) {
                body = Files.readAllBytes(file);
            }
        }
        if (body == null) {
            body = "Not found".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(404, body.length);
        } else {
            exchange.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Optional<Path> find(String name) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            return files.filter(p -> p.getFileName().toString().equals(name)).sorted().findFirst();
        }
    }

    private String encrypt(byte[] text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text));
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
