// Stand-in for the licence (purchase verification) server that app.network.PurchaseVerifyRequest
// asks. It listens on this machine at the address the request posts to, keeps each request body it
// receives, and refuses every purchase: it answers "6", the server's word for an invalid purchase.
package licence;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LicenceServer {
    public static final int PORT = 8796;
    private static final List<String> requests = new CopyOnWriteArrayList<>();
    private static HttpServer server;

    private LicenceServer() {
    }

    /** Starts the server once per process. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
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
