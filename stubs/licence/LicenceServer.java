// Stand-in for the licence (purchase verification) server that app.network.PurchaseVerifyRequest
// asks. It listens on this machine at the address it is given (the app's "licence_url"), keeps each
// request body it receives, and refuses every purchase: it answers "6", the server's word for an
// invalid purchase.
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenceServer {
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private LicenceServer() {
    }

    /** Starts the server at the url's host and port, once per process. */
    public static synchronized void start(String url) throws IOException {
        if (server != null) return;
        URI uri = URI.create(url);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", exchange -> {
            requests.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] answer = "6".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    /** The bodies of the requests received so far. */
    public static List<String> requests() {
        return requests;
    }
}
