// Stand-in for the Amazon S3 bucket that holds the database sync files, which cannot be reached
// here. A small HTTPS server on this machine (the JDK's com.sun.net.httpserver) holds files by path
// and answers a GET as S3 answers a presigned URL: it checks the AWS Signature Version 4 query
// (algorithm, access key, credential scope, time window, and the signature worked out again with
// the key's secret), then serves the file, or answers 403 for a bad or expired signature and 404
// for a missing file. Its TLS certificate is made by the JDK's keytool when it starts, and this
// process is set to trust it, as a device trusts S3's certificate.
package app.aws;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class LocalS3Bucket {
    private static final char[] STORE_PASSWORD = "s3-stand-in".toCharArray();
    private final String accessKeyId;
    private final String secretKey;
    private final String region;
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpsServer server;

    public LocalS3Bucket(String accessKeyId, String secretKey, String region) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.region = region;
    }

    /** Holds data at path, e.g. "/sync/calbd/12/sync.db". */
    public void put(String path, byte[] data) {
        files.put(path, data);
    }

    /** Serves on hostAndPort ("localhost:47443"), the app's S3 host setting. */
    public void start(String hostAndPort) throws Exception {
        String host = hostAndPort.substring(0, hostAndPort.lastIndexOf(':'));
        int port = Integer.parseInt(hostAndPort.substring(hostAndPort.lastIndexOf(':') + 1));
        SSLContext ssl = SSLContext.getInstance("TLS");
        KeyStore keys = makeKeyStore(host);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, STORE_PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        ssl.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    private static KeyStore makeKeyStore(String host) throws Exception {
        File file = File.createTempFile("s3-stand-in", ".p12");
        file.delete();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "s3", "-keyalg", "EC",
                "-groupname", "secp256r1", "-dname", "CN=" + host, "-ext", "SAN=dns:" + host,
                "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keys.load(in, STORE_PASSWORD);
        }
        file.delete();
        return keys;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = null;
        int status;
        try {
            String path = exchange.getRequestURI().getPath();
            boolean signed = "GET".equals(exchange.getRequestMethod()) && isSigned(path,
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Host"));
            body = signed ? files.get(path) : null;
            // This stub always answers 404 for a missing file, while S3 gives 404 for a missing
            // key only when the signer may list the bucket, and 403 otherwise.
            status = !signed ? 403 : body == null ? 404 : 200;
        } catch (Exception e) {
            // Any parse failure, such as a query that lacks some X-Amz parameters, ends as 403
            // here, while S3 answers malformed presigned query parameters with 400.
            status = 403;
        }
        // Errors go out here with an empty body, while S3 answers a failed GET with an XML error
        // document that names the error code.
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private boolean isSigned(String path, String rawQuery, String host) throws Exception {
        Map<String, String> query = new TreeMap<>();
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
        }
        String signature = query.remove("X-Amz-Signature");
        String[] credential = query.get("X-Amz-Credential").split("/");
        String amzDate = query.get("X-Amz-Date");
        if (signature == null || !"AWS4-HMAC-SHA256".equals(query.get("X-Amz-Algorithm"))
                || !"host".equals(query.get("X-Amz-SignedHeaders")) || credential.length != 5
                || !credential[0].equals(accessKeyId) || !amzDate.startsWith(credential[1] + "T")
                || !credential[2].equals(region) || !credential[3].equals("s3") || !credential[4].equals("aws4_request")) {
            return false;
        }
        // Valid from X-Amz-Date (allowing 15 minutes of clock skew) for X-Amz-Expires seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.ENGLISH);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long signedAt = format.parse(amzDate).getTime();
        long now = System.currentTimeMillis();
        // No upper bound is put on X-Amz-Expires here, while S3 refuses a presigned URL whose
        // expiry is over 604800 seconds (seven days).
        if (signedAt > now + 15 * 60_000L || now > signedAt + Long.parseLong(query.get("X-Amz-Expires")) * 1000L) {
            return false;
        }
        StringBuilder canonicalQuery = new StringBuilder();
        for (Map.Entry<String, String> parameter : query.entrySet()) {
            if (canonicalQuery.length() > 0) canonicalQuery.append('&');
            canonicalQuery.append(encode(parameter.getKey(), true)).append('=').append(encode(parameter.getValue(), true));
        }
        String canonicalRequest = "GET\n" + encode(path, false) + "\n" + canonicalQuery + "\nhost:" + host.trim()
                + "\n\nhost\nUNSIGNED-PAYLOAD";
        String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + credential[1] + "/" + region
                + "/s3/aws4_request\n" + hex(MessageDigest.getInstance("SHA-256").digest(canonicalRequest.getBytes(StandardCharsets.UTF_8)));
        byte[] key = hmac(("AWS4" + secretKey).getBytes(StandardCharsets.UTF_8), credential[1]);
        key = hmac(hmac(hmac(key, region), "s3"), "aws4_request");
        return MessageDigest.isEqual(hex(hmac(key, stringToSign)).getBytes(StandardCharsets.UTF_8),
                signature.getBytes(StandardCharsets.UTF_8));
    }

    private static String decode(String text) {
        return URLDecoder.decode(text.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** RFC 3986: all but A-Z a-z 0-9 - _ . ~ (and '/' in a path) as %XX. */
    private static String encode(String text, boolean slash) {
        StringBuilder encoded = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.UTF_8)) {
            char c = (char) (b & 0xff);
            if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
                    || c == '-' || c == '_' || c == '.' || c == '~' || (c == '/' && !slash)) {
                encoded.append(c);
            } else {
                encoded.append(String.format(Locale.ENGLISH, "%%%02X", b & 0xff));
            }
        }
        return encoded.toString();
    }

    private static byte[] hmac(byte[] key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) hex.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
        return hex.toString();
    }
}
